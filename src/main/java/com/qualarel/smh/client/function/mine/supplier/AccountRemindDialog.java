/*
 * A confirmation dialog shows a message with two caller-labelled buttons and reports which one was
 * tapped to a RemindListener; touching outside it does not close it. The constructor inflates the
 * layout, fills the texts, installs the view as content and only then wires the clicks.
 * getContentView hands the same inflated view back to BaseDialog.
 */
package com.qualarel.smh.client.function.mine.supplier;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.qualarel.smh.client.R;
import com.qualarel.smh.client.views.BaseDialog;

public class AccountRemindDialog extends BaseDialog {

    private Context context;

    /**
     * The texts are taken once from the constructor and applied by fillTexts; changing these
     * fields later does not update the views.
     */
    private String content;
    private String phone;
    private String sureText;
    private String cancelText;

    private static String TAG = "AccountDialogForRemind";

    private View rootView;
    private TextView cancelButton;
    private TextView sureButton;
    private TextView contentView;
    private TextView phoneView;
    private RemindListener listener;


    public AccountRemindDialog(Context context, String content, String cancelText, String sureText, RemindListener listener) {
        super(context);
        setCanceledOnTouchOutside(false);
        this.context = context;
        this.content = content;
        this.cancelText=cancelText;
        this.sureText = sureText;
        this.listener = listener;

        rootView = View.inflate(context, R.layout.account_dialog_for_remind, null);
        cancelButton = (TextView) rootView.findViewById(R.id.cancel);
        sureButton = (TextView) rootView.findViewById(R.id.sure);
        contentView = (TextView) rootView.findViewById(R.id.content);
        phoneView = (TextView) rootView.findViewById(R.id.phone);

        // The phone line is hidden, so whatever fillTexts writes into it is never shown.
        phoneView.setVisibility(View.GONE);

        fillTexts();
        setContentView(rootView);
        bindClickListeners();
    }

    @Override
    protected View getContentView() {
        return rootView;
    }

    /**
     * Both buttons dismiss before notifying, so the listener runs with the dialog already closed;
     * with a null listener a tap only closes the dialog.
     */
    private void bindClickListeners() {
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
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
        contentView.setText(content);
        phoneView.setText(phone);
    }


    /**
     * One of these is called for each button tap, after the dialog has been dismissed.
     */
    public interface RemindListener {
        void onConfirm();

        void onCancel();
    }
}
