/*
 * Drop-down list of PaymentInfo entries, each shown by its bank name. Tapping an entry passes that
 * entry's bank name and card number to AgentManageActivity.filterByBrand and closes the popup.
 * showAtAnchor dims the host window to half opacity, and the overridden dismiss restores full
 * opacity. The context must be an AgentManageActivity, because the constructor casts it to one.
 */
package com.qualarel.smh.client.function.purchase;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.qualarel.smh.client.R;
import com.qualarel.smh.client.base.DisplayUtils;
import com.qualarel.smh.client.function.mine.bean.PaymentInfo;
import com.qualarel.smh.client.function.mine.supplier.AgentManageActivity;

import java.util.List;

public class MorePopupWindow extends PopupWindow {

	
	private LinearLayout contentLayout;
	private ListView listView;
	private View contentView;
	private Context context; 
	/**
	 * The same object as context after a cast. It receives the item-tap callback.
	 */
	private AgentManageActivity activity;
	private View anchorView;
	
	/**
	 * Backs both the adapter rows and the click lookup, matched by position.
	 */
	private List<PaymentInfo> items;
	
	public MorePopupWindow(Context context,
						   View anchorView,
						   List<PaymentInfo>items){
		super(context);
		
		this.context = context;
		
		// Throws ClassCastException if the popup is built from any other context.
		activity = (AgentManageActivity) context;
		
		this.anchorView = anchorView;
		
		this.items = items;
		
		contentView = LayoutInflater.from(context).inflate(R.layout.more_popupwindow, null);
		setContentView(contentView);
		this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		this.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		
		// This call replaces the WRAP_CONTENT width set just above. For example, a screenWidth of
		// 1080 gives a width of 216 px.
		setWidth(
				(int) (DisplayUtils.screenWidth * 0.2)
				);
		
		setFocusable(true);
		setTouchable(true);
		// Together with the background drawable below, this lets taps outside the popup close it.
		setOutsideTouchable(true);
		
		setBackgroundDrawable(new ColorDrawable(0xff00));
		
		// Needs contentView, so it must come after inflation.
		initList();
	}

	public void initList(){
		
		contentLayout = (LinearLayout) contentView.findViewById(R.id.ll);
		listView = (ListView) contentView.findViewById(R.id.listview);
		
		listView.setAdapter(
				new ItemAdapter()
				);
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Position indexes items directly, so the adapter's null getItem and zero
				// getItemId are never used.
				activity.filterByBrand(
						items.get(position).getBankName()
						, items.get(position).getCardNo()
						);
				// Goes through the overridden dismiss, which also removes the dimming.
				dismiss();
			}
		});
	}
	
	
	@Override
	public void dismiss() {
		// Restores the window alpha after closing, so the dim set in showAtAnchor is undone
		// whenever dismiss is called.
		super.dismiss();
		setWindowAlpha(1);
	}
	
	public void showAtAnchor(){
		int xOffset;
		
				
		xOffset = (int) (DisplayUtils.screenWidth * 0.18);
		
		// Places the popup below the anchor, shifted 8 px to the right, with no vertical offset.
		super.showAsDropDown(anchorView, 8, 0);
		
		setWindowAlpha(0.5f);
	}
	
	/**
	 * Changes the alpha of the whole host window, so 0.5 dims everything behind the popup. Writing
	 * the params back with setAttributes is what applies the change.
	 */
	private void setWindowAlpha(float percent){
		if(context instanceof Activity){
		
			Activity mActivity = (Activity)
					context;
			
			WindowManager.LayoutParams params = mActivity
					.getWindow()
					.getAttributes();
			
			params.alpha = percent;
			
			mActivity.getWindow().setAttributes(params);
		}
	}
	
	/**
	 * Each row shows only the bank name of the PaymentInfo at that position.
	 */
	private class ItemAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(
				int position,
				View contentView, 
				ViewGroup parent) {

			ViewHolder holder;
			
			PaymentInfo item = items.get(position);
			
			// Recycles old rows: a new row is inflated only when no view is passed in, and its
			// TextView is cached in the tag so later reuse skips findViewById.
			if (contentView == null) {
				holder = new ViewHolder();
	
				contentView = LayoutInflater.from(context)
						.inflate(R.layout.more_pop_item, null);
	
				holder.titleView = (TextView) contentView.findViewById(R.id.text);
	
				contentView.setTag(holder);
			} else {
				holder = (ViewHolder) contentView.getTag();
			}
			
			holder.titleView.setText(
					item.getBankName()
					);
			
			return contentView;
		}

		class ViewHolder{
			private TextView titleView;
		}
	}

}
