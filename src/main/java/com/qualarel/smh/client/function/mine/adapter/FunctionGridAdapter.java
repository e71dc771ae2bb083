/*
 * Shows a fixed grid of order shortcuts, each a title, an icon and an Intent for SupplierOrder,
 * and opens the one tapped. The list is built once in the constructor by the inner
 * FunctionItemProvider. getView recycles rows through a FunctionViewHolder kept as the view tag.
 * onItemClick throttles taps with lastClickTime and starts the item's Intent from the context,
 * which must be an Activity.
 */
package com.qualarel.smh.client.function.mine.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qualarel.smh.client.R;
import com.qualarel.smh.client.base.DisplayUtils;
import com.qualarel.smh.client.function.mine.order.SupplierOrder;

import java.util.ArrayList;
import java.util.List;

public class FunctionGridAdapter extends BaseAdapter {

	private Context context;
	private List<FunctionItem> items;
	private long lastClickTime = 0;

	public FunctionGridAdapter(Context context) {
		// Context must be set before buildItems runs, because the inner provider creates each
		// Intent with this field; swapping these lines would build Intents with a null context.
		this.context = context;
		items = new FunctionItemProvider().buildItems();
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		FunctionViewHolder viewHolder;
		// With no recycled row, inflate the layout and cache its three children in a holder stored
		// as the tag, so recycled rows skip the findViewById lookups.
		if (convertView == null) {
			viewHolder = new FunctionViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.gr_function_item, null);

			viewHolder.title = (TextView) convertView.findViewById(R.id.tv_name);
			viewHolder.icon = (ImageView) convertView.findViewById(R.id.imv);
			viewHolder.container = (LinearLayout) convertView.findViewById(R.id.ll_fun);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (FunctionViewHolder) convertView.getTag();
		}
		viewHolder.container.getLayoutParams().height = DisplayUtils.scaleForScreen(180);
		viewHolder.title.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtils.scaleForScreen(20));
		viewHolder.icon.setImageResource(items.get(position).getIconRes());
		viewHolder.title.setText(items.get(position).getTitle());
		return convertView;
	}
	/**
	 * Has the signature of AdapterView.OnItemClickListener.onItemClick, so the grid's listener can
	 * forward taps here; a non-Activity context makes the cast below throw ClassCastException.
	 */
	public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
		long currentTime = System.currentTimeMillis();
		// Only a tap more than 1000 ms after the last accepted one goes through: with
		// lastClickTime 5000, a tap at 5800 is dropped, while one at 6001 launches and moves it to
		// 6001.
		if (currentTime - lastClickTime > 1000) {
			lastClickTime = currentTime;
			FunctionItem item = items.get(position);
			Activity activity = (Activity) context;
			// Each item keeps one Intent object, so the position, 0 to 3, overwrites its "index"
			// extra from any earlier tap.
			item.getIntent().putExtra("index", position);
			activity.startActivity(item.getIntent());
		}
	}

	public List<FunctionItem> getItems() {
		return items;
	}

	public class FunctionItem {
		private String title;
		private int iconRes;
		private Intent intent;

		public FunctionItem(String title, int iconRes, Intent intent) {
			this.title = title;
			this.iconRes = iconRes;
			this.intent = intent;
		}
		public String getTitle() {
			return title;
		}

		public int getIconRes() {
			return iconRes;
		}
		 public void setTitle(String title){
			this.title = title;
		}

		public Intent getIntent() {
			return intent;
		}
	}

	class FunctionViewHolder {
		ImageView icon;
		TextView title;
		LinearLayout container;
	}

	class FunctionItemProvider {
		private List<FunctionItem> items;

		/**
		 * List order fixes each item's position and so the "index" extra sent on tap; every entry
		 * targets SupplierOrder and only title and icon differ.
		 */
		public List<FunctionItem> buildItems() {
			items = new ArrayList<FunctionItem>();
			items.add(new FunctionItem("待付款()", R.drawable.xx_ico_daifukuan, new Intent(context, SupplierOrder.class)));
			items.add(new FunctionItem("待发货()", R.drawable.xx_ico_daifahuo, new Intent(context, SupplierOrder.class)));
			items.add(new FunctionItem("待确认收货()", R.drawable.xx_ico_daishouhuo, new Intent(context, SupplierOrder.class)));
			items.add(new FunctionItem("已完成()", R.drawable.xx_ico_yiwancheng, new Intent(context, SupplierOrder.class)));
			return items;
		}
	}
}
