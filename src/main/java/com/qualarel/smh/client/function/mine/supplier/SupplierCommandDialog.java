/*
 * A popup lists PaymentInfo entries through SupplierCommandAdapter and, on confirm, passes the
 * adapter's selected name and code to a CommandSelectListener. The constructor inflates the layout
 * and runs findViews, initData and bindListeners in that order, because the adapter and click
 * handlers need the views found first. The close icon only dismisses and reports nothing.
 */
package com.qualarel.smh.client.function.mine.supplier;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.qualarel.smh.client.R;
import com.qualarel.smh.client.function.mine.adapter.SupplierCommandAdapter;
import com.qualarel.smh.client.function.mine.bean.PaymentInfo;
import com.qualarel.smh.client.http.api.ServiceFactory;
import com.qualarel.smh.client.views.SafeClickListener;
import com.qualarel.smh.client.views.ViewUtil;

import java.util.List;

public class SupplierCommandDialog extends ViewUtil.BasePopupWindow{

    private Context context;
    private List<PaymentInfo> commandTypes;
    private View rootView;

    private ImageView closeButton;
    private TextView sureButton;
    private ListView commandListView;
    private SupplierCommandAdapter commandAdapter;

    private SupplierApi api;

    public SupplierCommandDialog(Context context, List<PaymentInfo> commandTypes) {
        super(context);
        this.context = context;
        this.commandTypes = commandTypes;
        initView();
    }

    private void initView() {
        rootView = View.inflate(context, R.layout.popup_window_supplier_command_type, null);
        setContentView(rootView);
        findViews();
        initData();
        bindListeners();
    }

    private void findViews() {
        closeButton = (ImageView) rootView.findViewById(R.id.closePop);
        sureButton = (TextView) rootView.findViewById(R.id.sure);
        commandListView = (ListView) rootView.findViewById(R.id.supplier_command_listView);
    }

    /**
     * The constructor's list goes straight to the adapter, and the current selection lives in the
     * adapter, which the confirm handler reads back.
     */
    private void initData() {
        api = ServiceFactory.createService(SupplierApi.class);
        commandAdapter = new SupplierCommandAdapter(context, commandTypes);
        commandListView.setAdapter(commandAdapter);
    }

    private void bindListeners() {
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        sureButton.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                // setListener must be called before confirm can be tapped, because the listener is
                // invoked here without a null check; the popup is dismissed before it is notified.
                dismiss();
                listener.onCommandSelected(commandAdapter.getSelectedName(),commandAdapter.getSelectedCode());
            }
        });
    }

    public CommandSelectListener listener;
    public interface CommandSelectListener{
        void onCommandSelected(String name,String code);
    }

    public void setListener(CommandSelectListener listener) {
        this.listener = listener;
    }

    /**
     * Shows the popup relative to the given anchor view through BasePopupWindow.showAt.
     */
    public void show(View anchor) {
        super.showAt(anchor);
    }
}
