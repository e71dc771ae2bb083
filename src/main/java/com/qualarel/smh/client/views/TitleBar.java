/*
 * Static helpers that fill an activity's title bar, which is made of three LinearLayouts with ids
 * layout_left, layout_mid and layout_right that must already be in the activity's content view.
 * Overloads supply defaults and funnel down one chain. addTitle and the addTitleWithText and
 * addTitleWithImages variants build the right-hand views, addTitleWithViews orders them by
 * maxCount, addTextTitle builds the title text and addBackButton builds the back button. addViews
 * then appends everything to the three layouts. No state is kept, so each call adds new views on
 * top of whatever the layouts already hold.
 */
package com.qualarel.smh.client.views;

import android.app.Activity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qualarel.smh.client.R;
import com.qualarel.smh.client.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 标题栏按钮
 */
public class TitleBar {

    private static String TAG = "CommonTitleBar";

    /**
     * Size in sp for the title and the right text when a caller passes 0. It is public and
     * mutable, so changing it affects every later title.
     */
    public static int DEFAULT_TEXT_SIZE = 18;


    /**
     * Each find method also makes its layout visible as a side effect, and it throws
     * NullPointerException if the activity has no such view.
     */
    public static LinearLayout findLeftLayout(Activity activity) {
        LinearLayout linearLayout = (LinearLayout) activity.findViewById(R.id.layout_left);
        linearLayout.setVisibility(View.VISIBLE);
        return linearLayout;
    }

    public static LinearLayout findRightLayout(Activity activity) {
        LinearLayout linearLayout = (LinearLayout) activity.findViewById(R.id.layout_right);
        linearLayout.setVisibility(View.VISIBLE);
        return linearLayout;
    }

    public static LinearLayout findMidLayout(Activity activity) {
        LinearLayout linearLayout = (LinearLayout) activity.findViewById(R.id.layout_mid);
        linearLayout.setVisibility(View.VISIBLE);
        return linearLayout;
    }


    /**
     * Appends each list in order to its layout, skipping null lists. Existing children stay, and a
     * view that already has a parent makes addView throw IllegalStateException.
     */
    public static void addViews(final Activity activity, List<View> lefts,
                                List<View> mids,
                                List<View> rights) {
        // Finding all three layouts makes all three visible, even when a list is null or empty.
        LinearLayout left = findLeftLayout(activity);
        LinearLayout mid = findMidLayout(activity);
        LinearLayout right = findRightLayout(activity);
        LogUtil.log(TAG, "addTitle is true");
        // Views go in list order, so the first view in a list is leftmost in its layout.
        if (lefts != null) {
            for (View view : lefts) {
                left.addView(view);
            }
        }
        if (mids != null) {
            for (View view : mids) {
                mid.addView(view);
            }
        }
        if (rights != null) {
            for (View view : rights) {
                right.addView(view);
            }
        }

    }

