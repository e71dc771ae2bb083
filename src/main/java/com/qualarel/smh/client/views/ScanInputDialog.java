/*
 * Dialog for entering a courier tracking number, by typing or by scanning, and choosing the
 * courier company before the pair goes back to the caller. A number entered by the keyboard Done
 * action, by the scanner, or by pressing confirm with nothing selected is sent to the supplier API
 * lookup, and the reply fills a checkable list through ExpressAdapter. Drawing the checked row
 * stores its company id in selectedValue and shows its name in typeText. Only once selectedValue
 * is set does confirm pass the number and id to the ResultCallback and close. setCallback must be
 * called first, since confirm does nothing without a callback.
 */
package com.qualarel.smh.client.views;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qualarel.smh.client.R;
import com.qualarel.smh.client.base.DisplayUtils;
import com.qualarel.smh.client.function.mine.bean.Company;
import com.qualarel.smh.client.function.mine.supplier.SupplierApi;
import com.qualarel.smh.client.http.api.ObserverCallback;
import com.qualarel.smh.client.http.api.ResultBean;
import com.qualarel.smh.client.http.api.ServiceFactory;
import com.qualarel.smh.client.utils.LogUtil;
import com.qualarel.smh.client.zbar.CaptureActivity;
import com.qualarel.smh.client.zbar.ScanManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 输入快递单号的dialog
 */
public class ScanInputDialog extends BaseDialog {

    private ResultCallback callback;
    View contentView;
    private Context context;
    private TextView titleText, typeText;
    private EditText inputText;
    private TextView scanButton;
    private TextView infoText, labelText;
    private MaxHeightListView listView;
    private Button cancelButton, sureButton;
    private RelativeLayout titleLayout;
    private LinearLayout bottomLayout;

    /**
     * Id of the company whose row was last drawn checked. It stays empty until a lookup result has
     * been rendered and is never cleared afterwards, so a later lookup keeps the previous id until
     * its own list is drawn.
     */
    private String selectedValue = "";


    @Override
    protected View getContentView() {
        return contentView;
    }

    public interface ResultCallback {
        public void onResult(String number, String code);
    }

    public ScanInputDialog(Context context) {
        super(context);
        init(context);
    }

    private void bindViews(View parent) {
        titleText = (TextView) parent.findViewById(R.id.tv_title_text);
        titleLayout = (RelativeLayout) parent.findViewById(R.id.rl_1);
        typeText = (TextView) parent.findViewById(R.id.tv_type);
        inputText = (EditText) parent.findViewById(R.id.et_input);
        labelText = (TextView) parent.findViewById(R.id.l);
        scanButton = (TextView) parent.findViewById(R.id.bt_scan);
        listView = (MaxHeightListView) parent.findViewById(R.id.lv_list);
        bottomLayout = (LinearLayout) parent.findViewById(R.id.ll_buttom);
        cancelButton = (Button) parent.findViewById(R.id.bt_cancel);
        sureButton = (Button) parent.findViewById(R.id.bt_sure);
        infoText = (TextView) parent.findViewById(R.id.tv_info);
    }

    private void init(final Context context) {
        this.context = context;
        contentView = View.inflate(context, R.layout.dialog_scan, null);
        setContentView(contentView);
        bindViews(contentView);
        // Sizes are applied only after bindViews has found every view they touch.
        applyTextSizes();
        bindListeners();
    }


