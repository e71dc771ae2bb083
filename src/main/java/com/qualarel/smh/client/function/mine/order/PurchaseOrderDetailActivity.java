/*
 * Shows one purchase order fetched from the server and lets the buyer act on it. initView binds
 * the views, then initData reads the "id" extra, starts the detail request and registers with
 * PayActivity for payment callbacks. Each successful load runs showProducts, bindOrderInfo and
 * updateActionButtons in that order, and the order status and delivery flag decide which action
 * buttons appear. Cancelling, confirming receipt, deleting and finished payments store a keyword
 * in the operation field and then reload or exit. onBackPressed returns that keyword with the
 * order id, and onDestroy removes the PayActivity registration.
 */
package com.qualarel.smh.client.function.mine.order;

import android.app.Activity;
import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.qualarel.smh.client.ClientApplication;
import com.qualarel.smh.client.R;
import com.qualarel.smh.client.base.BaseActivity;
import com.qualarel.smh.client.function.index.GoodsDetailActivity;
import com.qualarel.smh.client.function.login.LoginUtils;
import com.qualarel.smh.client.function.mine.bean.OrderDetail;
import com.qualarel.smh.client.function.mine.supplier.SupplierApi;
import com.qualarel.smh.client.function.purchase.PayActivity;
import com.qualarel.smh.client.function.purchase.ToggleCallback;
import com.qualarel.smh.client.function.supplier.SupplierHomeActivity;
import com.qualarel.smh.client.http.api.ObserverCallback;
import com.qualarel.smh.client.http.api.ResultBean;
import com.qualarel.smh.client.http.api.ServiceFactory;
import com.qualarel.smh.client.imgloader.ImageLoader;
import com.qualarel.smh.client.utils.CallUtil;
import com.qualarel.smh.client.views.AccountRemindDialog;
import com.qualarel.smh.client.views.SafeClickListener;
import com.qualarel.smh.client.views.TipsToast;
import com.qualarel.smh.client.views.TitleBar;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Implements ToggleCallback so PayActivity can report a finished payment through onToggle. The
 * registration is made in initData and removed in onDestroy.
 */
public class PurchaseOrderDetailActivity extends BaseActivity implements ToggleCallback {

    /**
     * The phone-choice popup's row layouts and number texts are assigned only inside
     * showContactPopup and are replaced each time the popup is rebuilt.
     */
    private LinearLayout mobileLayout;
    private LinearLayout landlineLayout;
    private TextView stateText;
    private TextView orderTotalText;
    private TextView freightText;
    private TextView userNameText;
    private TextView phoneText;
    private TextView addressText;
    private TextView shopNameText;
    private TextView orderNumText;
    private TextView orderTimeText;
    private TextView deliveryTimeText;
    private TextView quantityText;
    private TextView freightSumText;
    private TextView creditText;
    private TextView totalText;
    private TextView creditMessageText;
    private LinearLayout shopLayout;
    private LinearLayout deliveryLayout;
    private LinearLayout contentLayout;
    private TextView relatedButton;
    private TextView progressButton;
    private TextView deleteButton;
    private TextView payButton;
    private TextView confirmReceptionButton;
    private TextView cancelButton;
    private View deliveryTimeView;
    private LinearLayout productLayout;
    private LinearLayout creditLayout;
    private View creditView;
    private LinearLayout messageLayout;
    private View mallDetailView;
    private TextView mobileText;
    private TextView landlineText;
    private List<OrderDetail.Product> productList;
    /**
     * Read from the "id" extra and sent with the detail, receipt, delete, logistics and pay
     * requests. It is also returned to the caller on exit.
     */
    private String orderId;
    /**
     * Non-null from the time showContactPopup builds the popup until its dismiss listener clears
     * it, so the field also works as an "is showing" flag.
     */
    private PopupWindow popupWindow;
    /**
     * Stays null until the first detail response has been parsed, which is why the shop, cancel
     * and contact click handlers check it first.
     */
    private OrderDetail orderInfo;
    /**
     * The keyword of the last completed action. A later action overwrites an earlier one, so only
     * the most recent one reaches the caller.
     */
    private String operation;
    private LinearLayout bottomLayout;

