/*
 * Lists every album on the device. initView starts a background thread that asks AlbumHelper for
 * the buckets, reverses each bucket's image order and decodes a shared default bitmap. That thread
 * then posts back to the main thread to hide the loading animation and attach a BucketAdapter.
 * Tapping an album opens ImageGridActivity with that album's images and the caller's pic_number
 * under request code 11, and a successful result's paths are passed on as this activity's own
 * result before it finishes.
 */
package com.qualarel.smh.client.photosmanger.album;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.qualarel.smh.client.R;
import com.qualarel.smh.client.base.BaseActivity;
import com.qualarel.smh.client.utils.LogUtil;
import com.qualarel.smh.client.views.TitleBar;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PhotoAlbumActivity extends BaseActivity
{
	// 显示手机里的所有相册的列表控件
	GridView gridView;

	// 相册列表适配器
	BucketAdapter adapter;
	private Intent intent;
	private Intent resultIntent;
	List<ImageBucket> buckets;

	AlbumHelper albumHelper;
	private LinearLayout loadingLayout;
	private ImageView loadingImage;

	/**
	 * Static, so it is shared across instances; onDestroy recycles it and sets it to null.
	 */
	public static Bitmap defaultBitmap;

	@Override
	public void initData()
	{
	}

	/**
	 * 这是一个相册的主界面，显示所有相册，点击后进入ImageGridActivity
	 */
	@Override
	public void initView()
	{
		albumHelper = AlbumHelper.getInstance();
		albumHelper.init(this);
		setContentView(R.layout.activity_image_bucket);
		loadingImage = (ImageView) findViewById(R.id.loadingImage);
		gridView = (GridView) findViewById(R.id.gridview_client);
		loadingLayout = (LinearLayout) findViewById(R.id.loading_linear);
		loadThread = new Thread(loadRunnable);
		Animation mPushLeftin = AnimationUtils.loadAnimation(this, R.anim.loading_animation);
		Log.i("cc", (loadingImage == null) + "   " + (mPushLeftin == null));
		loadingImage.startAnimation(mPushLeftin);
		// The thread starts only after the views and animation are ready, because its posted step
		// touches loadingImage, loadingLayout and gridView.
		loadThread.start();
		intent = getIntent();
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long id)
			{
				int pic_number = intent.getIntExtra("pic_number", AlbumState.defaultPicNumber);

				resultIntent = new Intent(PhotoAlbumActivity.this, ImageGridActivity.class);
				// buckets is filled by the load thread; clicks can only arrive after bindAdapter
				// has set the adapter, which happens once buckets is filled.
				resultIntent.putExtra("imagelist",(Serializable)buckets.get(position).images);
				resultIntent.putExtra("pic_number", intent.getIntExtra("pic_number", AlbumState.defaultPicNumber));
				startActivityForResult(resultIntent, 11);
			}
		});
		TitleBar.addTitle(this, "");
	}

	Runnable loadRunnable = new Runnable()
	{
		@SuppressWarnings("deprecation")
		@Override
		public void run()
		{
			// getBuckets(false) scans only if this AlbumHelper has not loaded yet.
			buckets = albumHelper.getBuckets(false);
			defaultBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.icon_addpic_unfocused);
			// 图片更新时倒叙排序
			for (int i = 0; i < buckets.size(); i++)
				Collections.reverse(buckets.get(i).images);
			// 此处的绑定先去除等待页面
			Handler h = new Handler(getMainLooper());
			// Views may only be changed on the main thread, so hiding the loading layout and
			// binding the adapter are posted to the main looper.
			h.post(new Runnable()
			{
				@Override
				public void run()
				{
					loadingImage.clearAnimation();
					loadingLayout.setVisibility(View.GONE);
					bindAdapter();
				}
			});
		}
	};
	private Thread loadThread;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Only an OK result for request 11 that carries the path list is forwarded; any other
		// result leaves this screen open.
		if (requestCode == 11 && resultCode == RESULT_OK&&data.getStringArrayListExtra("")!=null)
		{
			ArrayList<String> paths = data.getStringArrayListExtra("");
			LogUtil.log("PhotoAlbumActivity","intent="+resultIntent);
			// It is null when no album was tapped in this instance, so a fresh Intent carries the
			// result.
			if (resultIntent == null)
				resultIntent = new Intent(PhotoAlbumActivity.this, ImageGridActivity.class);
			resultIntent.putExtra("", paths);
			setResult(RESULT_OK, resultIntent);
			finish();
			// finish() does not return early, so this clear still runs and the next picking
			// session starts with an empty shared selection.
			AlbumState.selectedPaths.clear();
		}

	}

	@Override
	public void initListener()
	{
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		if (buckets != null)
		{
			for (int i = 0; i < buckets.size(); i++)
			{
				// These are the same ImageBucket objects AlbumHelper built, so their image lists
				// are emptied there too.
				buckets.get(i).images.clear();
			}
			buckets.clear();
		}
		if (defaultBitmap != null && !defaultBitmap.isRecycled())
		{
			defaultBitmap.recycle();
			defaultBitmap = null;
		}
		if (adapter != null)
		{
			adapter.release();
		}
		System.gc();

	}

	private void bindAdapter()
	{
		if (buckets != null)
		{
			adapter = new BucketAdapter(this, buckets);
			gridView.setAdapter(adapter);
			gridView.setOnScrollListener(adapter);
		}
	}

}
