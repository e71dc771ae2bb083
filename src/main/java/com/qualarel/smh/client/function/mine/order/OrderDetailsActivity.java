/*
 * Shows one order fetched from the server by its id, with a row per product, buyer, address and
 * amount details, and a footer of action buttons chosen from the order's delivery mode, status,
 * pay state and process state. initView binds the views, initData reads the user id and order id,
 * registers for pushed messages and calls loadOrderDetail, and each successful load replaces
 * orderDetail and redraws products, info and actions in that order. Each action posts a request
 * and, on success, records an operation name, sets changed and reloads. When changed is set, back
 * navigation returns RESULT_OK with the order id, delivery flag and operation to the caller that
 * used start.
 */
package com.qualarel.smh.client.function.mine.order;

import android.app.Activity;
import android.content.Intent;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.qualarel.smh.client.ClientApplication;
import com.qualarel.smh.client.R;
import com.qualarel.smh.client.base.BaseActivity;
import com.qualarel.smh.client.function.index.GoodsDetailActivity;
import com.qualarel.smh.client.function.login.LoginUtils;
import com.qualarel.smh.client.function.mine.bean.OrderDetail;
import com.qualarel.smh.client.function.mine.supplier.SupplierApi;
import com.qualarel.smh.client.http.api.ResultBean;
import com.qualarel.smh.client.http.api.ServiceFactory;
import com.qualarel.smh.client.http.api.ObserverCallback;
import com.qualarel.smh.client.imgloader.ImageLoader;
import com.qualarel.smh.client.views.AccountRemindDialog;
import com.qualarel.smh.client.views.ScanInputDialog;
import com.qualarel.smh.client.views.SafeClickListener;
import com.qualarel.smh.client.views.TipsToast;
import com.qualarel.smh.client.views.TitleBar;
import com.qualarel.smh.client.xmpp.beans.Msg;
import com.qualarel.smh.client.xmpp.beans.SystemMsgBean;
import com.qualarel.smh.client.xmpp.manager.MessageDispatcher;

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
 * Implements MessageListener so initData can register it with MessageDispatcher; onDestroy removes
 * it again.
 */
public class OrderDetailsActivity extends BaseActivity implements MessageDispatcher.MessageListener {

    private TextView stateText; //订单状态
    private TextView orderTotalText;
    private TextView orderFreightText;
    private TextView userNameText;
    private TextView mobileText;
    private TextView addressText; //地址信息
    private TextView shopNameText;
    private TextView orderNumText;
    private TextView orderTimeText;
    private TextView deliveryTimeText;
    private TextView goodsNumText;
    private TextView freightText;
    private TextView creditText;
    private TextView totalText;
    private TextView messageText; //买家留言
    private LinearLayout shopLayout;
    private LinearLayout productLayout; //商品列表父布局
    private LinearLayout deliveryLayout;
    private LinearLayout creditLayout;
    private LinearLayout contentLayout;
    private View deliveryDivider, creditDivider, mallDetailView;
    private LinearLayout messageLayout;

    private TextView logisticsButton;
    private TextView outGoodsButton;
    private TextView confirmButton;
    private TextView readyGoodsButton;
    private TextView modifyPriceButton;
    private TextView getMoneyButton;
    private RelativeLayout footLayout;
    private List<OrderDetail.Product> productList;
    /**
     * Null until the first successful load; every button handler checks it, so taps before the
     * data arrives do nothing.
     */
    private OrderDetail orderDetail;
    private String orderId;
    /**
     * Name of the last successful action ("send", "ready", "confirmpay" or "confirmorder"),
     * returned to the caller; stays null if no action succeeded.
     */
    private String operation;
    private ScanInputDialog scanDialog;
    /**
     * Set to true only in the success callbacks of the actions; onBackPressed reads it to decide
     * whether to return a result.
     */
    private boolean changed = false; //订单信息是否发生变化
    /**
     * Stays "0" when no user is logged in; it is sent as the userid parameter in every request
     * except the outbound one.
     */
    private String userId = "0";
    /**
     * Copied from each loaded detail so the result intent carries the latest delivery flag.
     */
    private String isDelivery;

