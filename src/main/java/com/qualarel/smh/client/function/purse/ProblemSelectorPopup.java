/*
 * Shows a popup list of eleven fixed security questions and passes the chosen one back to the host
 * screen. The constructor inflates the layout, measures the screen, finds the list and attaches
 * the adapter, then sizes the popup to half the screen width. Rows mark the question whose 1-based
 * index matches the host's current id, and a tap sends the text and id back, then dismisses. The
 * context must be a SetSecurityActivity, because the adapter casts it.
 */
package com.qualarel.smh.client.function.purse;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.qualarel.smh.client.R;

public class ProblemSelectorPopup extends PopupWindow {
	private DisplayMetrics metrics = new DisplayMetrics();
	private View contentView;
	private Context context;
	private String[] problems;

	private ListView problemList;

	public ProblemSelectorPopup(Context context) {
		this.context = context;
		problems = new String[] { "您父亲的姓名是？", "您母亲的姓名是？", "您配偶的姓名是？", "您的出生地是？", "您高中班主任的姓名是？", "您初中班主任的姓名是？", "您小学班主任的姓名是？",
				"你的小学校名是？", "您父亲的生日是？", "您母亲的生日是？", "您配偶的生日是？" };

		contentView = View.inflate(context, R.layout.pop_selector_problem, null);
		((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(metrics);

		setContentView(contentView);
		// findViews must run before setupAdapter, which would otherwise dereference a null list.
		findViews();
		setupAdapter();
		setupListeners();

		// A non-null background is what lets outside taps and the back key dismiss the popup on
		// older platform versions.
		this.setBackgroundDrawable(new BitmapDrawable());
		this.setFocusable(true);
		this.setTouchable(true);
		this.setOutsideTouchable(true);
		// Half the display width in pixels; integer division rounds down, so 1081 becomes 540.
		this.setWidth(metrics.widthPixels * 1 / 2);
		this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

	}

	private void setupListeners() {
	}

	private void setupAdapter() {
		problemList.setAdapter(new ProblemAdapter());
	}

	private void findViews() {
		problemList = (ListView) contentView.findViewById(R.id.list_sort);
	}

	class ProblemAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return problems == null ? 0 : problems.length;
		}

		@Override
		public Object getItem(int position) {
			return problems[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ProblemViewHolder holder;
			View rootView = convertView;
			if (rootView == null) {
				holder = new ProblemViewHolder();
				rootView = View.inflate(context, R.layout.item_selector_problem_list, null);
				holder.problemText = (TextView) rootView.findViewById(R.id.problem);
				rootView.setTag(holder);
			} else {
				holder = (ProblemViewHolder) rootView.getTag();
			}

			// Question ids are 1-based strings, so position 2 matches id "3". Both branches set
			// the state because a recycled row keeps its previous selection.
			if ((position + 1 + "").equals(((SetSecurityActivity) context).getQid())) {
				holder.problemText.setSelected(true);
			} else {
				holder.problemText.setSelected(false);
			}
			holder.problemText.setText(problems[position]);
			// The listener is replaced on every bind so a recycled row reports its current
			// position. A tap stores the text, then the id, then closes the popup.
			holder.problemText.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					((SetSecurityActivity) context).setProblemText(problems[position]);
					((SetSecurityActivity) context).setQid(position + 1 + "");
					dismiss();
				}
			});

			return rootView;
		}

		class ProblemViewHolder {
			TextView problemText;
		}
	}

}
