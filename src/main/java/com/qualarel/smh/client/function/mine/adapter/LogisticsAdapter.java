/*
 * Renders a logistics trace as a vertical timeline. Each row has a dot, a connector line above and
 * below, the trace content and its time. Styling depends only on position: the first row gets
 * color_4a96fd and blue_dot, later rows color_999999 and dot_gray. Which connector is hidden
 * depends on whether the row is the first, the last or the only one. Runs of digits in the content
 * become clickable spans that dial the number through CallUtil.
 */
package com.qualarel.smh.client.function.mine.adapter;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.qualarel.smh.client.R;
import com.qualarel.smh.client.function.mine.bean.ExpressInfo.Trace;
import com.qualarel.smh.client.utils.CallUtil;

import java.util.List;

public class LogisticsAdapter extends BaseAdapter {

    private Context context;
    private List<Trace> items;

    public LogisticsAdapter(Context mContext, List<Trace> items) {
        super();
        this.context = mContext;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LogisticsViewHolder holder;

        if (convertView == null) {
            holder = new LogisticsViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.activity_my_logistics_item, null);
            holder.dotImage = (ImageView) convertView.findViewById(R.id.img_dot);
            holder.lineTop = convertView.findViewById(R.id.line_v1);
            holder.lineBottom = convertView.findViewById(R.id.line_v2);
            holder.contentText = (TextView) convertView.findViewById(R.id.content_tv);
            holder.timeText = (TextView) convertView.findViewById(R.id.time_tv);
            convertView.setTag(holder);
        } else {
            holder = (LogisticsViewHolder) convertView.getTag();
        }

        // Every branch sets both visibilities, both colours and the dot, because a recycled row
        // may still carry the styling of its earlier position. A single trace hides both
        // connectors and otherwise takes the first row's styling.
        if (items.size() == 1) {
            holder.lineBottom.setVisibility(View.INVISIBLE);
            holder.lineTop.setVisibility(View.INVISIBLE);
            holder.contentText.setTextColor(context.getResources().getColor(R.color.color_4a96fd));
            holder.timeText.setTextColor(context.getResources().getColor(R.color.color_4a96fd));
            holder.dotImage.setImageResource(R.drawable.blue_dot);
        } else {
            // Position 0 shows lineTop and hides lineBottom, the last position does the reverse,
            // and middle rows show both.
            if (position == 0) {
                holder.lineBottom.setVisibility(View.INVISIBLE);
                holder.lineTop.setVisibility(View.VISIBLE);
                holder.contentText.setTextColor(context.getResources().getColor(R.color.color_4a96fd));
                holder.timeText.setTextColor(context.getResources().getColor(R.color.color_4a96fd));
                holder.dotImage.setImageResource(R.drawable.blue_dot);
            } else if (position == items.size() - 1) {
                holder.lineTop.setVisibility(View.INVISIBLE);
                holder.lineBottom.setVisibility(View.VISIBLE);
                holder.contentText.setTextColor(context.getResources().getColor(R.color.color_999999));
                holder.timeText.setTextColor(context.getResources().getColor(R.color.color_999999));
                holder.dotImage.setImageResource(R.drawable.dot_gray);
            } else {
                holder.lineBottom.setVisibility(View.VISIBLE);
                holder.lineTop.setVisibility(View.VISIBLE);
                holder.contentText.setTextColor(context.getResources().getColor(R.color.color_999999));
                holder.timeText.setTextColor(context.getResources().getColor(R.color.color_999999));
                holder.dotImage.setImageResource(R.drawable.dot_gray);
            }
        }

        String text = items.get(position).getContent();
        SpannableString span = new SpannableString(text);

        if (!TextUtils.isEmpty(text)){
            // Every run of characters other than digits, '-' and '^' becomes ';' so that splitting
            // leaves candidate numbers; '^' past the start of a character class is literal, so it
            // is kept too. For "Call 0755-1234567 now" this gives ";0755-1234567;", which splits
            // into "" and "0755-1234567".
            String phoneStr = text.replaceAll("[^0-9^-]+",";");
            String[] phones = phoneStr.split(";");
            for (final String phone : phones){
                if (!TextUtils.isEmpty(phone)){
                    // Runs of five characters or fewer, such as "12-30", stay plain text.
                    if (phone.length() > 5){
                        // indexOf returns the first occurrence, so a number repeated in the text
                        // gets a span only at its first position.
                        int start = text.indexOf(phone);
                        int end = start + phone.length();
                        ClickableSpan clickableSpan = new ClickableSpan() {
                            @Override
                            public void onClick(View widget) {
                                CallUtil.call(context, phone);
                            }

                            @Override
                            public void updateDrawState(TextPaint ds) {
                                super.updateDrawState(ds);
                                ds.setUnderlineText(false);
                                ds.setColor(0xff4a96fd);
                            }
                        };
                        span.setSpan(clickableSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                }
            }
        }

        holder.contentText.setText(span);
        // LinkMovementMethod lets taps on the spans reach ClickableSpan.onClick; without it the
        // numbers would not respond to taps.
        holder.contentText.setMovementMethod(LinkMovementMethod.getInstance());
        holder.timeText.setText(items.get(position).getAddTime());
        return convertView;
    }

    class LogisticsViewHolder {
        private ImageView dotImage;
        private View lineTop;
        private View lineBottom;
        private TextView contentText;
        private TextView timeText;
    }
}
