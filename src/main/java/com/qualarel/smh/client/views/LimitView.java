/*
 * Draws a credit-limit dial: a background fill, a full outer ring, a white arc sweeping from
 * twelve o'clock in proportion to progress over total, and three centred lines of text. Callers
 * set total and amount, then startAnimation animates progress from 0 to amount over two seconds,
 * rewriting the centre text and requesting a redraw on each frame, while onSizeChanged supplies
 * the radius that onDraw reads.
 */
package com.qualarel.smh.client.views;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.qualarel.smh.client.utils.DensityUtil;

public class LimitView extends View {

    private Paint ringPaint, textPaint; //圆圈和文字的画笔
    private int textColor, bgColor;
    private int outerColor, insideColor; //外圈和内圈圆圈颜色
    /**
     * Both stroke widths are in dp and are converted to pixels through densityUtil on every draw.
     */
    private float ringWidth = 12f; //外圈圆圈的宽度
    private float arcWidth = 8f; //内圈圆圈的宽度
    private float viewWidth, viewHeight; //存储view的宽度和高度
    private ValueAnimator animator;
    DensityUtil densityUtil;
    /**
     * total is the full-circle value and is also appended to the bottom text; amount is the
     * animation target; progress is the current animated value that drives the arc and the centre
     * text.
     */
    private float total = 0, amount = 0, progress = 0,radius,innerRadius;
    private String textTop = "可用额度(元)", textCenter = "0", textBottom = "总额度";

    public LimitView(Context context) {
        super(context);
        initPaints(context);
    }

    public LimitView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints(context);
    }

    public LimitView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints(context);
    }

    /**
     * 初始化画笔颜色
     */
    private void initPaints( Context c) {
        densityUtil = new DensityUtil(c);
        // One ring paint serves both the outer ring and the arc, so onDraw sets its colour and
        // stroke width before each use; the text paint's size is likewise set before each string.
        ringPaint = new Paint();
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setAntiAlias(true);
        ringPaint.setTextSize(30);

        textPaint = new Paint();
        textPaint.setStyle(Paint.Style.STROKE);
        textPaint.setAntiAlias(true);
        textPaint.setColor(Color.WHITE);

        textColor = Color.WHITE;
        bgColor = 0xffff5555;
        outerColor = 0xffe54848;
        insideColor = Color.WHITE;
    }

    //view尺寸变化时调用，其中参数对应view的宽、高。
    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);
        viewWidth = width; //view的宽度
        viewHeight = height;
        // The ring is centred in the view with a radius 60px less than half the height, for
        // example 140px in a 400px-tall view.
        radius = (viewHeight) / 2 - 60; //圆环的半径
        innerRadius = radius - 5; //内圈圆圈的半径
    }

    /**
     * onDraw 绘制组件的方法
     *
     * @param canvas 画布
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        canvas.drawColor(bgColor);

        //绘制圆环,绘制一个圆环形状
        ringPaint.setColor(outerColor);//设置外圈圆圈颜色
        ringPaint.setStrokeWidth(densityUtil.dpToPx(ringWidth));//设置外圈圆圈的宽度
        canvas.drawCircle(viewWidth/2, viewHeight/2, radius, ringPaint);

        ringPaint.setColor(insideColor);//设置内圈圆圈颜色
        // The arc reuses the outer ring's radius with a narrower stroke; with total 5000 and
        // progress 1250 it sweeps 360 * 0.25 = 90 degrees clockwise from -90, ending at three
        // o'clock.
        ringPaint.setStrokeWidth(densityUtil.dpToPx(arcWidth));
        //画出内圆圈：画出一个弧型，第二个参数是这个弧型所在的矩形
        canvas.drawArc(new RectF(viewWidth/2-radius, viewHeight/2-radius, viewWidth/2+radius, viewHeight/2+radius), -90, 360 * (progress / total), false, ringPaint);

        //绘制上文字
        textPaint.setTextSize(densityUtil.spToPx(10f));
        // Each string is centred horizontally by subtracting half its measured width; the three
        // baselines sit 25dp above, at, and 25dp below the view's centre.
        canvas.drawText(textTop, viewWidth/2 - textPaint.measureText(textTop)/2, viewHeight/2 - densityUtil.dpToPx(25f), textPaint);

        //绘制中间文字
        textPaint.setTextSize(densityUtil.spToPx(18f));
        canvas.drawText(textCenter, viewWidth/2 - textPaint.measureText(textCenter)/2, viewHeight/2, textPaint);

        //绘制下文字
        textPaint.setTextSize(densityUtil.spToPx(10f));
        // The float total is concatenated directly, so a total of 5000 shows as the bottom label
        // followed by 5000.0.
        canvas.drawText(textBottom+total, viewWidth/2 - textPaint.measureText(textBottom+total)/2, viewHeight/2 + densityUtil.dpToPx(25f), textPaint);
    }

    /**
     * These setters only store values; onDraw reads them on its next pass, so a change shows after
     * the next redraw.
     */
    public void setTotal(float total) {
        this.total = total;
    }

    public void setAmount(float amount) {
        this.amount = amount;
    }

    public void setTextTop(String text) {
        textTop = text;
    }

    public void setTextCenter(String text) {
        textCenter = text;
    }

    public void setTextButtom(String text) {
        textBottom = text;
    }

    public void setTextColor(int color) {
        textColor = color;
        textPaint.setColor(color);
    }

    public void setBgColor(int color) {
        bgColor = color;
    }

    public void setOuterColor(int color) {
        outerColor = color;
    }

    public void setInsideColor(int color) {
        insideColor = color;
    }

    /**
     * 启动动画
     */
    public void startAnimation() {
        animator = ValueAnimator.ofFloat(0, amount).setDuration(2000);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                // Each frame stores the animated value and rounds it to two decimals for the
                // centre text, e.g. 123.456 becomes round(12345.6) = 12346, then 123.46.
                progress = (Float) valueAnimator.getAnimatedValue();
                //保留两位小数
                textCenter = "" + Math.round(progress * 100.0F) / 100.0F;
                postInvalidate(); //进行刷新
            }
        });
        animator.start();
    }
}
