/*
 * Builds a two-button confirmation dialog from the dialog_for_remind layout. The constructor
 * inflates the view, looks up the cancel, confirm, message and phone text views, fills their text,
 * installs the view and then wires the buttons. Each button first dismisses the dialog and then
 * reports onCancel or onConfirm to the optional listener. Tapping outside does not close it, so
 * the user has to answer through one of the two buttons.
 */
package com.qualarel.smh.client.views;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.qualarel.smh.client.R;

public class AccountRemindDialog extends BaseDialog {

    private static String TAG = "AccountDialogForRemind";
    private TextView cancelButton, sureButton, contentText;
    private TextView phoneText;
    private RemindListener listener;
    private String content, sureText, cancelText;
    private Context context;
    private View contentView;
    private String phoneNumber;

    /**
     * Hands the inflated layout to BaseDialog; the field is set in the constructor after
     * super(context) returns.
     */
    @Override
    protected View getContentView() {
        return contentView;
    }


    public interface RemindListener {
        public void onCancel();

        public void onConfirm();
    }


    public AccountRemindDialog(Context context, String content, String cancelText, String sureText, RemindListener listener) {
        super(context);
        setCanceledOnTouchOutside(false);
        this.context = context;
        this.content = content;
        this.cancelText = cancelText;
        this.sureText = sureText;
        this.listener = listener;
        contentView = View.inflate(context, R.layout.dialog_for_remind, null);
        cancelButton = (TextView) contentView.findViewById(R.id.cancel);
        sureButton = (TextView) contentView.findViewById(R.id.sure);
        contentText = (TextView) contentView.findViewById(R.id.content);

        phoneText = (TextView) contentView.findViewById(R.id.phone);
        // The phone row is hidden for this dialog, so only the message and the two buttons show.
        phoneText.setVisibility(View.GONE);

        // Texts are filled only after all four findViewById lookups, since fillTexts writes to
        // each of those views.
        fillTexts();
        setContentView(contentView);

        bindListeners();
    }

    private void bindListeners() {
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismiss comes before the callback; with a null listener the button just closes
                // the dialog.
                dismiss();
                if (listener != null) {
                    listener.onCancel();
                }
            }
        });
        sureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (listener != null) {
                    listener.onConfirm();
                }
            }
        });
    }

    private void fillTexts() {
        cancelButton.setText(cancelText);
        sureButton.setText(sureText);
        contentText.setText(content);
        phoneText.setText(phoneNumber);

    }


}
