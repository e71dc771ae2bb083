/*
 * Crop screen that shows the image at TO_PATH under a ClipView frame and lets the user drag and
 * pinch it. On confirm it saves the framed screen area over that same path. initListener waits for
 * the first layout to learn the image view's top, initClipView then adds the ClipView, and the
 * ClipView's ready callback fits the bitmap to the frame. The path goes back as BACK_PATH, with
 * RESULT_OK only when the JPEG was written.
 */
package com.qualarel.smh.client.photosmanger;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import com.qualarel.smh.client.R;
import com.qualarel.smh.client.base.BaseActivity;
import com.qualarel.smh.client.photosmanger.album.AlbumState;
import com.qualarel.smh.client.photosmanger.album.ClipView;
import com.qualarel.smh.client.views.TitleBar;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class PreclipActivity extends BaseActivity implements View.OnTouchListener {
	String imagePath;
	private ImageView imageView;
	private Bitmap bitmap;
	private ClipView clipView;

	/**
	 * matrix is the image's live transform; savedMatrix is the snapshot taken when a gesture
	 * starts, and each move reapplies its change to that snapshot.
	 */
	private Matrix matrix = new Matrix();
	private Matrix savedMatrix = new Matrix();

	// 0 无操作，1 移动，2 缩放
	private int mode = 0;
	private PointF last = new PointF(); 
	private PointF mid = new PointF(); 
	private float oldDist = 1f;
	
	private void initClipView(int top) {
		 bitmap = BitmapFactory.decodeFile(imagePath);
		 clipView = new ClipView(this);
		clipView.setCustomTopBarHeight(top);
		clipView.setOnClipReadyListener(new ClipView.OnClipReadyListener() {
			

			@Override
			public void onClipReady() {
				PreclipActivity.this.clipView.clearOnClipReadyListener();

				final int width = PreclipActivity.this.clipView.getClipWidth();
				final int height = PreclipActivity.this.clipView.getClipHeight();

				// 裁剪框中心的坐标
				int clip_L = PreclipActivity.this.clipView.getClipLeftMargin()+width/2;
				int clip_T = PreclipActivity.this.clipView.getClipTopMargin()+height/2;

				int imageW = bitmap.getWidth();
				int imageH = bitmap.getHeight();

				/**
				 * 计算图片适应裁剪框所需要的缩放值
				 */
				float scale;
				float wScale = width * 1.0f / imageW;
				float hScale = height * 1.0f / imageH;
				// The larger ratio makes the image cover the whole frame: a 300x300 frame over a
				// 600x400 image gives 0.5 and 0.75, so a scale of 0.75 yields 450x300, which fills
				// the height and overflows the width.
				if (wScale > hScale) {
					scale = wScale;
				} else {
					scale = hScale;
				}

				// 缩放后图片的实际宽高
				float realW = scale * imageW;
				float realH = scale * imageH;
				float dx = (float) ((float) clip_L - (float) realW / 2.0f);
				// The frame centre is measured from the top of the content, but the image matrix
				// works inside imageView, which starts custom-top-bar-height lower, so that height
				// is subtracted to centre the scaled image on the frame.
				float dy = (float) ((float) clip_T - (PreclipActivity.this.clipView.getCustomTopBarHeight()
						+ (float) realH / 2.0f));
				
				imageView.setScaleType(ImageView.ScaleType.MATRIX);
				matrix.postScale(scale,scale);
				matrix.postTranslate( dx ,
						 dy);
				imageView.setImageMatrix(matrix);
				imageView.setImageBitmap(bitmap);
				
			}

		});

		addContentView(clipView, new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT,
				ActionBar.LayoutParams.MATCH_PARENT));
	}

	/** 触屏监听 */
	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		ImageView view = (ImageView) v;  
        switch (event.getAction() & MotionEvent.ACTION_MASK) {  
        case MotionEvent.ACTION_DOWN:  
            savedMatrix.set(matrix);  
            last.set(event.getX(), event.getY()); 
            mode = 1;  
            break;  
        case MotionEvent.ACTION_POINTER_DOWN:  
            // A pinch starts only when the two fingers are more than 10 px apart, which also keeps
            // a near-zero oldDist out of the later division.
            oldDist = spacing(event);  
               // 如果连续两点距离大于10，则判定为多点模式  
            if (spacing(event) > 10f) {  
                savedMatrix.set(matrix);  
                midPoint(mid, event);  
                mode = 2;  
            }  
            break;  
        // 手指离开屏幕  
        case MotionEvent.ACTION_UP:  
        case MotionEvent.ACTION_POINTER_UP:  
            mode = 0;  
            break;  
         case MotionEvent.ACTION_MOVE:   
            if (mode == 1) {  
                matrix.set(savedMatrix);  
                // The offset is measured from the first touch of the gesture and applied to the
                // snapshot, so successive moves do not pile up.
                matrix.postTranslate(event.getX() - last.x, event.getY()   
                        - last.y);  
            }   
            else if (mode == 2) {  
                float newDist = spacing(event);  
                if (newDist > 10f) {  
                    matrix.set(savedMatrix);  
                    float scale = newDist / oldDist;  
                    // Fingers 100 px apart at the start and 150 px apart now give a scale of 1.5
                    // around the starting midpoint.
                    matrix.postScale(scale, scale, mid.x, mid.y); // 縮放  
                }   
            }   
            break;
        }   
		view.setImageMatrix(matrix);   
		return true;

	}
	 /**
	  * Straight-line distance between the first two pointers: offsets of 3 and 4 give 5.
	  */
	 private float spacing(MotionEvent event) {   
	        float x = event.getX(0) - event.getX(1);   
	        float y = event.getY(0) - event.getY(1);   
	        return (float) Math.sqrt(x * x + y * y);   
	    } 
	   
	private void midPoint(PointF point, MotionEvent event) {   
        float x = event.getX(0) + event.getX(1);   
        float y = event.getY(0) + event.getY(1);   
        point.set(x / 2, y / 2);   
    }

	// 捕获裁剪完成的图片
	@SuppressWarnings("deprecation")
	private Bitmap captureClipBitmap() {
		// Copies what is on screen, so the saved image is the framed region at display resolution,
		// not the bitmap's own pixels.
		View decorview = this.getWindow().getDecorView();
		decorview.setDrawingCacheEnabled(true);
		decorview.buildDrawingCache();
		Rect rect = new Rect();
		this.getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
		int statusBarHeight = rect.top;
		// rect.top is the status bar height and otherHeight is the rest of the way down to the
		// content view, so their sum is the content view's top: with 50 and 150, the crop starts
		// 150 px plus the frame's top margin down.
		int otherHeight = this.getWindow().findViewById(android.R.id.content)
				.getTop() - rect.top;
		Bitmap bitmap = Bitmap.createBitmap(decorview.getDrawingCache(),
				clipView.getClipLeftMargin(), statusBarHeight+clipView.getClipTopMargin()+otherHeight, clipView
						.getClipWidth(), clipView.getClipHeight());

		// 销毁缓存信息
		decorview.destroyDrawingCache();
		
		return bitmap;
	}

	@Override
	public void initView() {
		setContentView(R.layout.activity_preclipview);
		imageView = (ImageView) findViewById(R.id.grapseimage);
		imagePath = getIntent().getStringExtra("TO_PATH");
		TitleBar.addTitle(this, "图片裁切", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 清空data
				AlbumState.selectedPaths.clear();
				Intent intent = new Intent();
				intent.putExtra("BACK_PATH", imagePath);
				// RESULT_CANCELED makes PhotoActivity call onCancelled, so the path put here is
				// not read there.
				setResult(Activity.RESULT_CANCELED, intent);
				PreclipActivity.this.onBackPressed();
			}
		}, "确定", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 保存图片
				Bitmap bm = captureClipBitmap();
				File file = new File(imagePath);
				File parent = file.getParentFile();
				if (!file.exists() && parent != null) {
					parent.mkdirs();
				}
				boolean saved = false;
				FileOutputStream fos = null;
				try {
					// If writing fails, the result below is RESULT_CANCELED with the same path.
					fos = new FileOutputStream(file);
					// Quality 100 is the JPEG maximum; any existing file at imagePath is replaced.
					boolean compressed = bm.compress(Bitmap.CompressFormat.JPEG, 100, fos);
					fos.flush();
					fos.close();
					// Setting fos to null after a clean close keeps the finally block from closing
					// it a second time.
					fos = null;
					saved = compressed;
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					if (fos != null) {
						try {
							fos.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}

				Intent intent = new Intent();
				intent.putExtra("BACK_PATH", imagePath);
				setResult(saved ? Activity.RESULT_OK : Activity.RESULT_CANCELED, intent);
				finish();
				// 回收释放资源
				bm.recycle();

				// 清空data
				AlbumState.selectedPaths.clear();
			}
		});
	}

	@Override
	public void initData() {

	}

	@Override
	public void initListener() {
		imageView.setOnTouchListener(this);
		// 待UI绘制完成后才能获取到正确的宽度、高度
		imageView.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						// Removed on the first call, so initClipView runs only once per screen.
						imageView.getViewTreeObserver().removeGlobalOnLayoutListener(
								this);
						int y = imageView.getTop();
						initClipView(y);
					}
				});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		bitmap.recycle();
		bitmap = null;
		clearImageView(imageView);
		// clipScale is static on ClipView, so it is reset here before the next crop screen.
		ClipView.clipScale = 0.0;
		System.gc();
	}

}