    @Override
    public void initView() {

        setContentView(R.layout.activity_order_details);
        // The back arrow goes through onBackPressed rather than finish, so a changed order still
        // returns its result.
        TitleBar.addTitle(this, "订单详情", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        }, R.drawable.selector_bt_more, new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        mallDetailView = findViewById(R.id.oder_mall_detail);
        stateText = (TextView) findViewById(R.id.purchase_order_detail_state);
        orderTotalText = (TextView) findViewById(R.id.purchase_order_detail_order_total);
        orderFreightText = (TextView) findViewById(R.id.purchase_order_detail_order_freight);
        userNameText = (TextView) findViewById(R.id.purchase_order_detail_user_name);
        mobileText = (TextView) findViewById(R.id.purchase_order_detail_mobile);
        addressText = (TextView) findViewById(R.id.purchase_order_detail_address);
        shopNameText = (TextView) findViewById(R.id.detail_shop_name);
        orderNumText = (TextView) findViewById(R.id.purchase_order_detail_order_num);
        orderTimeText = (TextView) findViewById(R.id.purchase_order_detai_time);
        deliveryTimeText = (TextView) findViewById(R.id.purchase_order_detail_delivery_time);
        goodsNumText = (TextView) findViewById(R.id.purchase_order_detail_number);
        freightText = (TextView) findViewById(R.id.purchase_order_detail_freight);
        creditText = (TextView) findViewById(R.id.purchase_order_detail_credit);
        totalText = (TextView) findViewById(R.id.purchase_order_detail_total);
        messageText = (TextView) findViewById(R.id.purchase_order_credit_message);
        shopLayout = (LinearLayout) findViewById(R.id.order_dianpu_ll);
        deliveryLayout = (LinearLayout) findViewById(R.id.purchase_order_detail_delivery_ll);
        contentLayout = (LinearLayout) findViewById(R.id.purchase_order_detail_linearlayout);
        logisticsButton = (TextView) findViewById(R.id.logistics);
        outGoodsButton = (TextView) findViewById(R.id.out_goods);
        confirmButton = (TextView) findViewById(R.id.confirm);
        readyGoodsButton = (TextView) findViewById(R.id.ready_goods);
        modifyPriceButton = (TextView) findViewById(R.id.modify_price);
        deliveryDivider = findViewById(R.id.delivery_time_view);
        productLayout = (LinearLayout) findViewById(R.id.purchase_order_product_ll);
        creditLayout = (LinearLayout) findViewById(R.id.purchase_order_detail_credit_ll);
        creditDivider = findViewById(R.id.credit_view);
        messageLayout = (LinearLayout) findViewById(R.id.message_ll);
        getMoneyButton = (TextView) findViewById(R.id.get_money);
        footLayout = (RelativeLayout) findViewById(R.id.shop_order_foot_ry);
    }

    @Override
    public void onBackPressed() {
        // After a successful action the caller gets RESULT_OK with id, is_delivery and operation,
        // e.g. operation "ready" after preparing goods. Otherwise the default back handling runs
        // and no result data is set.
        if (changed) {
            Intent intent = new Intent();
            intent.putExtra("id", orderId);
            intent.putExtra("is_delivery", isDelivery);
            intent.putExtra("operation", operation);
            setResult(RESULT_OK, intent);
            finish();
        } else
            super.onBackPressed();
    }

    @Override
    public void initData() {
        // The stored user id is read only for a logged-in user; otherwise the "0" default is kept.
        if (LoginUtils.isLoggedIn())
            userId = ClientApplication.getInstance().loadLoginInfo().getUserId();
        // Paired with removeListener in onDestroy, so pushed messages stop reaching this activity
        // once it is destroyed.
        MessageDispatcher.getInstance().addListener(this);
        // The content stays hidden until the request subscribes; onStart in loadOrderDetail makes
        // it visible.
        contentLayout.setVisibility(View.GONE);
        productList = new ArrayList<>();
        // The key "orderid" matches the extra written by start.
        orderId = getIntent().getStringExtra("orderid");
        loadOrderDetail();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        MessageDispatcher.getInstance().removeListener(this);
    }

