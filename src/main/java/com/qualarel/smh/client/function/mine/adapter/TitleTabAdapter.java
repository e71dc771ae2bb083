/*
 * Renders a tab strip of titles in which only the tab at selectedIndex gets the highlight color
 * and a visible indicator view. The owner moves the highlight with setSelectedIndex; a tap rebinds
 * all tabs and passes the tapped position to the listener, which must be registered first or the
 * call fails with NullPointerException.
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

public class TitleTabAdapter extends RecyclerView.Adapter<TitleTabAdapter.TitleViewHolder> {

	private List<String> titles;
	private Context context;
	OnTitleClickListener listener;
	/**
	 * Starts at 0; there is no range check, so a value past the end leaves every tab
	 * unhighlighted.
	 */
	private int selectedIndex = 0;

	public TitleTabAdapter(List<String> titles, Context context) {
		this.titles = titles;
		this.context = context;
	}

	public void setSelectedIndex(int index) {
		this.selectedIndex = index;
	}

	@Override
	public TitleViewHolder onCreateViewHolder(ViewGroup viewGroup, int type) {
		return new TitleViewHolder(LayoutInflater.from(context).inflate(R.layout.title_recycle_layout, viewGroup, false));
	}

	@Override
	public void onBindViewHolder(final TitleViewHolder holder, int position) {
		String title = titles.get(position);
		holder.titleText.setText(title);

		holder.titleLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Reading the position when tapped, not when bound, keeps it right after moves; it
				// may be RecyclerView.NO_POSITION during a pending update.
				int curPos = holder.getAdapterPosition();
				// The rebind is deferred to the next layout pass, so a selection the listener sets
				// below still appears in it.
				TitleTabAdapter.this.notifyDataSetChanged();
				listener.onTitleClick(curPos);
			}
		});
		// Color and indicator are set in both branches because a recycled holder may still carry
		// the opposite state.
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

	class TitleViewHolder extends RecyclerView.ViewHolder {

		public TextView titleText;
		public View indicatorView;
		public RelativeLayout titleLayout;
		public TitleViewHolder(View itemView) {
			super(itemView);
			titleText = (TextView) itemView.findViewById(R.id.title_status);
			indicatorView = itemView.findViewById(R.id.title_v);
			titleLayout = (RelativeLayout) itemView.findViewById(R.id.ll_title);
		}
	}

	public void setOnTitleClickListener(OnTitleClickListener listener) {
		this.listener = listener;
	}
    /**
     * Title点击回调
     */
	public interface OnTitleClickListener {
		void onTitleClick(int position);
	}
}