    public static void addBackButton(final Activity activity,
                                     int res_back,
                                     TextView textView,
                                     View.OnClickListener listener,
                                     List<View> lefts,
                                     List<View> rights) {
        // Built fresh so the back button is the only left view ahead of nothing else and the title
        // is alone in the middle.
        List<View> lefts_ = new ArrayList<>();
        List<View> mids_ = new ArrayList<>();

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // Margins and padding here are raw pixels and are not scaled.
        params.setMargins(0, 0, 8, 0);
        params.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;

        //back
        ImageButton backButton = new ImageButton(activity);
        backButton.setLayoutParams(params);
        backButton.setId(0);
        backButton.setPadding(0, 0, 0, 0);
        // A res_back of 0 uses the default selector_common_back, -1 leaves the button with no
        // image, and any other value is used as a drawable resource.
        if (res_back == 0) {
            backButton.setImageResource(R.drawable.selector_common_back);
        } else if (res_back == -1) {

        } else {
            backButton.setImageResource(res_back);
        }

        backButton.setBackgroundColor(android.graphics.Color.TRANSPARENT);
        // Without a listener the button finishes the activity, closing the screen.
        if (listener == null) {
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (activity != null) {
                        activity.finish();
                    }
                }
            });
        } else {
            backButton.setOnClickListener(listener);
        }
        lefts_.add(backButton);
        // The title view is added to the middle layout as given, so it must not already have a
        // parent.
        mids_.add(textView);
        addViews(activity,
                lefts_,
                mids_,
                rights);
    }

    /**
     * Builds the title TextView and hands it to addBackButton. The title is one line, at most 9
     * ems wide, and ends with an ellipsis beyond that.
     */
    public static void addTextTitle(final Activity activity,
                                    int res_back,
                                    String text,
                                    int textSize,
                                    int textColor,
                                    View.OnClickListener listener,
                                    List<View> lefts,
                                    List<View> rights) {
        //title
        TextView textView = new TextView(activity);
        textView.setText(text);
        // Fixed id 5 marks the title; the back button uses 0 and the right-hand views use 3, 4 and
        // 6.
        textView.setId(5);
        textView.setMaxEms(9);
        textView.setSingleLine(true);
        textView.setEllipsize(TextUtils.TruncateAt.END);

        // A textSize of 0 selects DEFAULT_TEXT_SIZE; other values are taken as sp by
        // setTextSize(float).
        if (textSize == 0) {
            textView.setTextSize(DEFAULT_TEXT_SIZE);
        } else {
            textView.setTextSize(textSize);
        }
        // A textColor of 0 selects the color_000000 resource, so a fully transparent 0 cannot be
        // requested. Other values are ARGB colour ints, not resource ids.
        if (textColor == 0) {
            textView.setTextColor(activity.getResources().getColor(R.color.color_000000));
        } else {
            textView.setTextColor(textColor);
        }
        addBackButton(activity, res_back, textView, listener,
                lefts, rights);
    }

    /**
     * Title only, with no extra left or right views.
     */
    public static void addTextTitle(final Activity activity,
                                    int res_back,
                                    String text,
                                    int textSize,
                                    int textColor,
                                    View.OnClickListener listener) {
        addTextTitle(activity, res_back, text, textSize, textColor, listener,
                null, null);
    }

    /**
     * Private shortcut that addTitleWithViews uses to pass only the right-hand views.
     */
    private static void addTextTitle(final Activity activity,
                                     int res_back,
                                     String text,
                                     int textSize,
                                     int textColor,
                                     View.OnClickListener listener,
                                     List<View> rights) {
        addTextTitle(activity, res_back, text, textSize, textColor, listener,
                null, rights);
    }


    /**
     * Places up to two views on the right according to maxCount. Each view is wrap-sized with a
     * 10-pixel right margin and right and centre-vertical gravity. Because views are appended left
     * to right, the first one added ends up further left.
     */
    public static void addTitleWithViews(final Activity activity,
                                         int res_back,
                                         String text,
                                         int textSize,
                                         int textColor,
                                         View.OnClickListener listener,
                                         View one,
                                         View two,
                                         int maxCount) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(0, 0, 10, 0);
        params.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
        List<View> rights = new ArrayList<>();
        // maxCount 0 and 4 add only one. 1 and 3 add one then two, and 2 adds two then one,
        // swapping their order. Any other value adds nothing. Cases 1 to 3 call
        // two.setLayoutParams, so two must be non-null there, and one must be non-null for 0 to 4.
        switch (maxCount) {
            case 0:
                one.setLayoutParams(params);
                rights.add(one);
                break;
            case 1:
                one.setLayoutParams(params);
                two.setLayoutParams(params);
                rights.add(one);
                rights.add(two);
                break;
            case 2:
                one.setLayoutParams(params);
                two.setLayoutParams(params);
                // Example with one as text and two as an icon: rights becomes icon then text, so
                // the text is rightmost.
                rights.add(two);
                rights.add(one);
                break;
            case 3:
                one.setLayoutParams(params);
                two.setLayoutParams(params);
                rights.add(one);
                rights.add(two);
                break;
            case 4:
                one.setLayoutParams(params);
                rights.add(one);
                break;
            default:
                break;
        }
        addTextTitle(activity, res_back, text, textSize, textColor, listener, rights);
    }

    /**
     * Right-hand text plus an optional icon. rightTextSize 0 means DEFAULT_TEXT_SIZE, and
     * rightTextColor 0 means R.color.color_333333. titleColor is passed on in the title text colour
     * position.
     */
    public static void addTitleWithText(final Activity activity,
                                        int res_back,
                                        String text,
                                        int textSize,
                                        int titleColor,
                                        View.OnClickListener listener,
                                        String rightText,
                                        int rightTextSize,
                                        int rightTextColor,
                                        View.OnClickListener rightTextListener,
                                        int rightIcon,
                                        View.OnClickListener rightIconListener,
                                        int maxCount) {
        if (rightTextSize == 0) {
            rightTextSize = DEFAULT_TEXT_SIZE;
        }
        if (rightTextColor == 0) {
            rightTextColor = activity.getResources().getColor(R.color.color_333333);
        }
        // A new TextView is created even when rightText is null, and it is added whenever maxCount
        // picks one.
        TextView textView = new TextView(activity);
        textView.setText(rightText);
        textView.setTextSize(rightTextSize);
        textView.setTextColor(rightTextColor);
        // The right text and icon get the fixed ids 6 and 3; addTitleWithImages gives its first
        // icon 3 as well.
        textView.setId(6);
        if (rightTextListener != null) {
            textView.setOnClickListener(rightTextListener);
        }

        // The icon stays null when rightIcon is 0, so maxCount must then be 0 or 4, the cases that
        // use only the text.
        ImageButton imageButton = null;
        if (rightIcon != 0) {
            imageButton = new ImageButton(activity);
            imageButton.setImageResource(rightIcon);
            imageButton.setBackgroundColor(android.graphics.Color.TRANSPARENT);
            imageButton.setPadding(6, 6, 0, 15);
            imageButton.setId(3);
            if (rightIconListener != null) {
                imageButton.setOnClickListener(rightIconListener);
            }
        }
        // The text is passed as one and the icon as two, so maxCount 1 or 3 shows the text then
        // the icon, and 2 shows the icon then the text.
        addTitleWithViews(activity, res_back, text, textSize, titleColor,
                listener, textView, imageButton, maxCount);
    }

    /**
     * Uses the default title size and colour by passing 0 for both.
     */
    public static void addTitleWithText(final Activity activity,
                                        int res_back,
                                        String text,
                                        View.OnClickListener listener,
                                        String rightText,
                                        int rightTextSize,
                                        int rightTextColor,
                                        View.OnClickListener rightTextListener,
                                        int rightIcon,
                                        View.OnClickListener rightIconListener,
                                        int maxCount) {
        addTitleWithText(activity, res_back, text, 0, 0, listener,
                rightText, rightTextSize, rightTextColor, rightTextListener,
                rightIcon, rightIconListener, maxCount);
    }

    /**
     * Also uses the default right text size and colour by passing 0 for both.
     */
    public static void addTitleWithText(final Activity activity,
                                        int res_back,
                                        String text,
                                        View.OnClickListener listener,
                                        String rightText,
                                        View.OnClickListener rightTextListener,
                                        int rightIcon,
                                        View.OnClickListener rightIconListener,
                                        int maxCount) {
        addTitleWithText(activity, res_back, text, listener,
                rightText, 0, 0, rightTextListener,
                rightIcon, rightIconListener, maxCount);
    }

    public static void addTitleWithImages(final Activity activity,
                                          int res_back,
                                          String text,
                                          int textSize,
                                          int titleColor,
                                          View.OnClickListener listener,
                                          int rightIcon1,
                                          View.OnClickListener rightIconListener1,
                                          int rightIcon2,
                                          View.OnClickListener rightIconListener2,
                                          int maxCount) {
        // Either button stays null when its icon is 0. addTitleWithViews touches two only in cases
        // 1 to 3 and one in cases 0 to 4.
        ImageButton imageButton = null;
        ImageButton imageButton2 = null;
        if (rightIcon1 != 0) {
            imageButton = new ImageButton(activity);
            imageButton.setImageResource(rightIcon1);
            imageButton.setPadding(6, 6, 0, 15);
            imageButton.setId(3);
            imageButton.setBackgroundColor(android.graphics.Color.TRANSPARENT);
            if (rightIconListener1 != null) {
                imageButton.setOnClickListener(rightIconListener1);
            }
        }
        if (rightIcon2 != 0) {
            imageButton2 = new ImageButton(activity);
            imageButton2.setImageResource(rightIcon2);
            imageButton2.setPadding(6, 6, 0, 15);
            // The second icon gets id 4 so it differs from the first icon's 3.
            imageButton2.setId(4);
            imageButton2.setBackgroundColor(android.graphics.Color.TRANSPARENT);
            if (rightIconListener2 != null) {
                imageButton2.setOnClickListener(rightIconListener2);
            }
        }
        addTitleWithViews(activity, res_back, text, textSize, titleColor, listener,
                imageButton, imageButton2, maxCount);
    }

    public static void addTitleWithImages(final Activity activity,
                                          int res_back,
                                          String text,
                                          View.OnClickListener listener,
                                          int rightIcon1,
                                          View.OnClickListener rightIconListener1,
                                          int rightIcon2,
                                          View.OnClickListener rightIconListener2,
                                          int maxCount) {
        addTitleWithImages(activity, res_back, text, 0, 0, listener,
                rightIcon1, rightIconListener1, rightIcon2, rightIconListener2,
                maxCount);
    }


    /**
     * Passes a res_back of 0, so the default back icon is used.
     */
    public static void addTitleWithImages(final Activity activity,
                                          String text,
                                          View.OnClickListener listener,
                                          int rightIcon1,
                                          View.OnClickListener rightIconListener1,
                                          int rightIcon2,
                                          View.OnClickListener rightIconListener2,
                                          int maxCount) {
        addTitleWithImages(activity, 0, text, listener,
                rightIcon1, rightIconListener1, rightIcon2, rightIconListener2, maxCount);
    }


    /**
     * Plain title with the default back icon, size and colour and no right-hand views.
     */
    public static void addTitle(final Activity activity,
                                String text,
                                View.OnClickListener listener) {
        addTextTitle(activity, 0, text, 0, 0, listener);
    }


    public static void addTitle(final Activity activity,
                                String text) {
        // A null listener makes the back button finish the activity.
        addTitle(activity, text, null);
    }

    public static void addTitle(final Activity activity,
                                String text,
                                View.OnClickListener listener,
                                String rightText,
                                View.OnClickListener rightTextListener) {
        // A rightIcon of 0 and a maxCount of 0 put only the text on the right.
        addTitleWithText(activity, 0, text, listener,
                rightText, rightTextListener, 0,
                null, 0);
    }


    public static void addTitle(final Activity activity,
                                String text,
                                View.OnClickListener listener,
                                int rightIcon,
                                View.OnClickListener rightIconListener) {
        // A maxCount of 4 shows only the first icon and leaves the second slot empty.
        addTitleWithImages(activity, text, listener,
                rightIcon, rightIconListener, 0, null, 4);
    }


}
