/*
 * Draws divider lines between the children of a grid and measures the grid at its full content
 * height. After the children are drawn, dispatchDraw walks each child except the last, drawing a
 * bottom line and, outside the last column, a shortened right-hand line.
 */
package com.qualarel.smh.client.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

import com.qualarel.smh.client.utils.DensityUtil;

/**
 * 宫格布局
 */
public class LineGridView extends GridView{

    private int numColumns;//列数
	private int columnColor;// 纵向线颜色
	private int rowColor;// 横向线颜色
	private float lineWidth = 1.0f;//线宽
	private Style lineStyle = Style.FILL;//线形
    private DensityUtil densityUtil;

    public LineGridView(Context context) {
        super(context);
        densityUtil = new DensityUtil(context);
    }

    public LineGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        densityUtil = new DensityUtil(context);
    }

    public LineGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        densityUtil = new DensityUtil(context);
    }
	
	public void setWidth(float width){
		lineWidth = width;
	}
	
	public void setStyle(Style style){
		lineStyle = style;
	}
	
	public void setColorColum(int color){
		this.columnColor = color;
	}
	
	public void setColorRow(int color){
		this.rowColor = color;
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The AT_MOST spec with a very large size lets the grid take the height of all its rows;
		// shifting right by two keeps that size inside the bits MeasureSpec reserves for size.
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
	}
	
	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		int count = getChildCount();
		// Both paints are rebuilt on each draw from the current colours, style and dp line width,
		// so setter changes apply on the next draw.
		Paint columnPaint = new Paint();
		Paint rowPaint = new Paint();
		numColumns = getNumColumns();
		columnPaint.setColor(columnColor);
		columnPaint.setStrokeWidth(densityUtil.dpToPx(lineWidth));
		columnPaint.setStyle(lineStyle);
		rowPaint.setColor(rowColor);
		rowPaint.setStrokeWidth(densityUtil.dpToPx(lineWidth));
		rowPaint.setStyle(lineStyle);
		for (int i = 0; i < count; i++) {
			View localView = getChildAt(i);
			if(count == 1){
				break;
			}else if(count > 1){
				// The last child gets no lines, and a grid with one child draws nothing. With 3
				// columns, index 2 is in the last column (bottom line ending 40px short of its
				// right edge), index 3 is in the first column (right line inset 40px top and
				// bottom, bottom line starting 40px in), and index 4 takes the middle case; with
				// one column every child takes the first case.
				if((i+1) < count){
					if ((i + 1) % numColumns == 0) {
						canvas.drawLine(localView.getLeft(),
								localView.getBottom(),
								localView.getRight()-40,
								localView.getBottom(), rowPaint);
					} else if ((i + 1) % numColumns == 1) {
						canvas.drawLine(localView.getRight(),
								localView.getTop()+40,
								localView.getRight(),
								localView.getBottom()-40, columnPaint);
						canvas.drawLine(localView.getLeft()+40,
								localView.getBottom(),
								localView.getRight(),
								localView.getBottom(), rowPaint);
					} else {
						canvas.drawLine(localView.getRight(),
								localView.getTop()+40,
								localView.getRight(),
								localView.getBottom()-40, columnPaint);
						canvas.drawLine(localView.getLeft(),
								localView.getBottom(),
								localView.getRight(),
								localView.getBottom(), rowPaint);
					}
				}else{
					break;
				}
			}
		}
	}
}
