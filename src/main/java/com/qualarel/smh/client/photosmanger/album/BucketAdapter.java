/*
 * Feeds a grid of albums. Each cell shows the album's name, its image count and a picture loaded
 * from the first image's original file, with the selection mark always hidden. Cells are recycled
 * through a ViewHolder kept in the view's tag, so each getView call resets the widgets for the
 * current position.
 */
package com.qualarel.smh.client.photosmanger.album;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.qualarel.smh.client.R;
import com.qualarel.smh.client.imgloader.ImageLoader;

import java.util.List;

public class BucketAdapter extends BaseAdapter implements OnScrollListener {
	final String tag = getClass().getSimpleName();
	Context context;
	// 缩略图缓存
	BitmapCache bitmapCache;
	BitmapCache.BitmapCacheListener listener = new BitmapCache.BitmapCacheListener() {
	};

	// 专辑列表
	List<ImageBucket> buckets;
	private int scrollState;



	public BucketAdapter(Context context, List<ImageBucket> buckets) {
		this.context = context;
		this.buckets = buckets;
		bitmapCache = new BitmapCache();
	}

	public int getCount() {
		// A null bucket list shows an empty grid instead of throwing.
		return buckets != null ? buckets.size() : 0;
	}

	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * 存放列表项控件句柄
	 *
	 */
	class ViewHolder {
		private ImageView thumbnail;
		private ImageView selectedMark;
		private TextView nameView;
		private TextView countView;
	}

	/**
	 * 得到列表项的widget, 第一次调用时初始化
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(context, R.layout.item_image_bucket, null);
			holder.thumbnail = (ImageView) convertView.findViewById(R.id.image);
			holder.selectedMark = (ImageView) convertView.findViewById(R.id.isselected);
			holder.nameView = (TextView) convertView.findViewById(R.id.name);
			holder.countView = (TextView) convertView.findViewById(R.id.count);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// getCount reports 0 when buckets is null, so a position is only requested when the list
		// exists.
		ImageBucket item = buckets.get(position);
		holder.countView.setText(item.count + "");
		holder.nameView.setText(item.bucketName);
		holder.selectedMark.setVisibility(View.GONE);
		// 显示图片的同时，获取专辑的第一张图作为专辑的缩略图
		if (item.images != null && item.images.size() > 0) {
			final String thumbnailPath = item.images.get(0).thumbnail;
			final String originalpath = item.images.get(0).path;
			// 设置tag为原图的path
			holder.thumbnail.setTag(originalpath);
			ImageLoader.load( context , originalpath , holder.thumbnail);
		}
		else
		{
			// Clearing the bitmap keeps a recycled cell from still showing the previous album's
			// picture when this album has no images.
			holder.thumbnail.setImageBitmap(null);
		}

		return convertView;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

		switch (scrollState)
		{
			case OnScrollListener.SCROLL_STATE_IDLE:
				this.scrollState = OnScrollListener.SCROLL_STATE_IDLE;
				break;

			case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
				this.scrollState = OnScrollListener.SCROLL_STATE_FLING;
				break;

			case OnScrollListener.SCROLL_STATE_FLING:
				this.scrollState = OnScrollListener.SCROLL_STATE_TOUCH_SCROLL;
				break;
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
			int totalItemCount) {

	}

	// 释放资源
	public void release() {
	}

}
