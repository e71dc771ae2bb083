/*
 * Shows quantity rows for spec items, each with a price, a stock label and a minus, edit and plus
 * control. Every count change from a button or from typing is written into its SpecItem.
 * updateTotals then recomputes total quantity and amount over all items and copies each count into
 * the host SpecSelectActivity's selected specs, when the context is one. It then reports the
 * totals to SpecItemListener. Two flags gate the text watcher: updating stops re-entry from its
 * own setText, and suppressWatcher lets the host mute it. Handlers compare a position tag with the
 * holder's current position before acting.
 */
package com.qualarel.smh.client.function.index.common;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.qualarel.smh.client.R;
import com.qualarel.smh.client.function.purchase.goods.ListBean;
import com.qualarel.smh.client.utils.LogUtil;

import java.util.List;

public class SpecificateAdapter extends RecyclerView.Adapter{

	private  Context context;
	private List<SpecItem> items;
	SpecItemListener listener;
	
	/**
	 * True when the watcher may act. The watcher sets it false while it rewrites its own field.
	 */
	private boolean updating = true;
	/**
	 * While true, typed changes are ignored. Button clicks still update counts.
	 */
	private boolean suppressWatcher = false;
	public SpecificateAdapter(Context context, List<SpecItem> items ) {
		this.context = context;
		this.items = items;
	}

	@Override
	public SpecificateViewHolder onCreateViewHolder(ViewGroup viewGroup, int type) {
		View view = LayoutInflater.from(context).inflate(R.layout.specificate_type_list_item, null);
		SpecificateViewHolder holder = new SpecificateViewHolder(view);
		return holder;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
		final SpecificateViewHolder specificateViewHolder = (SpecificateViewHolder)holder;
		bindViewHolder(specificateViewHolder, i);
	}

	public void bindViewHolder(final SpecificateViewHolder holder, final int i) {

		// The tag keeps the value holder.getAdapterPosition() had at bind time. Each handler compares it with
		// holder.getAdapterPosition() and does nothing when they differ.
		holder.countEdit.setTag(holder.getAdapterPosition());
		ListBean bean = items.get(holder.getAdapterPosition()).getSpec();
		holder.typeText.setText(bean.getValue());
		final Double price = items.get(holder.getAdapterPosition()).getPrice();
		holder.priceText.setText("￥"+price);
		// The value from getSpecId() is shown as stock and caps the count in both plus and typed
		// input. An empty value means no cap. A non-empty value must parse as an int.
		final String stock = items.get(holder.getAdapterPosition()).getSpecId();
		holder.stockText.setText("库存:"+stock);
		// The previous watcher is removed before setText, so rebinding a recycled holder does not
		// run that watcher or treat the new value as typed input.
		if (holder.countWatcher != null) {
			holder.countEdit.removeTextChangedListener(holder.countWatcher);
		}
		holder.countEdit.setText(String.valueOf(items.get(i).getCount()));
		holder.plusButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				if((int)(holder.countEdit.getTag()) != holder.getAdapterPosition()) {
					return;
				}
				// For example, with count 4 and stock "5" this gives 5, and a further click gives
				// 6, which is clamped back to 5.
				int temp  = items.get(holder.getAdapterPosition()).getCount()+1;
				if(!TextUtils.isEmpty(stock)) {
					int parse = Integer.parseInt(stock);
					if (temp > parse) {
						temp = parse;
					}
				}
				items.get(holder.getAdapterPosition()).setCount(temp);
				updateTotals();
				// This setText reaches the watcher (unless suppressed), which stores the same
				// count again, recomputes totals and moves the cursor to the end.
				holder.countEdit.setText(String.valueOf(temp));
			}
		});
		holder.countWatcher = new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Skips input while suppressed, when the tag no longer matches holder.getAdapterPosition(), and
				// during the watcher's own setText.
				if(suppressWatcher||(int)(holder.countEdit.getTag()) != holder.getAdapterPosition()|| !updating) {
					return;
				}
				updating = false ;
				// An empty or blank field stores 0. Non-empty text must parse as an int.
				int temp = 0;
				String trim = s.toString().trim();
				if (!TextUtils.isEmpty(trim)) {
					temp = Integer.parseInt(trim);
					if(!TextUtils.isEmpty(stock)) {
						int parse = Integer.parseInt(stock);
						// For example, typing "12" with stock "8" stores 8 and rewrites the field
						// to "8".
						if (temp > parse) {
							temp = parse;
						}
					}
				}
				items.get(holder.getAdapterPosition()).setCount(temp);
				updateTotals();
				LogUtil.log("lcl","price="+price+",tempStr="+temp);
				// This setText calls afterTextChanged again. Because updating is false, that
				// nested call returns at once.
				holder.countEdit.setText(String.valueOf(temp));
				holder.countEdit.setSelection(String.valueOf(temp).length());
				updating = true;
			}
		};
		holder.countEdit.addTextChangedListener(holder.countWatcher);
		holder.minusButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if((int)(holder.countEdit.getTag()) != holder.getAdapterPosition()) {
					return;
				}
				int temp = items.get(holder.getAdapterPosition()).getCount();
				// The count never drops below 0. At 0 the click changes nothing.
				if(temp != 0) {
					temp = temp-1;
					items.get(holder.getAdapterPosition()).setCount(temp);
					updateTotals();
					holder.countEdit.setText(String.valueOf(temp));
				}
			}
		});
	}

	@Override
	public int getItemCount() {
		return items!=null?items.size():0;
	}

	/**
	 * For example, counts 2 and 1 at prices 3.5 and 10.0 give totalCount 3 and an amount of 17.0.
	 */
	private void updateTotals() {
		int totalCount  = 0;
		double temp = 0.0;
		for(int i = 0 ; i < items.size(); i++) {
			totalCount += items.get(i).getCount();
			double i1 = items.get(i).getCount();
			Double price = items.get(i).getPrice();
			temp += i1*price;
			if(context instanceof SpecSelectActivity) {
				List<SpecBean> selectedSpecs = ((SpecSelectActivity) context).getSelectedSpecs();
				// getIndex() points into the activity's selected specs list, and the count is
				// stored there as a string.
				SpecBean specBean = selectedSpecs.get(items.get(i).getIndex());
				specBean.setCount(String.valueOf(items.get(i).getCount()));
			}
		}
		if(listener != null) {
			listener.onItemChanged(totalCount,temp);
		}
	}
	public class SpecificateViewHolder extends RecyclerView.ViewHolder{

		private TextView typeText;
		private TextView minusButton;
		private EditText countEdit;
		private TextView plusButton;
		private TextView stockText;
		private TextView priceText;
		/**
		 * Kept on the holder so the next bind can remove it before attaching a new one.
		 */
		private TextWatcher countWatcher;
		public SpecificateViewHolder(View itemView) {
			super(itemView);

			typeText = (TextView) itemView.findViewById(R.id.type);
			minusButton = (TextView) itemView.findViewById(R.id.shopNumJian);
			countEdit = (EditText) itemView.findViewById(R.id.shopNumTv);
			plusButton = (TextView) itemView.findViewById(R.id.shopNumAdd);
			stockText = (TextView) itemView.findViewById(R.id.ku_cun);
			priceText = (TextView) itemView.findViewById(R.id.price);
		}
	}

	public void setListener(SpecItemListener listener) {
		this.listener = listener;
	}

	public void setSuppressWatcher(boolean suppressWatcher){
		this.suppressWatcher = suppressWatcher;
	}

}
