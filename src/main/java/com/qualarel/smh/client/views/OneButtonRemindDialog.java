/*
 * Builds a single-button notice dialog from dialog_for_remind_one that shows a message, a tip line
 * and a confirm button. The constructor inflates and installs the view, looks up the three text
 * views, fills them and wires the button. The button dismisses the dialog and then calls the
 * optional listener's onConfirm. Outside taps do not close it.
 */
package com.qualarel.smh.client.views;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.qualarel.smh.client.R;

public class OneButtonRemindDialog extends BaseDialog {

    private static String TAG = "DialogForRemindOne";
    private TextView sureButton, contentText, tipView;

    private OneRemindListener listener;
    private String content, sureText;
    private String tipText;
    private Context context;
    private View contentView;


    @Override
    protected View getContentView() {
        return contentView;
    }

    public interface OneRemindListener {
        public void onConfirm();
    }


    public OneButtonRemindDialog(Context context, String content, String tipText, String sureText, OneRemindListener listener) {
        super(context);
        setCanceledOnTouchOutside(false);
        this.context = context;
        this.content = content;
        this.tipText = tipText;
        this.sureText = sureText;
        this.listener = listener;
        contentView = View.inflate(context, R.layout.dialog_for_remind_one, null);
        setContentView(contentView);
        sureButton = (TextView) contentView.findViewById(R.id.sure);
        contentText = (TextView) contentView.findViewById(R.id.content);
        tipView = (TextView) contentView.findViewById(R.id.tip);

        fillTexts();

        bindListeners();
    }

    private void bindListeners() {
        sureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismiss runs before onConfirm; with no listener the button only closes the
                // dialog.
                dismiss();
                if (listener != null) {
                    listener.onConfirm();
                }
            }
        });
    }

    private void fillTexts() {
        sureButton.setText(sureText);
        contentText.setText(content);
        tipView.setText(tipText);
        // An empty or null message hides its row entirely, leaving the tip and the button; the tip
        // row stays visible even when empty.
        if (TextUtils.isEmpty(content)) {
            contentText.setVisibility(View.GONE);
        }
    }


}