    @Override
    public void initView() {
        // The layout must be set before any findViewById call below, or every lookup returns null.
        setContentView(R.layout.purchase_order_detail_add);
        // The title-bar back arrow goes through onBackPressed, so it returns the same result
        // intent as the system back key.
        TitleBar.addTitle(this, getResources().getString(R.string.purchase_order_detail_title), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        mallDetailView = findViewById(R.id.oder_mall_detail);
        stateText = (TextView) findViewById(R.id.purchase_order_detail_state);
        orderTotalText = (TextView) findViewById(R.id.purchase_order_detail_order_total);
        freightText = (TextView) findViewById(R.id.purchase_order_detail_order_freight);
        userNameText = (TextView) findViewById(R.id.purchase_order_detail_user_name);
        phoneText = (TextView) findViewById(R.id.purchase_order_detail_mobile);
        addressText = (TextView) findViewById(R.id.purchase_order_detail_address);
        shopNameText = (TextView) findViewById(R.id.detail_shop_name);
        orderNumText = (TextView) findViewById(R.id.purchase_order_detail_order_num);
        orderTimeText = (TextView) findViewById(R.id.purchase_order_detai_time);
        deliveryTimeText = (TextView) findViewById(R.id.purchase_order_detail_delivery_time);
        quantityText = (TextView) findViewById(R.id.purchase_order_detail_number);
        freightSumText = (TextView) findViewById(R.id.purchase_order_detail_freight);
        creditText = (TextView) findViewById(R.id.purchase_order_detail_credit);
        totalText = (TextView) findViewById(R.id.purchase_order_detail_total);
        creditMessageText = (TextView) findViewById(R.id.purchase_order_credit_message);
        shopLayout = (LinearLayout) findViewById(R.id.order_dianpu_ll);
        deliveryLayout = (LinearLayout) findViewById(R.id.purchase_order_detail_delivery_ll);
        contentLayout = (LinearLayout) findViewById(R.id.purchase_order_detail_linearlayout);
        relatedButton = (TextView) findViewById(R.id.purchase_order_interrelation);
        progressButton = (TextView) findViewById(R.id.purchase_order_progress);
        deleteButton = (TextView) findViewById(R.id.purchase_order_delete);
        payButton = (TextView) findViewById(R.id.purchase_order_pay);
        cancelButton = (TextView) findViewById(R.id.purchase_order_cancel);
        bottomLayout = (LinearLayout) findViewById(R.id.ll_bottom);
        confirmReceptionButton = (TextView) findViewById(R.id.purchase_order_confim_reception);
        deliveryTimeView = findViewById(R.id.delivery_time_view);
        productLayout = (LinearLayout) findViewById(R.id.purchase_order_product_ll);
        creditLayout = (LinearLayout) findViewById(R.id.purchase_order_detail_credit_ll);
        creditView = findViewById(R.id.credit_view);
        messageLayout = (LinearLayout) findViewById(R.id.message_ll);
    }

    @Override
    public void initData() {
        // The content stays hidden until the detail request's onStart callback makes it visible.
        contentLayout.setVisibility(View.GONE);
        productList = new ArrayList<>();
        // getStringExtra returns null when the launching intent has no "id" extra, and that value
        // then goes into every request map.
        orderId = getIntent().getStringExtra("id");
        // The first load starts before the payment callback is registered. Both happen once per
        // activity instance.
        loadOrderDetail();
        PayActivity.registerCallback(this);
    }

    private void loadOrderDetail(){
        // "0" is sent as the user id when nobody is logged in, so the detail can be requested
        // without a session.
        String userId = "0";
        if (LoginUtils.isLoggedIn()) {
            userId = ClientApplication.getInstance().loadLoginInfo().getUserId();
        }
        HashMap<String,String> map = new HashMap<>();
        map.put("userid",userId);
        map.put("id", orderId);
        map.put("type","0");
        // The request runs on the IO scheduler and the callbacks run on the main thread, so
        // onSuccess can touch views directly. This is the only request here that builds
        // ObserverCallback with true as its second argument.
        new ServiceFactory.ServiceBuilder().build(SupplierApi.class)
                .getOrderDetail(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ObserverCallback<ResultBean>(this, true) {
                    @Override
                    public void onSuccess(ResultBean resultBean) {
                        // The whole screen is rebuilt from the parsed object on every load,
                        // including reloads after pay, receipt and cancel, so views never mix data
                        // from an older response.
                        orderInfo = OrderDetail.parseDetail(resultBean.getJsonStr());
                        // Products are rendered first, then the text fields, then the buttons. The
                        // three steps depend only on orderInfo, not on each other.
                        showProducts(orderInfo.getItems());
                        bindOrderInfo(orderInfo);
                        updateActionButtons(orderInfo);
                    }

                    @Override
                    public void onFail(ResultBean resultBean) {
                        // The server's message is shown as a toast. orderInfo keeps its previous
                        // value, so a failed reload leaves the last good data on screen.
                        TipsToast.showTips(PurchaseOrderDetailActivity.this,resultBean.getInfo(), Toast.LENGTH_SHORT);
                    }

                    @Override
                    public void onStart() {
                        // This is the only place that reveals contentLayout after initData hides
                        // it.
                        contentLayout.setVisibility(View.VISIBLE);
                    }
                });
    }

    @Override
    public void initListener() {
        shopLayout.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                // Taps before the detail has loaded do nothing because the supplier id comes from
                // orderInfo.
                if (null!=orderInfo){
                    SupplierHomeActivity.start(PurchaseOrderDetailActivity.this,orderInfo.getSupplierId());
                }
            }
        });

        cancelButton.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                if (null!=orderInfo){
                    // cancelOrder asks for confirmation before it sends anything.
                    cancelOrder(orderInfo);
                }
            }
        });

        progressButton.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                // Uses orderId rather than orderInfo, so this works even before the detail has
                // loaded.
                MyLogistics.start(PurchaseOrderDetailActivity.this, orderId,"0");
            }
        });

        payButton.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                // The payment outcome comes back through onToggle, not through an activity result.
                PayActivity.launch(PurchaseOrderDetailActivity.this,"1",orderId,"0",true);
            }
        });

        confirmReceptionButton.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                // Receipt is confirmed only from the dialog's confirm button. Its cancel callback
                // is empty, so dismissing changes nothing.
                AccountRemindDialog accountRemindDialog = new AccountRemindDialog(PurchaseOrderDetailActivity.this,getResources().getString(R.string.serve_detail_shouhuo_content),
                        getResources().getString(R.string.cancel), getResources().getString(R.string.dialog_ok), new AccountRemindDialog.RemindListener() {
                    @Override
                    public void onCancel() {
                    }

                    @Override
                    public void onConfirm() {
                        confirmReceipt();//确认收货
                    }
                });
                accountRemindDialog.show();
            }
        });

        relatedButton.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                if (null != orderInfo){
                    // Enters this branch when at least one number is missing. It dials whichever
                    // number exists, or shows a toast saying there is no contact number. Example:
                    // empty landline and non-empty mobile dials the mobile directly. The popup is
                    // used only when both numbers are present.
                    if (TextUtils.isEmpty(orderInfo.getSupplierTel()) || TextUtils.isEmpty(orderInfo.getSupplierMobile())){
                        if (!TextUtils.isEmpty(orderInfo.getSupplierTel())){
                            CallUtil.call(PurchaseOrderDetailActivity.this, orderInfo.getSupplierTel());
                        }else if (!TextUtils.isEmpty(orderInfo.getSupplierMobile())){
                            CallUtil.call(PurchaseOrderDetailActivity.this, orderInfo.getSupplierMobile());
                        }else {
                            TipsToast.showTips(PurchaseOrderDetailActivity.this,"暂无联系电话",Toast.LENGTH_SHORT);
                        }
                    }else {
                        // If a popup already exists, showContactPopup dismisses it, and its
                        // listener sets popupWindow to null. The check below then skips showing,
                        // so a second tap closes the popup instead of opening another.
                        showContactPopup(orderInfo);
                        if (null!=popupWindow){
                            popupWindow.showAtLocation(v, Gravity.CENTER,0,0);
                        }
                    }
                }
            }
        });

        deleteButton.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                // Deleting also waits for confirmation. Only onConfirm calls deleteOrder.
                AccountRemindDialog accountRemindDialog = new AccountRemindDialog(PurchaseOrderDetailActivity.this, getResources().getString(R.string.serve_detail_delete_or_not),
                        getResources().getString(R.string.serve_detail_canle), "确认", new AccountRemindDialog.RemindListener() {
                    @Override
                    public void onCancel() {
                    }

                    @Override
                    public void onConfirm() {
                        deleteOrder();
                    }
                });
                accountRemindDialog.show();
            }
        });

    }

    @Override
    public void onToggle(boolean pay) {
        // Only a true toggle reloads the order and records "pay_finish". A false toggle is
        // ignored.
        if (pay){
            loadOrderDetail();
            operation = "pay_finish";
        }
    }

    /**
     * Works as a toggle. An existing popup is dismissed, and otherwise a new one is built from the
     * given detail. The numbers shown and dialled are the ones captured at build time.
     */
    public void showContactPopup(final OrderDetail orderdetail) {
        if (null != popupWindow) {
            popupWindow.dismiss();
        } else {
            View contentView = View.inflate(this, R.layout.dialog_purchase_choose_type, null);
            popupWindow = new PopupWindow(contentView,
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Outside-touchable and focusable let a tap outside the popup or the back key dismiss
            // it, which runs the dismiss listener below.
            popupWindow.setOutsideTouchable(true);
            popupWindow.setFocusable(true);
                // Dims the whole activity window to half opacity while the popup is up. The
                // dismiss listener restores full opacity.
                setWindowAlpha(0.5f);
            popupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.purchase_pop_bg));
            popupWindow.setAnimationStyle(R.style.share_animation);
            landlineText = (TextView) contentView.findViewById(R.id.dialog_purchase_landline);
            mobileText = (TextView) contentView.findViewById(R.id.dialog_purchase_mobile);

            landlineText.setText(orderdetail.getSupplierTel());
            mobileText.setText(orderdetail.getSupplierMobile());
            landlineLayout = (LinearLayout) contentView.findViewById(R.id.dialog_purchase_landline_ll);
            mobileLayout = (LinearLayout) contentView.findViewById(R.id.dialog_purchase_mobile_ll);

            landlineLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dials the landline, then dismisses the popup, which also restores the window
                    // alpha and clears popupWindow.
                    CallUtil.call(PurchaseOrderDetailActivity.this, orderdetail.getSupplierTel());
                        popupWindow.dismiss();
                }
            });
            mobileLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Same as the landline row, but dials the supplier's mobile number.
                    CallUtil.call(PurchaseOrderDetailActivity.this, orderdetail.getSupplierMobile());
                        popupWindow.dismiss();
                }
            });
            popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    // Restores full window opacity after the popup closes, however it was closed.
                    setWindowAlpha(1.0f); //0.0-1.0
                    // Clearing the field lets the next showContactPopup call build a fresh popup
                    // with current numbers.
                    popupWindow = null;
                }
            });
        }
    }

    /**
     * Every exit, including the title bar back arrow, returns RESULT_OK with the order id and the
     * last operation ("pay_finish", "receipt", "delete" or "cancel"). Operation is null when none
     * of these happened.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        intent.putExtra("id",orderId);
        intent.putExtra("operation",operation);
        // setResult must come before finish for the caller to receive the id and operation.
        setResult(Activity.RESULT_OK,intent);
        finish();
    }

    /**
     * Reads the user id from the stored login info without the logged-in check that
     * loadOrderDetail makes.
     */
    public void confirmReceipt() {

        HashMap<String,String> map = new HashMap<>();
        map.put("userid",ClientApplication.getInstance().loadLoginInfo().getUserId());
        map.put("id", orderId);
        new ServiceFactory.ServiceBuilder().build(SupplierApi.class)
                .confirmReceiveGoods(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ObserverCallback<ResultBean>(PurchaseOrderDetailActivity.this, false) {

                    @Override
                    public void onSuccess(ResultBean resultBean) {
                        // The keyword is recorded before the reload, so even if the reload fails
                        // the caller still learns about the receipt.
                        operation = "receipt";
                        loadOrderDetail();
                    }

                    @Override
                    public void onFail(ResultBean resultBean) {
                        TipsToast.showTips(PurchaseOrderDetailActivity.this,resultBean.getInfo(), Toast.LENGTH_SHORT);
                    }

                });
    }

    /**
     * Sends the id from the loaded detail rather than orderId. It is reached only from the cancel
     * button, after orderInfo has been checked for null.
     */
    private void cancelOrder(final OrderDetail info) {
        // Nothing is sent unless the user confirms in this dialog.
        AccountRemindDialog accountRemindDialog = new AccountRemindDialog(this, "是否取消订单",
                "点错了", "取消", new AccountRemindDialog.RemindListener() {
            @Override
            public void onCancel() {
            }
            @Override
            public void onConfirm() {
                HashMap<String,String> map = new HashMap<>();
                map.put("userid",ClientApplication.getInstance().loadLoginInfo().getUserId());
                map.put("id", info.getId());
                new ServiceFactory.ServiceBuilder().build(SupplierApi.class)
                        .cancelOrderByBuyer(map)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new ObserverCallback<ResultBean>(PurchaseOrderDetailActivity.this, false) {

                            @Override
                            public void onSuccess(ResultBean resultBean) {
                                // On success the order is reloaded in place, and the result
                                // reports the cancel so the list drops the order.
                                operation = "cancel";
                                TipsToast.showTips(PurchaseOrderDetailActivity.this,"取消成功",Toast.LENGTH_SHORT);
                                loadOrderDetail();
                            }

                            @Override
                            public void onFail(ResultBean resultBean) {
                                TipsToast.showTips(PurchaseOrderDetailActivity.this,resultBean.getInfo(), Toast.LENGTH_SHORT);
                            }

                        });
            }
        });
        accountRemindDialog.show();
    }

    /**
     * A successful delete leaves the screen instead of reloading, because there is no order left
     * to show.
     */
    public void deleteOrder() {

        HashMap<String,String> map = new HashMap<>();
        map.put("userid",ClientApplication.getInstance().loadLoginInfo().getUserId());
        map.put("id", orderId);
        new ServiceFactory.ServiceBuilder().build(SupplierApi.class)
                .deleteOrder(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ObserverCallback<ResultBean>(PurchaseOrderDetailActivity.this, false) {

                    @Override
                    public void onSuccess(ResultBean resultBean) {
                        // Set before onBackPressed so the result intent carries "delete".
                        operation = "delete";
                        TipsToast.showTips(PurchaseOrderDetailActivity.this,"删除成功",Toast.LENGTH_SHORT);
                        onBackPressed();
                    }

                    @Override
                    public void onFail(ResultBean resultBean) {
                        TipsToast.showTips(PurchaseOrderDetailActivity.this,resultBean.getInfo(), Toast.LENGTH_SHORT);
                    }

                });
    }

    /**
     * Fills the text fields from resource format strings. The purchase_order_detail_mon template
     * is reused for freight, total and credit, so all three look the same.
     */
    private void bindOrderInfo(OrderDetail info){
        String orderTotal = getResources().getString(R.string.purchase_order_detail_order_total);
        String freight = getResources().getString(R.string.purchase_order_detail_order_freight);
        String freightSum = getResources().getString(R.string.purchase_order_detail_mon);
        String number = getResources().getString(R.string.purchase_order_detail_num);
        userNameText.setText(info.getNickname());
        shopNameText.setText(info.getSupplierName());
        phoneText.setText(info.getUserMobile());
        orderNumText.setText(info.getOrderNo());
        orderTimeText.setText(info.getCreateTime());
        // Each template gets one argument, so the resource strings must have a matching
        // placeholder for String.format.
        quantityText.setText(String.format(number,info.getCount()));
        orderTotalText.setText(String.format(orderTotal, info.getOrderTotal()));
        freightText.setText(String.format(freight, info.getFreight()));
        freightSumText.setText(String.format(freightSum, info.getFreight()));
        totalText.setText(String.format(freightSum, info.getOrderTotal()));
        // An empty credit value leaves the credit row's visibility as it was. "0.00" or "0" hides
        // the row and its divider, and any other value such as "12.50" shows it with the formatted
        // amount.
        if (!TextUtils.isEmpty(info.getCreditAccount())){
            if ("0.00".equals(info.getCreditAccount()) || "0".equals(info.getCreditAccount())){
                creditLayout.setVisibility(View.GONE);
                creditView.setVisibility(View.GONE);
            } else {
                creditLayout.setVisibility(View.VISIBLE);
                creditView.setVisibility(View.VISIBLE);
                creditText.setText(String.format(freightSum, info.getCreditAccount()));
            }
        }
        // The buyer's message row appears only when a postscript exists, so reloads also hide a
        // row that an earlier response showed.
        if (!TextUtils.isEmpty(info.getPostscript())){
            messageLayout.setVisibility(View.VISIBLE);
            creditMessageText.setText(info.getPostscript());
        } else {
            messageLayout.setVisibility(View.GONE);
        }
        // The leading empty string makes every + a string concatenation. Province, city, area and
        // address are joined with no separator.
        addressText.setText(""+info.getProvince()+info.getCity()+info.getArea()+info.getAddress());
    }

    /**
     * The parameter shadows the productList field, so rows are built only from the list passed in.
     * Clearing productLayout first stops reloads from appending duplicate rows.
     */
    private void showProducts(final List<OrderDetail.Product> productList) {
        productLayout.removeAllViews();
        for (int i = 0;i < productList.size();i++){
            // Each row is inflated without a parent, then added to productLayout below.
            final View view = LayoutInflater.from(this).inflate(R.layout.activity_purchase_order_product_item, null);
            ImageView productImg = (ImageView) view.findViewById(R.id.order_common_im);
            TextView productName = (TextView) view.findViewById(R.id.order_common_title);
            TextView productSize = (TextView) view.findViewById(R.id.order_common_shelf);
            TextView productPrice = (TextView) view.findViewById(R.id.order_common_price);
            TextView productSpec = (TextView) view.findViewById(R.id.order_common_type);
            TextView productNum = (TextView) view.findViewById(R.id.order_common_num);
            LinearLayout order_common_ll = (LinearLayout) view.findViewById(R.id.order_common_ll);
            productName.setText(productList.get(i).getName());
            productSpec.setText(productList.get(i).getSpecifications());
            productNum.setText("x" + productList.get(i).getNums());
            // Each product image is requested at a resized 160 by 160.
            ImageLoader.loadResized(this,productList.get(i).getImg(),productImg,160,160);
            if (!TextUtils.isEmpty(productList.get(i).getPrice())){
                // Locale.US fixes '.' as the decimal separator so indexOf(".") below finds it, and
                // the "0.00" pattern always gives two decimals.
                DecimalFormat df = new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.US));
                String data = df.format(new BigDecimal(productList.get(i).getPrice()));
                String money = "￥" + data;
                SpannableString ss = new SpannableString(money);
                // Example: price "12.5" formats to "12.50" and becomes "￥12.50", with the point at
                // index 3. The currency sign (0 to 1) is 10dip, "12" (1 to 3) is 12dip and "50" (4
                // to 6) is 10dip. The point itself gets no span and keeps the view's own size.
                int decimal = money.indexOf(".");
                AbsoluteSizeSpan ssp1 = new AbsoluteSizeSpan(10, true);
                AbsoluteSizeSpan ssp2 = new AbsoluteSizeSpan(12, true);
                AbsoluteSizeSpan ssp3 = new AbsoluteSizeSpan(10, true);
                ss.setSpan(ssp1, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);//the Integer value indicates the font-size in dip.
                ss.setSpan(ssp2, 1, decimal, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                ss.setSpan(ssp3, decimal + 1, ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                productPrice.setText(ss);
            }
            // Status "0" shows the row's shelf text and "1" hides it. Any other status leaves the
            // layout's default visibility.
            if ("0".equals(productList.get(i).getStatus())){
                productSize.setVisibility(View.VISIBLE);
            }else if ("1".equals(productList.get(i).getStatus())){
                productSize.setVisibility(View.GONE);
            }
            productLayout.addView(view);
            // A final copy of the loop index is needed for the anonymous listener, which reads it
            // later when the row is tapped.
            final int index = i;
            order_common_ll.setOnClickListener(new SafeClickListener() {
                @Override
                public void onSafeClick(View v) {
                    // Opens the product page for the tapped row's product id. The two "1"
                    // arguments are passed as they stand.
                    GoodsDetailActivity.start(PurchaseOrderDetailActivity.this, productList.get(index).getProductId(),"1","1");
                }
            });
        }
    }

    /**
     * Does nothing if the order status is empty. Otherwise it hides every action button, sets the
     * status text and then reveals buttons by delivery flag and status. getOrderStatus,
     * getIsDelivery and, in one branch, getAid must be integer strings because each is passed to
     * Integer.parseInt.
     */
    private void updateActionButtons(OrderDetail data) {
        if (!TextUtils.isEmpty(data.getOrderStatus())) {
            relatedButton.setVisibility(View.GONE);
            progressButton.setVisibility(View.GONE);
            deleteButton.setVisibility(View.GONE);
            payButton.setVisibility(View.GONE);
            confirmReceptionButton.setVisibility(View.GONE);
            deliveryLayout.setVisibility(View.GONE);
            deliveryTimeView.setVisibility(View.GONE);
            // Status values 0 to 4 get their own text, and any other number falls to the default
            // text.
            switch (Integer.parseInt(data.getOrderStatus())) {//	订单状态:0 待付款,1 待发货,2 待收货, 3 已完成,4 已关闭
                case 0:
                    stateText.setText(getResources().getString(R.string.purchase_order_list_wait_payment));
                    break;
                case 1:
                    stateText.setText(getResources().getString(R.string.purchase_order_list_wait_delivery));
                    break;
                case 2:
                    stateText.setText(getResources().getString(R.string.purchase_order_list_wait_receive));
                    break;
                case 3:
                    stateText.setText(getResources().getString(R.string.purchase_order_list_wait_completed));
                    break;
                case 4:
                    stateText.setText("已关闭");
                    break;
                default:
                    stateText.setText("已收货");
                    break;
            }
            // The buttons are chosen only when isDelivery is also present. cancelButton is hidden
            // only here, so without isDelivery it keeps its previous visibility.
            if (!TextUtils.isEmpty(data.getOrderStatus()) && !TextUtils.isEmpty(data.getIsDelivery())){
                bottomLayout.setVisibility(View.VISIBLE);
                relatedButton.setVisibility(View.GONE);
                progressButton.setVisibility(View.GONE);
                deleteButton.setVisibility(View.GONE);
                payButton.setVisibility(View.GONE);
                confirmReceptionButton.setVisibility(View.GONE);
                cancelButton.setVisibility(View.GONE);
                // isDelivery 0 and 1 have separate tables. Any other value leaves every button
                // hidden with the bottom bar visible.
                switch (Integer.parseInt(data.getIsDelivery())) {
                    case 0:
                        // In this table every listed status shows the contact button. Example:
                        // status 2 adds logistics and confirm-receipt, and status 4 adds delete
                        // instead of logistics.
                        switch (Integer.parseInt(data.getOrderStatus())) {
                            case 0:
                                relatedButton.setVisibility(View.VISIBLE);
                                payButton.setVisibility(View.VISIBLE);
                                break;
                            case 1:
                                relatedButton.setVisibility(View.VISIBLE);
                                progressButton.setVisibility(View.VISIBLE);
                                break;
                            case 2:
                                relatedButton.setVisibility(View.VISIBLE);
                                progressButton.setVisibility(View.VISIBLE);
                                confirmReceptionButton.setVisibility(View.VISIBLE);
                                break;
                            case 3:
                                relatedButton.setVisibility(View.VISIBLE);
                                progressButton.setVisibility(View.VISIBLE);
                                break;
                            case 4:
                                relatedButton.setVisibility(View.VISIBLE);
                                deleteButton.setVisibility(View.VISIBLE);
                                break;
                            case 5:
                                relatedButton.setVisibility(View.VISIBLE);
                                progressButton.setVisibility(View.VISIBLE);
                                break;
                        }
                        break;
                    case 1:
                        switch (Integer.parseInt(data.getOrderStatus())) {
                            case 0:
                                // For isDelivery 1 with status 0, aid 0 shows only the cancel
                                // button. Any other aid value shows the logistics button instead.
                                switch (Integer.parseInt(data.getAid())){
                                    case 0:
                                        cancelButton.setVisibility(View.VISIBLE);
                                    break;
                                    default:
                                        progressButton.setVisibility(View.VISIBLE);
                                        break;
                                }
                                break;
                            case 1:
                                // Statuses 1 and 2 hide the whole bottom bar, so no action is
                                // offered at those stages.
                                bottomLayout.setVisibility(View.GONE);
                                break;
                            case 2:
                                bottomLayout.setVisibility(View.GONE);
                                break;
                            case 3:
                                progressButton.setVisibility(View.VISIBLE);
                                break;
                            case 4:
                                deleteButton.setVisibility(View.VISIBLE);
                                break;
                            case 5:
                                progressButton.setVisibility(View.VISIBLE);
                                break;
                        }
                        break;
                }
            }
            // Runs after the button logic. A non-empty send time shows the delivery row and its
            // divider, undoing the reset made at the top of this method.
            if (!TextUtils.isEmpty(data.getSendTime())){
                deliveryLayout.setVisibility(View.VISIBLE);
                deliveryTimeView.setVisibility(View.VISIBLE);
                deliveryTimeText.setText(data.getSendTime());
            }else {
                deliveryLayout.setVisibility(View.GONE);
                deliveryTimeView.setVisibility(View.GONE);
            }

        }

    }

    /**
     * 设置屏幕透明度
     *
     * @param bgAlpha 0.0-1.0
     */
    private void setWindowAlpha(float bgAlpha) {
        // Changes the alpha in the activity window's own attributes and applies them again, which
        // dims or restores the whole screen behind the popup.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = bgAlpha;
        getWindow().setAttributes(lp);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing the registration stops PayActivity from calling onToggle, and so starting
        // reloads, on a destroyed activity.
        PayActivity.unregisterCallback(this);
    }

}
