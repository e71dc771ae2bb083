/*
 * Shows a list of spec values as RecyclerView rows, each with a count badge and a divider on the
 * selected row. goods and counts are parallel lists read by the same index. A tap records the
 * row's layout position and reports it through OnSpecSelectedListener. setSelectedPosition lets
 * the host choose the marked row, and it shows on rows bound after that.
 */
package com.qualarel.smh.client.function.index.common;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qualarel.smh.client.R;
import com.qualarel.smh.client.function.purchase.goods.ListBean;

import java.util.List;

public class SpecTypeAdapter extends RecyclerView.Adapter {

	private  Context context;
	private List<ListBean> goods;
	/**
	 * Badge numbers, matched to goods by index. getItemCount uses only goods.size(), so counts
	 * needs at least as many entries as goods.
	 */
	private List<Integer> counts;
	/**
	 * Defaults to 0, so the first row shows the divider until another position is set.
	 */
	private int selectedPosition;
	OnSpecSelectedListener listener;
	public SpecTypeAdapter(Context context, List<ListBean> goods, List<Integer> counts) {
		this.context = context;
		this.goods = goods;
		this.counts = counts;
	}

	@Override
	public SpecTypeViewHolder onCreateViewHolder(ViewGroup viewGroup, int type) {
		SpecTypeViewHolder holder = new SpecTypeViewHolder(LayoutInflater.from(context).inflate(R.layout.recycle_specificate_item, null));
		return holder;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
		final SpecTypeViewHolder specTypeViewHolder = (SpecTypeViewHolder)holder;
		bindViewHolder(specTypeViewHolder,i);
	}

	/**
	 * Only stores the value. Rows already on screen keep their divider state until they are bound
	 * again.
	 */
	public void setSelectedPosition(int selectedPosition) {
		this.selectedPosition = selectedPosition;
	}

	public void bindViewHolder(final SpecTypeViewHolder holder, final int i) {
		holder.typeText.setText(goods.get(i).getValue());
		holder.container.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Stores the value of holder.getLayoutPosition() and passes it on without rebinding any row. The
				// listener is called with no null check, so it must be set before the first click.
				selectedPosition = holder.getLayoutPosition();
				listener.onSelected(selectedPosition);
			}
		});

		// Compared at bind time, so the divider shows only on the row whose index equals
		// selectedPosition.
		if(selectedPosition == i) {
			holder.divider.setVisibility(View.VISIBLE);
		}else {
			holder.divider.setVisibility(View.GONE);
		}

		// The Integer is unboxed for the check. A count of 0 hides the badge, and 3 shows "3".
		if(counts.get(i) == 0) {
			holder.numText.setVisibility(View.GONE);
		}else {
			holder.numText.setVisibility(View.VISIBLE);
		}
		// The text is set even when the badge is hidden, so a recycled row never keeps another
		// row's number.
		holder.numText.setText(""+String.valueOf(counts.get(i)));
	}

	@Override
	public int getItemCount() {
		return goods.size();
	}

	class SpecTypeViewHolder extends RecyclerView.ViewHolder{

		TextView typeText;
		TextView numText;
		View divider;
		RelativeLayout container;
		public SpecTypeViewHolder(View itemView) {
			super(itemView);
			typeText = (TextView) itemView.findViewById(R.id.type);
			numText = (TextView) itemView.findViewById(R.id.num);
			divider = itemView.findViewById(R.id.view);
			container = (RelativeLayout) itemView.findViewById(R.id.rl_all);
		}
	}

	public void setListener(OnSpecSelectedListener listener) {
		this.listener = listener;
	}

	public interface OnSpecSelectedListener {
		void onSelected(int position);
	}
}
