/*
 * Fragment base that lays a loading and reconnect layer over subclass content. The inflated root
 * is kept across view recreation, and initView and initData run on every onCreateView call, so
 * they see the same views each time. showLoading, hideLoading and setRetryListener drive the
 * layer, and a tap on the reconnect area switches back to loading and calls the retry listener.
 */
package com.qualarel.smh.client.base;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.qualarel.smh.client.R;
import com.qualarel.smh.client.views.MusicLoading;
import com.qualarel.smh.client.views.SafeClickListener;

public abstract class BaseLoadingFragment extends Fragment {
	private MusicLoading loadingView;
	private LinearLayout baseLayout;
	private LinearLayout loadingLayout;
	private LinearLayout reconnectLayout;
	protected Activity activity;
	protected FrameLayout rootView;
	private OnClickListener retryListener;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// On a later call the cached root is reused. It is detached from its old parent first,
		// because a view that still has a parent cannot be added to a new one.
		if (rootView == null) {
			activity = getActivity();
			rootView = (FrameLayout) inflater.inflate(
					R.layout.base_loading_fragment, container, false);
			baseLayout = (LinearLayout) rootView.findViewById(R.id.base_ll);
			loadingLayout = (LinearLayout) rootView
					.findViewById(R.id.base_loading_ll);
            loadingView = (MusicLoading) rootView.findViewById(R.id.base_musicloading);
			reconnectLayout = (LinearLayout) rootView
					.findViewById(R.id.base_reconnect);
			View contentView = createContentView(inflater, container,
					savedInstanceState);
			// Index 0 puts the content at the bottom of the FrameLayout, so the loading layers
			// inflated with the root draw above it.
			rootView.addView(contentView, 0);
		} else {
			ViewGroup parentViewGroup = (ViewGroup) rootView.getParent();
			if (parentViewGroup != null) {
				parentViewGroup.removeView(rootView);
			}
		}
		initView();
		initData();
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		reconnectLayout.setOnClickListener(new SafeClickListener() {
			@Override
			public void onSafeClick(View v) {
				// Without a listener the tap does nothing, and the reconnect layer stays visible.
				if (retryListener != null) {
					loadingLayout.setVisibility(View.VISIBLE);
					reconnectLayout.setVisibility(View.GONE);
					retryListener.onClick(v);
				}
			}
		});
	}

	/**
	 * Needs onCreateView to have run first, since the layout fields are assigned there.
	 */
	public void showLoading() {
		baseLayout.setVisibility(View.VISIBLE);
		loadingLayout.setVisibility(View.VISIBLE);
		reconnectLayout.setVisibility(View.GONE);

        loadingView.start();
	}

	/** Hides the loading layer that showLoading put over the content. */
	public void hideLoading() {
		baseLayout.setVisibility(View.GONE);
	}

	public void setRetryListener(OnClickListener listener) {
		retryListener = listener;
	}

	public abstract void initView();

	public abstract void initData();

	public abstract View createContentView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState);
}
