/*
 * Shows selectable tags in a wrapping flow built from RelativeLayout rules, one inflated tag view
 * per StatusInfo. The first layoutTags run waits for the first global layout; after that,
 * layoutTags either restyles the existing views, when their count matches the tag list, or
 * rebuilds them all, placing each beside the previous one or on a new row. Tags whose isSuccess is
 * false are greyed and get no click handler; a click on an enabled tag toggles the single
 * selection, tells the listener, and restyles.
 */
package com.qualarel.smh.client.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qualarel.smh.client.R;
import com.qualarel.smh.client.function.purchase.goods.StatusInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 商品规格选择控件
 */
public class ProductTypeView extends RelativeLayout {
	// 高亮颜色
	private final static int HIGHLIGHT_COLOR = Color.parseColor("#aa66cc");
	// 默认字体颜色
	private final static int TEXT_COLOR = Color.parseColor("#333333");

	private int textColor;
	private int selectedTextColor;
	// 字体大小
	private float textSize;
	// 容器高度
	private int containerHeight;
	// 容器宽度
	private int containerWidth;
	// 标记列表
    private List<StatusInfo> tags = new ArrayList<StatusInfo>();
	/**
	 * tagViews holds one view per entry of tags, at the same index.
	 */
	private List<View> tagViews = new ArrayList<View>();
	// 是否已布局
	private boolean laidOut = false;
	// 当前选中的选项
	private int checkedPos = -1;
	// 选中标记的监听器
	private TagSelectListener listener;

	private Display display;
	private LayoutInflater inflater;
	private ViewTreeObserver treeObserver;
	private int tagBackground;
	private int selectedBackground;
	/**
	 * defaultWidth stands in for the container width while onSizeChanged has not yet reported a
	 * non-zero width.
	 */
	private int defaultWidth;

