/*
 * Shows a row of text tabs from a list of titles, coloring the tab at selectedIndex and showing
 * its indicator, while the others get a neutral color and a hidden indicator. selectedIndex
 * changes only through setSelectedIndex; a tap rebinds every tab and then reports the tapped
 * position to the listener, which must be set before the first tap or the call throws
 * NullPointerException.
 */
package com.qualarel.smh.client.function.mine.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qualarel.smh.client.R;

import java.util.List;

public class SecondTitleTabAdapter extends RecyclerView.Adapter<SecondTitleTabAdapter.SecondTitleViewHolder> {

	private List<String> titles;
	private Context context;
	OnSecondTitleClickListener listener;
	/**
	 * Starts at 0 and is not range-checked, so an index outside the list highlights no tab.
	 */
	private int selectedIndex = 0;

	public SecondTitleTabAdapter(List<String> titles, Context context) {
		this.titles = titles;
		this.context = context;
	}

	public void setSelectedIndex(int index) {
		this.selectedIndex = index;
	}

	@Override
	public SecondTitleViewHolder onCreateViewHolder(ViewGroup viewGroup, int type) {
		return new SecondTitleViewHolder(LayoutInflater.from(context).inflate(R.layout.title_recycle_layout, viewGroup, false));
	}

	@Override
	public void onBindViewHolder(final SecondTitleViewHolder holder, int position) {
		String title = titles.get(position);
		holder.titleText.setText(title);
		holder.titleLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Position is read at tap time rather than captured at bind time, so it follows
				// later moves; it can be RecyclerView.NO_POSITION while an update is pending.
				int curPos = holder.getAdapterPosition();
				// The rebind runs on the next layout pass, so a setSelectedIndex call made by the
				// listener below is still reflected in it.
				SecondTitleTabAdapter.this.notifyDataSetChanged();
				listener.onTitleClick(curPos);
			}
		});
		// Both branches set color and indicator because a recycled holder may still show the other
		// state.
		if (selectedIndex == position) {
			holder.titleText.setTextColor(context.getResources().getColor(R.color.color_ff5555));
			holder.indicatorView.setVisibility(View.VISIBLE);
		} else {
			holder.titleText.setTextColor(context.getResources().getColor(R.color.color_333333));
			holder.indicatorView.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public int getItemCount() {
		return titles.size();
	}

	class SecondTitleViewHolder extends RecyclerView.ViewHolder {

		public TextView titleText;
		public View indicatorView;
		public RelativeLayout titleLayout;
		public SecondTitleViewHolder(View itemView) {
			super(itemView);
			titleText = (TextView) itemView.findViewById(R.id.title_status);
			indicatorView = itemView.findViewById(R.id.title_v);
			titleLayout = (RelativeLayout) itemView.findViewById(R.id.ll_title);
		}
	}

	public void setOnTitleClickListener(OnSecondTitleClickListener listener) {
		this.listener = listener;
	}
    /**
     * Title点击回调
     */
	public interface OnSecondTitleClickListener {
		void onTitleClick(int position);
	}
}
