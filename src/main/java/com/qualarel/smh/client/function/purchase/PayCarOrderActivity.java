/*
 * Confirms an order before payment. initData binds a PayOrderAdapter over cartItems and calls
 * loadOrder, which passes any known address id to the adapter's loadOrderData. showOrder flattens
 * an OrderDetail into cartItems, using quantity as a row type: 0 for the address row, 1 for a
 * group header, 2 for goods and 3 for a group footer. A chosen address returned by another screen
 * replaces row 0 and the address id. Confirm builds per-item form fields plus the address id and
 * order token, and hands them to the adapter's submitOrder.
 */
package com.qualarel.smh.client.function.purchase;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.qualarel.smh.client.R;
import com.qualarel.smh.client.base.BaseActivity;
import com.qualarel.smh.client.function.purchase.adapter.PayOrderAdapter;
import com.qualarel.smh.client.function.purchase.goods.AddressInfo;
import com.qualarel.smh.client.function.purchase.goods.CartItem;
import com.qualarel.smh.client.function.purchase.goods.ContactInfo;
import com.qualarel.smh.client.function.purchase.goods.OrderDetail;
import com.qualarel.smh.client.function.purchase.goods.PurchaseGroup;
import com.qualarel.smh.client.http.api.ServiceFactory;
import com.qualarel.smh.client.views.ChatEditText;
import com.qualarel.smh.client.views.SafeClickListener;
import com.qualarel.smh.client.views.TipsToast;
import com.qualarel.smh.client.views.TitleBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PayCarOrderActivity extends BaseActivity {
    private PayOrderAdapter cartAdapter;
    private List<CartItem> cartItems;
    private PurchaseApi api;
    private TextView confirmButton;
    private LinearLayout bottomBar;
    private TextView totalNumView;
    private TextView totalPriceView;
    private RecyclerView recyclerView;
    /**
     * Empty until an order or a chosen address supplies an id. Confirm refuses to submit while it
     * is empty.
     */
    private String addressId = "";

    /**
     * Set from the order's status field in showOrder, and sent back as "order_token".
     */
    private String orderToken = "";
    private List<CartItem> selectedItems;

    private String productsId;
    private OrderDetail orderInfo;

    @Override
    public void initView() {
        setContentView(R.layout.activity_pay_car_order);
        TitleBar.addTitle(this, "确认订单", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        bottomBar = (LinearLayout) findViewById(R.id.pay_order_ll);
        // Hidden until showOrder fills in the totals.
        bottomBar.setVisibility(View.INVISIBLE);
        totalNumView = (TextView) findViewById(R.id.pay_order_total_num);
        totalPriceView = (TextView) findViewById(R.id.pay_order_total_price);
        confirmButton = (TextView) findViewById(R.id.pay_order_confirm);
        recyclerView = (RecyclerView) findViewById(R.id.pay_order_ry);
    }


    @Override
    public void initData() {
        cartItems = new ArrayList<>();
        api = ServiceFactory.createService(PurchaseApi.class);

        cartAdapter = new PayOrderAdapter(this,cartItems,api);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(cartAdapter);
        productsId = getIntent().getStringExtra("products_id");
        // A missing extra becomes an empty string.
        if (productsId == null) productsId = "";
        loadOrder();
    }

    @Override
    public void initListener() {
        confirmButton.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                if (TextUtils.isEmpty(addressId)) {
                    TipsToast.showTips(PayCarOrderActivity.this, "请填写收货地址", Toast.LENGTH_LONG);
                } else {
                    HashMap<String, String> map = new HashMap<>();
                    selectedItems = cartAdapter.getPayItems();
                    Boolean valid = false;

                    // Fields are keyed by item title. With items "A" (valid, sku "X") and "B"
                    // (invalid), this gives credit_account[A]=X, payment[A]=1 and payment[B]=0.
                    // The postscript is sent only when the trimmed name is non-empty.
                    for (int i = 0; i < selectedItems.size(); i++) {
                        CartItem item = selectedItems.get(i);
                        if (!TextUtils.isEmpty(item.getSkuCode())) {
                            map.put("credit_account[" + item.getTitle() + "]", item.getSkuCode());
                        }
                        if (!TextUtils.isEmpty(item.getName().trim())) {
                            map.put("postscript[" + item.getTitle() + "]", ChatEditText.encodeText(item.getName().trim()));
                        }
                        if (item.getValid()) {
                            map.put("payment[" + item.getTitle() + "]", "1");
                            // valid ends up true if at least one item is valid, and it is passed
                            // to submitOrder.
                            valid = true;
                        } else {
                            map.put("payment[" + item.getTitle() + "]", "0");
                        }
                    }
                    map.put("useraddress_id", addressId);
                    map.put("order_token", orderToken);
                    cartAdapter.submitOrder(PayCarOrderActivity.this, map, valid);
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 选择收货地址成功
        if (resultCode == RESULT_OK) {
            // The AddressInfo fields are copied into ContactInfo setters whose names do not match,
            // for example id goes to name. That name then becomes addressId.
            AddressInfo address = (AddressInfo) data.getSerializableExtra("address");
            if (address != null) {
                ContactInfo info = new ContactInfo();
                info.setName(address.getId());
                info.setPhone(address.getContact());
                info.setProvince(address.getMobile());
                info.setDistrict(address.getProviceName());
                info.setStreet(address.getCityName());
                info.setZipCode(address.getAreaName());
                info.setCity(address.getDetail());
                orderInfo.setShippingInfo(info);
                addressId = info.getName();
                // Assumes showOrder has already run, so orderInfo is set and row 0 is the address
                // row.
                cartItems.get(0).setAddress(info);
                cartAdapter.notifyItemChanged(0);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }


    /**
     * 加载数据
     */
    public void loadOrder() {
        // On the first call orderInfo is still null, so the request carries an address id only if
        // one was already set.
        if (orderInfo != null && orderInfo.getShippingInfo() != null && orderInfo.getShippingInfo().getName() != null) {
            addressId = orderInfo.getShippingInfo().getName();
        }
        Map<String, String> map = new HashMap<>();
        if (!TextUtils.isEmpty(addressId)) {
            map.put("useraddress_id", addressId);
        }
        cartAdapter.loadOrderData(this, map);
    }

    /**
     * Rows are appended to whatever cartItems holds, so each call adds a full set of rows.
     * addressId is taken from the shipping info's name, matching onActivityResult.
     */
    public void showOrder(OrderDetail order) {
        this.orderInfo = order;
        addressId = orderInfo.getShippingInfo().getName();
        CartItem addressItem = new CartItem();
        addressItem.setQuantity(0);
        addressItem.setAddress(order.getShippingInfo());
        cartItems.add(addressItem);
        for (int i = 0; i < order.getGoodsList().size(); i++) {
            PurchaseGroup group = (PurchaseGroup) order.getGoodsList().get(i);
            CartItem headerItem = new CartItem();
            headerItem.setQuantity(1);
            headerItem.setUrl(group.getGroupId());
            cartItems.add(headerItem);

            for (int j = 0; j < group.getItems().size(); j++) {
                CartItem goodsItem = (CartItem) group.getItems().get(j);
                goodsItem.setQuantity(2);
                cartItems.add(goodsItem);
            }
            CartItem footerItem = new CartItem();
            footerItem.setQuantity(3);
            footerItem.setTitle(group.getGroupName());
            footerItem.setSubtotal(group.getStatus());
            footerItem.setDiscountPrice(group.getRemark());
            footerItem.setImage(group.getEndTime());
            footerItem.setShipping(group.getShipping());
            footerItem.setUnit("");
            footerItem.setValid(Boolean.valueOf(false));
            footerItem.setCheckable(Boolean.valueOf(false));
            footerItem.setSpec("");
            footerItem.setSkuCode("");
            footerItem.setSelected(group.getEnabled());
            // Footer price is min(limit, startTime × rate), where startTime is the group's base
            // amount. For example, a limit of 10, an amount of 200 and a rate of 0.03 give min(10,
            // 6) = 6.
            footerItem.setPrice(Math.min(cartAdapter.parseMoney(footerItem.getShipping().getLimit()).doubleValue(), cartAdapter.parseMoney(group
                    .getStartTime()).doubleValue() * cartAdapter.parseMoney(footerItem.getShipping().getRate()).doubleValue()));
            cartItems.add(footerItem);
            cartAdapter.notifyDataSetChanged();
        }
        // The total price is read from the order's address field and the item count from its phone
        // field.
        totalPriceView.setText("总价：￥"+ orderInfo.getAddress());
        totalNumView.setText("共" + orderInfo.getPhone() + "件商品");
        orderToken = orderInfo.getStatus();
        bottomBar.setVisibility(View.VISIBLE);
    }
}