	public ProductTypeView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context, attrs, defStyle);
	}

	public ProductTypeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context, attrs, 0);
	}

	private void initView(final Context context, AttributeSet attrs,
			int defStyle) {

		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		WindowManager windowManager = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		display = windowManager.getDefaultDisplay();
		treeObserver = getViewTreeObserver();
		// The listener fires on every layout pass; the laidOut flag makes it build the tags only
		// on the first one.
		treeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				if (!laidOut) {
					laidOut = true;
					layoutTags();
				}
			}
		});

		// Attributes are read by index 0 to 4 of the styleable, in the order text size, text
		// colour, selected text colour, background, selected background.
		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.TagCloudLinkView, defStyle, defStyle);
		textSize = a.getDimension(0, 14f);

		textColor = a.getColor(1,
				TEXT_COLOR);
		selectedTextColor = a.getColor(
				2, TEXT_COLOR);
		tagBackground = a.getResourceId(
				3,
				R.mipmap.ic_launcher);
		selectedBackground = a.getResourceId(
				4,
				R.mipmap.ic_launcher);
		a.recycle();
	}

	public void layoutTags() {
		if (!laidOut) {
			return;
		}else {
			if (tagViews.size() > 0 && tagViews.size() == tags.size()) {
				int pos = 0;
				for (StatusInfo info : tags) {
					View tagView = tagViews.get(pos);
					TextView tagTxt = (TextView) tagView
							.findViewById(R.id.tag_txt);

					if (info.isSuccess()) {
						tagTxt.setEnabled(true);
						if (pos == checkedPos) {
							tagTxt.setTextColor(selectedTextColor);
							tagTxt.setBackgroundResource(selectedBackground);
						} else {
							tagTxt.setTextColor(textColor);
							tagTxt.setBackgroundResource(tagBackground);
						}
					} else {
						tagTxt.setEnabled(false);
						tagTxt.setTextColor(Color.parseColor("#999999"));
						tagTxt.setBackgroundResource(tagBackground);
					}
					pos++;
				}
			} else {
				// A count mismatch, such as after addTag, rebuilds every view, so each tag view is
				// inflated again and gets a new click handler.
				this.removeAllViews();
				tagViews.clear();
				  float widthCount = this.getPaddingLeft() + this.getPaddingRight();
					int row_id = 1;
					int lastDivId = 1;
					int count = 0;
					for (final StatusInfo info : tags) {
						View tagView = inflater.inflate(R.layout.tag, null);
						// Ids run 1, 2, 3 in list order; the RIGHT_OF and BELOW rules below refer
						// to earlier tags by these ids.
						tagView.setId(lastDivId);
						TextView tagTxt = (TextView) tagView
								.findViewById(R.id.tag_txt);
						tagTxt.setBackgroundResource(tagBackground);
						tagTxt.setTextColor(textColor);
						tagTxt.setText(info.getMessage());
						tagTxt.setPadding(30, 15, 30, 15);
						tagTxt.setTextSize(12);
						if (info.isSuccess()) {
							tagTxt.setEnabled(true);
							final int position = count;
							tagTxt.setOnClickListener(new View.OnClickListener() {
								public void onClick(View v) {

									// Clicking the checked tag clears the selection and reports
									// false; clicking another tag moves the selection to it and
									// reports true, with no false call for the tag it replaced.
									if (checkedPos == position) {
										checkedPos = -1;
										if (listener != null) {
											listener.onTagSelected(info, false, position);
                                        }
									} else {
										checkedPos = position;

										if (listener != null) {
											listener.onTagSelected(info, true, position);
										}
									}
									// The counts now match, so this only restyles the existing
									// views.
									layoutTags();
								}
							});

							if (count == checkedPos) {
								tagTxt.setTextColor(selectedTextColor);
								tagTxt.setBackgroundResource(selectedBackground);
							}
						} else {
							tagTxt.setEnabled(false);
							tagTxt.setTextColor(Color.parseColor("#999999"));
							tagTxt.setBackgroundResource(tagBackground);
						}

						tagView.setClickable(true);

						// The 60px added matches the 30px left and right padding set above, e.g.
						// 100px of text gives a 160px tag.
						float tempWidth = tagTxt.getPaint().measureText(info.getMessage()) + 60;

						LayoutParams lp = new LayoutParams(
								ViewGroup.LayoutParams.WRAP_CONTENT,
								ViewGroup.LayoutParams.WRAP_CONTENT);
						lp.setMargins(0, 0, 0, 0);

						if (containerWidth == 0) {
							containerWidth = defaultWidth;
						}

						// Wraps when the tag, its 30px gap and 5px no longer fit. For example, in
						// 720px with no padding, four 160px tags (with 30px gaps) would fill 730,
						// so the fourth wraps. The new tag becomes the row start, and the row lies
						// below the previous row's first tag.
						if (containerWidth <= (widthCount + tempWidth + 5 + (lastDivId > 1 ? 30 : 0))) {
							lp.addRule(RelativeLayout.BELOW, row_id);
							lp.topMargin = 20;
							// The wrapped tag's id becomes the row anchor, so later tags on this
							// row align to its top and the next row goes below it.
							row_id = lastDivId;
							widthCount = this.getPaddingLeft()
									+ this.getPaddingRight();
						} else {
							lp.addRule(RelativeLayout.ALIGN_TOP, row_id);
							// RIGHT_OF the previous id places the tag directly after it, with a
							// 30px gap counted into the running width.
							lp.addRule(RelativeLayout.RIGHT_OF, lastDivId - 1);
							if (lastDivId > 1) {
								lp.leftMargin = 30;
								widthCount += 30;
							}
						}
						widthCount += tempWidth;

						addView(tagView, lp);
						tagViews.add(tagView);
						count++;
						lastDivId++;
					}
			}
		}
	}

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        containerWidth = w;
        containerHeight = h;
    }

    /**
     * 添加一个tag
     */
	public void addTag(StatusInfo info) {
		tags.add(info);
	}

    /**
     * 设置已选择的tag
     */
	public void setCheckedTagPos(int pos) {
		// checkedPos of -1 means nothing is selected; a new value shows after the next layoutTags.
		checkedPos = pos;
	}

    /**
     * 获取所有tag
     */
	public List<StatusInfo> getTags() {
		// Returns the internal list itself, so changes made through it alter the tags that
		// layoutTags uses.
		return tags;
	}

    /**
     * 设置默认的宽度
     */
	public void setDefaultWidth(int width) {
		defaultWidth = width;
	}

    /**
     * 设置选择监听器
     */
	public void setOnTagSelectListener(TagSelectListener listener) {
		this.listener = listener;
	}

    /**
     * 标记选择监听器
     */
	public interface TagSelectListener {
        /**
         * checked is false only when the user clicks the tag that was already checked.
         */
        void onTagSelected(StatusInfo info, boolean checked, int position);
    }
}
