/*
 * An abstract popup window that fills the screen width, wraps its height and shows a vertical
 * LinearLayout tinted with a colour resource. Subclasses implement populate and add views with
 * addToContainer. refresh runs populate with the anchor stored at construction.
 */
package com.qualarel.smh.client.views;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.qualarel.smh.client.R;


public abstract class BasePopupWindow extends PopupWindow{
    protected View anchor;
    protected LinearLayout container;
    protected int backgroundColorRes = R.color.color_eeeeee;

    public BasePopupWindow(Context context, View anchor, int bgColorRes) {
        super(context);
        this.anchor = anchor;
        // 0 keeps the default grey.
        if (bgColorRes != 0) {
            this.backgroundColorRes = bgColorRes;
        }

        container = new LinearLayout(context);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        container.setLayoutParams(params);
        // backgroundColorRes holds the colour resource passed to the constructor, or the default
        // for 0.
        container.setBackgroundColor(context.getResources().getColor(backgroundColorRes));
        container.setOrientation(LinearLayout.VERTICAL);

        setContentView(container);

        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

        // Touches outside the popup are delivered to it, which by default dismisses it; older
        // platform versions need a background drawable, set next, for this to work.
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(0xff00));
    }

    protected void addToContainer(View view){
        container.addView(view);
    }

    protected abstract void populate(View anchorView);

    /**
     * The constructor never calls populate, so callers must call refresh to fill the container.
     * refresh does not clear the container, so repeated calls append unless populate removes views
     * itself.
     */
    public void refresh(){
        populate(anchor);
    }

    public interface ActionListener{
        public void onAction(View view);
    }
}
