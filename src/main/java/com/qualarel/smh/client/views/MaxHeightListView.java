/*
 * Caps a list's measured height at a set number of pixels.
 */
package com.qualarel.smh.client.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

public class MaxHeightListView extends ListView {
	
	private int maxHeight ;

	public int getListViewHeight(){
		return maxHeight;
	}
	
	public void setListViewHeight(int height){
		maxHeight = height;
	}
	
	public MaxHeightListView(Context context) {
		super(context);
	}

	public MaxHeightListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public MaxHeightListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Any maxHeight of 0 or more becomes an AT_MOST cap; since the field starts at 0, a cap
		// applies until it is set, and a value of -1 or less passes the parent's spec through
		// unchanged.
		int expandSpec = maxHeight > -1 ? View.MeasureSpec.makeMeasureSpec(
				                          maxHeight, View.MeasureSpec.AT_MOST) : heightMeasureSpec;
		super.onMeasure(widthMeasureSpec, expandSpec);
	}

}
