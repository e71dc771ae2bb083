/*
 * Shows a modal dialog where the user types a new price for one order, sized to two thirds of the
 * screen width and one third of its height. The constructor inflates the layout, finds the edit
 * field and both buttons, then wires them; confirm sends the trimmed text with the order id and
 * the logged-in user id through SupplierApi.editSupplierPrice on an IO thread and handles the
 * result on the main thread. On success it shows a toast and, when the dialog was opened from an
 * OrderDetailsActivity, asks that activity to reload its detail; closing the dialog is left to the
 * request's onFinish callback.
 */
package com.qualarel.smh.client.function.mine.order;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.qualarel.smh.client.ClientApplication;
import com.qualarel.smh.client.R;
import com.qualarel.smh.client.base.DisplayUtils;
import com.qualarel.smh.client.http.api.ObserverCallback;
import com.qualarel.smh.client.http.api.ResultBean;
import com.qualarel.smh.client.http.api.ServiceFactory;
import com.qualarel.smh.client.function.mine.supplier.SupplierApi;
import com.qualarel.smh.client.views.BaseDialog;
import com.qualarel.smh.client.views.TipsToast;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import java.util.HashMap;

/**
 * 编辑订单价格的自定义对话框
 */
public class PriceEditDialog extends BaseDialog {

    /**
     * Kept for toasts and for the instanceof check that decides whether an OrderDetailsActivity is
     * told to reload after a successful edit.
     */
    private Context context;

    /**
     * Sent as the "id" request parameter; fixed for the lifetime of this dialog.
     */
    private String orderId;
    private View contentView;
    private EditText priceEdit;
    private TextView cancelButton;
    private TextView confirmButton;

    public PriceEditDialog(Context context, String orderId) {
        super(context);
        this.context = context;
        this.orderId = orderId;

        contentView = View.inflate(context, R.layout.edit_price_pop, null);
        priceEdit = (EditText) contentView.findViewById(R.id.edit);
        cancelButton = (TextView) contentView.findViewById(R.id.cancel);
        confirmButton = (TextView) contentView.findViewById(R.id.sure);

        // Uses the static screen size from DisplayUtils with integer division, e.g. a 1080x1920
        // screen gives a 720x640 content view.
        contentView.setLayoutParams(new LinearLayout.LayoutParams(DisplayUtils.screenWidth * 2 / 3, DisplayUtils.screenHeight / 3));

        setContentView(contentView);

        // Must run after the findViewById calls above, since the listeners attach to those views.
        bindListeners();
    }

    private void bindListeners() {
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimmed before the check, so input made only of spaces counts as empty and shows
                // the prompt instead of sending a request.
                String price = priceEdit.getText().toString().trim();
                if (TextUtils.isEmpty(price)) {
                    TipsToast.showTips(context, "请输入价格", Toast.LENGTH_SHORT);
                } else {
                    submitPrice();
                }
            }
        });
    }

    private void submitPrice() {
        HashMap<String, String> params = new HashMap<>();
        params.put("id", orderId);
        params.put("userid", ClientApplication.getInstance().loadLoginInfo().getUserId());
        // The price is read again from the field and trimmed the same way as in the confirm
        // listener's check.
        params.put("money", priceEdit.getText().toString().trim());

        // Network work runs on the IO scheduler and callbacks are delivered on the main thread, so
        // they may show toasts and dismiss the dialog directly.
        new ServiceFactory.ServiceBuilder().build(SupplierApi.class)
                .editSupplierPrice(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ObserverCallback<ResultBean>(context, false) {
                    @Override
                    public void onSuccess(ResultBean response) {
                        TipsToast.showTips(PriceEditDialog.this.context, "修改价格成功", Toast.LENGTH_SHORT);
                        // Only an OrderDetailsActivity host is refreshed; from any other context
                        // the toast is the only feedback.
                        if (PriceEditDialog.this.context instanceof OrderDetailsActivity) {
                            ((OrderDetailsActivity) PriceEditDialog.this.context).loadOrderDetail();
                        }
                    }

                    @Override
                    public void onFail(ResultBean response) {
                        // Shows the server's info text from the failed result.
                        TipsToast.showTips(PriceEditDialog.this.context, response.getInfo(), Toast.LENGTH_SHORT);
                    }

                    @Override
                    public void onFinish() {
                        // Dismissing here rather than in onSuccess or onFail means whatever
                        // ObserverCallback routes to onFinish ends the dialog.
                        PriceEditDialog.this.dismiss();
                    }
                });
    }

    @Override
    protected View getContentView() {
        // Gives BaseDialog the same view that was passed to setContentView in the constructor.
        return contentView;
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }
}