    private void bindListeners() {

        sureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    // The first confirm with no company chosen triggers the lookup instead of
                    // returning. A second confirm after the list is drawn returns the preselected
                    // first entry unless another row was tapped.
                    if (TextUtils.isEmpty(selectedValue)) {
                        loadExpressCompanies(inputText.getText().toString());
                    } else {
                        callback.onResult(inputText.getText().toString(), selectedValue);
                        dismiss();
                    }
                }
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        inputText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the Done action starts a lookup and hides the keyboard; returning true for
                // every action consumes them all, so other editor actions do nothing.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    loadExpressCompanies(inputText.getText().toString());
                    InputMethodManager in = (InputMethodManager) context
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (in.isActive()) {
                        in.hideSoftInputFromWindow(inputText.getApplicationWindowToken(), 0);
                    }
                }
                return true;
            }
        });
        scanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The callback is registered on the shared ScanManager before the capture screen
                // starts, so the scanned text reaches this dialog, fills the field and is looked
                // up directly.
                ScanManager.getInstance().setScanCallback(new ScanManager.ScanCallback() {

                    @Override
                    public void onResult(String result) {
                        LogUtil.log("DialogForScan", "result" + result);
                        inputText.setText(result);
                        loadExpressCompanies(result);

                    }
                });
                context.startActivity(new Intent(context, CaptureActivity.class));


            }
        });


    }

    private void loadExpressCompanies(String inputNumber) {
        HashMap<String, String> params = new HashMap<>();
        // The typed or scanned number goes under the key nu unchanged, and it may be empty.
        params.put("nu", inputNumber);
        SupplierApi api = new ServiceFactory.ServiceBuilder().build(SupplierApi.class);
        api.autoExpress(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ObserverCallback<ResultBean>(context, false) {
                    @Override
                    public void onSuccess(ResultBean result) {
                        List<Company> companies = Company.parseList(result.getJsonStr());
                        Company company = new Company();
                        company.setCompanyName("其它");
                        company.setId("4");
                        // A fixed 其它 entry with id 4 is appended after the parsed companies, so it
                        // always ends the list and the list is never empty, which the checked[0]
                        // step in ExpressAdapter needs.
                        companies.add(company);
                        listView.setVisibility(View.VISIBLE);
                        infoText.setVisibility(View.GONE);
                        listView.setAdapter(new ExpressAdapter(context, companies));

                    }

                    @Override
                    public void onFail(ResultBean result) {
                        listView.setVisibility(View.VISIBLE);
                        infoText.setVisibility(View.VISIBLE);
                        // On failure the server's message is shown after an asterisk, and the list
                        // holds only the 其它 entry, which becomes the preselected choice.
                        infoText.setText("* " + result.getInfo());
                        List<Company> companies = new ArrayList<>();
                        Company company = new Company();
                        company.setCompanyName("其它");
                        company.setId("4");
                        companies.add(company);
                        listView.setAdapter(new ExpressAdapter(context, companies));
                    }
                });


    }

    public void setCallback(ResultCallback callback) {
        this.callback = callback;
    }


    private void applyTextSizes() {
        // Every size passes a fixed design value through DisplayUtils.scaleForScreen and is
        // applied in raw pixels, so the title, buttons and fields scale with the screen.
        titleText.getLayoutParams().height = DisplayUtils.scaleForScreen(88);
        titleLayout.getLayoutParams().height = DisplayUtils.scaleForScreen(88);
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtils.scaleForScreen(30));
        cancelButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtils.scaleForScreen(30));
        sureButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtils.scaleForScreen(30));
        inputText.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtils.scaleForScreen(30));
        scanButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtils.scaleForScreen(30));
        typeText.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtils.scaleForScreen(30));
        bottomLayout.getLayoutParams().height = DisplayUtils.scaleForScreen(88);
        listView.setListViewHeight(DisplayUtils.scaleForScreen(400));

    }

    /**
     * 快递公司列表数据适配器
     */
    class ExpressAdapter extends BaseAdapter {
        /**
         * One flag per item. selectItem keeps exactly one flag true, and the constructor starts
         * with the first item checked, so the list needs at least one entry.
         */
        boolean[] checked;
        LayoutInflater inflater;
        List<Company> items;

        public ExpressAdapter(Context context, List<Company> items) {
            inflater = LayoutInflater.from(context);
            this.items = items;
            checked = new boolean[items.size()];
            checked[0] = true;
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
        public View getView(final int position, View convertview, ViewGroup parent) {
            // A fresh row is inflated on every call; convertview is not reused.
            View express_item_id = inflater.inflate(R.layout.express_list_item, null);
            CheckBox cb = (CheckBox) express_item_id.findViewById(R.id.cb);
            cb.setText(items.get(position).getCompanyName());
            cb.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtils.scaleForScreen(28));
            cb.getLayoutParams().height = DisplayUtils.scaleForScreen(80);
            cb.setChecked(checked[position]);
            // Rendering, not tapping, records the selection: whenever the checked row is drawn,
            // its name and id are copied into the dialog.
            if (checked[position]) {
                typeText.setText(items.get(position).getCompanyName());
                selectedValue = items.get(position).getId();
            }
            express_item_id.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tap only moves the check flag. notifyDataSetChanged redraws the rows,
                    // and drawing the newly checked row updates selectedValue and typeText.
                    selectItem(position);
                    notifyDataSetChanged();
                }
            });
            return express_item_id;
        }

        public void selectItem(int position) {
            // Example with three items and position 2: the flags become false, false, true. A
            // position outside the range clears every flag.
            for (int i = 0; i < checked.length; i++) {
                if (position == i) {
                    checked[i] = true;
                } else {
                    checked[i] = false;
                }
            }
        }
    }


}