    /**
     * Requests the order with userid, id and type "1" on the io scheduler and handles the reply on
     * the main thread. It is public and is called again after every successful action and on some
     * pushed messages, and each call redraws the whole screen.
     */
    public void loadOrderDetail() {
        HashMap<String, String> map = new HashMap<>();
        map.put("userid", userId);
        map.put("id", orderId);
        map.put("type", "1");
        new ServiceFactory.ServiceBuilder().build(SupplierApi.class).getOrderDetail(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ObserverCallback<ResultBean>(this, true) {

                    @Override
                    public void onSuccess(ResultBean obj) {
                        // isDelivery is stored before rendering so the result intent and the
                        // button logic see the same value from this reply.
                        orderDetail = OrderDetail.parseDetail(obj.getJsonStr());
                        isDelivery = orderDetail.getIsDelivery();
                        showProducts(orderDetail.getProducts());
                        showOrderInfo(orderDetail);
                        showActions(orderDetail);
                    }

                    @Override
                    public void onFail(ResultBean obj) {
                        TipsToast.showTips(OrderDetailsActivity.this, obj.getInfo(), Toast.LENGTH_SHORT);
                    }

                    @Override
                    public void onStart() {
                        // Runs when the subscription starts, so the content is shown before the
                        // data arrives and is then filled in by onSuccess.
                        contentLayout.setVisibility(View.VISIBLE);
                    }
                });
    }

    /**
     * Rebuilds the product rows from scratch. removeAllViews clears the previous rows, so a reload
     * replaces them rather than appending duplicates.
     */
    private void showProducts(final List<OrderDetail.Product> products) {
        productLayout.removeAllViews();
        for (int i = 0; i < products.size(); i++) {
            View view = LayoutInflater.from(this).inflate(
                    R.layout.activity_purchase_order_product_item, null);
            ImageView img = (ImageView) view.findViewById(R.id.order_common_im);
            TextView title = (TextView) view
                    .findViewById(R.id.order_common_title);
            TextView shelf = (TextView) view.findViewById(R.id.order_common_shelf);
            TextView price = (TextView) view.findViewById(R.id.order_common_price);
            TextView type = (TextView) view.findViewById(R.id.order_common_type);
            TextView num = (TextView) view.findViewById(R.id.order_common_num);
            LinearLayout commLL = (LinearLayout) view
                    .findViewById(R.id.order_common_ll);
            title.setText(products.get(i).getTitle());
            type.setText(products.get(i).getType());
            // Quantity shown with an "x" prefix, e.g. num 2 becomes "x2".
            num.setText("x" + products.get(i).getNum());
            // The product image is loaded at 160 by 160 into the row's image view.
            ImageLoader.loadResized(this, products.get(i).getImage(), img, 160, 160);
            // When the price is empty the price view keeps its layout text and no spans are built.
            if (!TextUtils.isEmpty(products.get(i).getPrice())) {
                // Locale.US fixes "." as the decimal separator, which the indexOf below depends
                // on. Example: price "12.5" formats to "￥12.50", with the dot at index 3.
                String priceText = "￥"
                        + new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.US))
                        .format(new BigDecimal(products.get(i).getPrice()));
                SpannableString ss = new SpannableString(priceText); // 定义需要操作的文本
                int intEndIndex = priceText.indexOf(".");
                // Tracing "￥12.50": the symbol (0..1) is set at 10dp, "12" (1..3) at 12dp and "50"
                // (4..6) at 10dp. The dot itself gets no span, and the true flag makes the sizes
                // dip values.
                ss.setSpan(new AbsoluteSizeSpan(10, true), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                ss.setSpan(new AbsoluteSizeSpan(12, true), 1, intEndIndex,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                ss.setSpan(new AbsoluteSizeSpan(10, true), intEndIndex + 1,
                        ss.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                price.setText(ss);
            }
            // Shelf state "0" shows the shelf label and "1" hides it; any other value leaves the
            // label as the layout defines it.
            if ("0".equals(products.get(i).getShelfState())) {
                shelf.setVisibility(View.VISIBLE);
            } else if ("1".equals(products.get(i).getShelfState())) {
                shelf.setVisibility(View.GONE);
            }
            productLayout.addView(view);
            // The loop index is copied to a final local so the anonymous listener can read the
            // product it belongs to.
            final int index = i;
            commLL.setOnClickListener(new SafeClickListener() {
                @Override
                public void onSafeClick(View v) {
                    // Opens the goods page for this row's goods id.
                    GoodsDetailActivity.start(OrderDetailsActivity.this, products.get(index).getGoodsId(), "1", "1");
                }
            });
        }
    }

    /**
     * Fills the buyer, shop, order number, time, amount, credit, message and address fields.
     * Amounts are inserted into string-resource templates with String.format.
     */
    private void showOrderInfo(OrderDetail detail) {
        String orderTotal = getResources().getString(R.string.purchase_order_detail_order_total);
        String orderFreight = getResources().getString(R.string.purchase_order_detail_order_freight);
        String credit = getResources().getString(R.string.purchase_order_detail_mon);
        String num = getResources().getString(R.string.purchase_order_detail_num);
        userNameText.setText(detail.getUserName());
        shopNameText.setText(detail.getShopName());
        mobileText.setText(detail.getMobile());
        orderNumText.setText(detail.getOrderNum());
        orderTimeText.setText(detail.getOrderTime());
        // The goods count is inserted into the purchase_order_detail_num template.
        goodsNumText.setText(String.format(num, detail.getGoodsNum()));
        orderTotalText.setText(String.format(orderTotal, detail.getTotal())); // 订单金额
        orderFreightText.setText(String.format(orderFreight, detail.getFreight())); // 物流费用
        // The freight and total rows reuse the purchase_order_detail_mon template that the credit
        // row also uses.
        freightText.setText(String.format(credit, detail.getFreight())); // 物流费用
        totalText.setText(String.format(credit, detail.getTotal())); // 合计
        // An empty credit leaves the credit row and divider as they were. Only the exact strings
        // "0" and "0.00" hide them; any other value, e.g. "5.00", shows the row with the amount.
        if (!TextUtils.isEmpty(detail.getCredit())) {
            if ("0.00".equals(detail.getCredit()) || "0".equals(detail.getCredit())) {
                creditLayout.setVisibility(View.GONE);
                creditDivider.setVisibility(View.GONE);
            } else {
                creditLayout.setVisibility(View.VISIBLE);
                creditDivider.setVisibility(View.VISIBLE);
                creditText.setText(String.format(credit, detail.getCredit()));
            }
        }
        // The buyer message row is shown only for a non-empty message and hidden otherwise, so a
        // reload that drops the message hides it again.
        if (!TextUtils.isEmpty(detail.getMessage())) {
            messageLayout.setVisibility(View.VISIBLE);
            messageText.setText(detail.getMessage());
        } else
            messageLayout.setVisibility(View.GONE);

        // Address parts are joined with no separator, in the order province, city, district,
        // street address.
        String location = detail.getProvince() + detail.getCity() + detail.getDistrict() + detail.getAddress();
        addressText.setText(location);
    }

    /**
     * Sets the status label, decides which footer buttons show, and shows or hides the
     * delivery-time row. Runs after showOrderInfo on every load.
     */
    private void showActions(OrderDetail detail) {
        // If the delivery flag or the status is empty, the label and footer are left as they were,
        // but the delivery-time row below is still updated.
        if (!TextUtils.isEmpty(detail.getIsDelivery()) && !TextUtils.isEmpty(detail.getStatus())) {
            // The status must be a numeric string here, because parseInt throws on anything else.
            int status = Integer.parseInt(detail.getStatus());

            // Statuses 0 to 4 map to their labels; any other number, including 5, shows the
            // received label.
            switch (status) {
                case 0:
                    stateText.setText(getResources().getString(R.string.purchase_order_list_wait_payment)); // 待付款
                    break;
                case 1:
                    stateText.setText(getResources().getString(R.string.purchase_order_list_wait_delivery));
                    break;
                case 2:
                    stateText.setText(getResources().getString(R.string.purchase_order_list_wait_receive)); // 待收货
                    break;
                case 3:
                    stateText.setText(getResources().getString(R.string.purchase_order_list_wait_completed)); // 已完成
                    break;
                case 4:
                    stateText.setText("已关闭");
                    break;
                default:
                    stateText.setText("已收货");
                    break;
            }

            // A closed order (status "4") hides the whole footer.
            if ("4".equals(detail.getStatus()))
                footLayout.setVisibility(View.GONE);
            else {
                // Every button is hidden first, so after a reload only the buttons chosen below
                // for the new state are visible.
                footLayout.setVisibility(View.VISIBLE);
                logisticsButton.setVisibility(View.GONE);
                outGoodsButton.setVisibility(View.GONE);
                confirmButton.setVisibility(View.GONE);
                readyGoodsButton.setVisibility(View.GONE);
                modifyPriceButton.setVisibility(View.GONE);
                getMoneyButton.setVisibility(View.GONE);
                // The delivery flag selects one of two button tables. Any other value shows no
                // buttons except the logistics rule after this switch.
                switch (detail.getIsDelivery()) {
                    case "1":
                        // With delivery flag "1", buttons appear only while status and pay state
                        // are both "0". Process state then picks them: "0" confirm and modify
                        // price, "1" prepare goods, "2" ship out, "3" logistics and mark as paid.
                        if ("0".equals(detail.getStatus()) && "0".equals(detail.getPayState())) {
                            switch (detail.getProcessState()) {
                                case "0":
                                    confirmButton.setVisibility(View.VISIBLE);
                                    modifyPriceButton.setVisibility(View.VISIBLE);
                                    break;
                                case "1":
                                    readyGoodsButton.setVisibility(View.VISIBLE);
                                    break;
                                case "2":
                                    outGoodsButton.setVisibility(View.VISIBLE);
                                    break;
                                case "3":
                                    logisticsButton.setVisibility(View.VISIBLE);
                                    getMoneyButton.setVisibility(View.VISIBLE);
                                    break;
                            }
                        }
                        break;
                    // With delivery flag "0", status "0" offers only a price change, and status
                    // "1" walks process states "0" to "2" through confirm, prepare goods and ship
                    // out. Status "2" shows logistics only at process state "3".
                    case "0":
                        switch (detail.getStatus()) {
                            case "0":
                                modifyPriceButton.setVisibility(View.VISIBLE);
                                break;
                            case "1":
                                switch (detail.getProcessState()) {
                                    case "0":
                                        confirmButton.setVisibility(View.VISIBLE);
                                        break;
                                    case "1":
                                        readyGoodsButton.setVisibility(View.VISIBLE);
                                        break;
                                    case "2":
                                        outGoodsButton.setVisibility(View.VISIBLE);
                                        break;
                                }
                                break;
                            case "2":
                                if ("3".equals(detail.getProcessState())) {
                                    logisticsButton.setVisibility(View.VISIBLE);
                                }
                                break;
                        }
                        break;
                }
                // Applied after both tables, so status "3" or "5" always shows logistics. For
                // example, flag "0" with status "3" matches no case above and ends with logistics
                // as the only visible button.
                if ("3".equals(detail.getStatus()) || "5".equals(detail.getStatus())) {
                    logisticsButton.setVisibility(View.VISIBLE);
                }
            }
        }
        // The delivery-time row and its divider follow only whether a delivery time is present,
        // whatever the status.
        if (!TextUtils.isEmpty(detail.getDeliveryTime())) {
            deliveryLayout.setVisibility(View.VISIBLE);
            deliveryDivider.setVisibility(View.VISIBLE);
            deliveryTimeText.setText(detail.getDeliveryTime());
        } else {
            deliveryLayout.setVisibility(View.GONE);
            deliveryDivider.setVisibility(View.GONE);
        }
    }

    /**
     * Started for a result so the caller receives the data that onBackPressed sets once an action
     * has succeeded; requestCode is passed through unchanged.
     */
    public static void start(Activity context, int requestCode, String orderid) {
        Intent intent = new Intent(context, OrderDetailsActivity.class);
        intent.putExtra("orderid", orderid);
        context.startActivityForResult(intent, requestCode);
    }

    /**
     * Wires the footer buttons. Each handler does nothing until orderDetail has been loaded at
     * least once.
     */
    @Override
    public void initListener() {
        outGoodsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (orderDetail != null) {
                    // A new scan dialog is created on each tap and replaces the previous one in
                    // scanDialog.
                    scanDialog = new ScanInputDialog(OrderDetailsActivity.this);
                    scanDialog.setCallback(new ScanInputDialog.ResultCallback() {
                        @Override
                        public void onResult(String code, String expressId) {
                            // An empty delivery code or express id stops here with a toast, and no
                            // request is sent.
                            if ("".equals(code) || "".equals(expressId)) {
                                TipsToast.showTips(OrderDetailsActivity.this, "快递信息不全", Toast.LENGTH_SHORT);
                                return;
                            }
                            HashMap<String, String> map = new HashMap<>();
                            // Unlike the other requests, userid is added here only for a logged-in
                            // user.
                            if (LoginUtils.isLoggedIn())
                                map.put("userid", userId);
                            map.put("id", orderId + "");
                            map.put("express_id", expressId);
                            map.put("delivery_code", code);

                            new ServiceFactory.ServiceBuilder().build(SupplierApi.class).sendSupplier(map)
                                    .subscribeOn(Schedulers.io())
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe(new ObserverCallback<ResultBean>(OrderDetailsActivity.this, false) {
                                        @Override
                                        public void onSuccess(ResultBean obj) {
                                            // On success the operation is recorded as "send" and
                                            // changed is set, so the caller is told of the
                                            // shipment, and the detail is reloaded so the footer
                                            // follows the new process state.
                                            TipsToast.showTips(OrderDetailsActivity.this, "出库成功", Toast.LENGTH_SHORT);
                                            loadOrderDetail();
                                            operation = "send";
                                            changed = true;
                                            loadOrderDetail();
                                        }

                                        @Override
                                        public void onFail(ResultBean obj) {
                                            TipsToast.showTips(OrderDetailsActivity.this, obj.getInfo(), Toast.LENGTH_SHORT);
                                        }
                                    });
                        }
                    });
                    scanDialog.show();
                }
            }
        });
        // Opens the logistics screen with the intent's order id and "1".
        logisticsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (orderDetail != null)
                    MyLogistics.start(OrderDetailsActivity.this, orderId, "1");
            }
        });
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (orderDetail != null) {
                    // Asks for confirmation first; cancel does nothing, and confirm calls
                    // confirmOrder with the loaded detail.
                    new AccountRemindDialog(OrderDetailsActivity.this, "是否确认订单", "取消",
                            "确认订单", new AccountRemindDialog.RemindListener() {
                        @Override
                        public void onCancel() {
                        }

                        @Override
                        public void onConfirm() {
                            confirmOrder(orderDetail);
                        }
                    }).show();
                }
            }
        });
        readyGoodsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (orderDetail != null) {
                    HashMap<String, String> map = new HashMap<>();
                    // Uses the id from the loaded detail, not the orderId read from the intent.
                    map.put("id", orderDetail.getId());// 订单id
                    map.put("userid", userId);

                    new ServiceFactory.ServiceBuilder().build(SupplierApi.class).prepareSupplier(map)
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new ObserverCallback<ResultBean>(OrderDetailsActivity.this, false) {
                                @Override
                                public void onSuccess(ResultBean obj) {
                                    // A successful preparation records "ready", marks the order
                                    // changed and reloads it.
                                    TipsToast.showTips(OrderDetailsActivity.this, "备货成功", Toast.LENGTH_SHORT);
                                    operation = "ready";
                                    changed = true;
                                    loadOrderDetail();
                                }

                                @Override
                                public void onFail(ResultBean obj) {
                                    TipsToast.showTips(OrderDetailsActivity.this, obj.getInfo(), Toast.LENGTH_SHORT);
                                }
                            });
                }
            }
        });
        modifyPriceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the price editor for the loaded order id; this handler itself sets no
                // operation and does not reload.
                if (orderDetail != null)
                    new PriceEditDialog(OrderDetailsActivity.this, orderDetail.getId()).show();
            }
        });
        getMoneyButton.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                // Confirming payment moves the order to completed, so a dialog asks first and only
                // its confirm button calls confirmReceipt.
                if (orderDetail != null)
                    new AccountRemindDialog(OrderDetailsActivity.this, "确认已收款后，" +
                            "订单将进入完成状态", "取消", "确认已收款", new AccountRemindDialog.RemindListener() {
                        @Override
                        public void onCancel() {
                        }

                        @Override
                        public void onConfirm() {
                            confirmReceipt(orderDetail);
                        }
                    }).show();
            }
        });
    }

    /**
     * Posts the payment-received request for the given order; on success it records "confirmpay",
     * marks the order changed and reloads. A failure only shows the server's info text.
     */
    private void confirmReceipt(OrderDetail detail) {
        HashMap<String, String> map = new HashMap<>();
        map.put("id", detail.getId());// 订单id
        map.put("userid", userId);

        new ServiceFactory.ServiceBuilder().build(SupplierApi.class).getSupplierGathering(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ObserverCallback<ResultBean>(this, false) {
                    @Override
                    public void onSuccess(ResultBean obj) {
                        TipsToast.showTips(OrderDetailsActivity.this, "确认收款成功", Toast.LENGTH_SHORT);
                        operation = "confirmpay";
                        changed = true;
                        loadOrderDetail();
                    }

                    @Override
                    public void onFail(ResultBean obj) {
                        TipsToast.showTips(OrderDetailsActivity.this, obj.getInfo(), Toast.LENGTH_SHORT);
                    }
                });
    }

    /**
     * Posts the order confirmation; on success it records "confirmorder", marks the order changed
     * and reloads so the footer moves to the next step. A failure shows the server's info text.
     */
    private void confirmOrder(OrderDetail detail) {
        HashMap<String, String> map = new HashMap<>();
        map.put("id", detail.getId());// 订单id
        map.put("userid", userId);

        new ServiceFactory.ServiceBuilder().build(SupplierApi.class).confirmSupplier(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ObserverCallback<ResultBean>(this, false) {
                    @Override
                    public void onSuccess(ResultBean obj) {
                        TipsToast.showTips(OrderDetailsActivity.this, "确认订单成功", Toast.LENGTH_SHORT);
                        operation = "confirmorder";
                        changed = true;
                        loadOrderDetail();
                    }

                    @Override
                    public void onFail(ResultBean obj) {
                        TipsToast.showTips(OrderDetailsActivity.this, obj.getInfo(), Toast.LENGTH_SHORT);
                    }
                });
    }

    /**
     * Reloads the order only for a received SystemMsgBean whose priority is 221 or 249; every
     * other action, message type or priority is ignored.
     */
    @Override
    public void onMessageEvent(Msg msg, MessageAction action) {
        if (MessageAction.RECEIVE_MSG == action) {
            if (msg instanceof SystemMsgBean) {
                switch (((SystemMsgBean) msg).getPriority()) {
                    case 221:
                    case 249:
                        // Messages arrive on the XMPP reader thread; the reload builds views.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                loadOrderDetail();
                            }
                        });
                        break;
                }
            }
        }
    }


}
