/*
 * Renders a checkout list of CartItem rows in five view types: an address header, a shop name, a
 * fixed goods line, a per-shop summary with payment choices, and a goods line whose quantity can
 * be changed. Bound listeners write user edits (remark, credit amount, quantity, payment choice)
 * straight back into the CartItem objects, and getPayItems later hands the summary rows back to
 * the host. The class also runs the checkout network calls. loadOrderData parses the confirm
 * response into an OrderDetail for the host activity, and submitOrder creates the order, then
 * either opens payment or starts pollPayStatus, which re-requests every five seconds until a final
 * status arrives. The context passed in must be an Activity, because the constructor casts it.
 */
package com.qualarel.smh.client.function.purchase.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.qualarel.smh.client.ClientApplication;
import com.qualarel.smh.client.R;
import com.qualarel.smh.client.function.mine.order.PurchaseOrder;
import com.qualarel.smh.client.function.purchase.PayActivity;
import com.qualarel.smh.client.function.purchase.PayCarOrderActivity;
import com.qualarel.smh.client.function.purchase.PayOrderActivity;
import com.qualarel.smh.client.function.purchase.PersonalAddShippingAddress;
import com.qualarel.smh.client.function.purchase.PersonalAddressManagement;
import com.qualarel.smh.client.function.purchase.PurchaseApi;
import com.qualarel.smh.client.function.purchase.SimpleTextWatcher;
import com.qualarel.smh.client.function.purchase.goods.CartItem;
import com.qualarel.smh.client.function.purchase.goods.ContactInfo;
import com.qualarel.smh.client.function.purchase.goods.OrderDetail;
import com.qualarel.smh.client.function.purchase.goods.PurchaseGroup;
import com.qualarel.smh.client.function.purchase.goods.ShippingInfo;
import com.qualarel.smh.client.http.api.DialogCallback;
import com.qualarel.smh.client.http.api.ResultBean;
import com.qualarel.smh.client.imgloader.ImageLoader;
import com.qualarel.smh.client.utils.JsonHelper;
import com.qualarel.smh.client.views.LoadingDialog;
import com.qualarel.smh.client.views.OneButtonRemindDialog;
import com.qualarel.smh.client.views.TipsToast;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 结算订单适配器
 */
public class PayOrderAdapter extends RecyclerView.Adapter<PayOrderAdapter.PayOrderViewHolder> {

    /**
     * Used to inflate row layouts, load images and build intents; it is the same object as
     * activity.
     */
    private Context context;
    /**
     * Holds the caller's list object itself, so positions index straight into it and the bound
     * listeners mutate its CartItem elements in place.
     */
    private List<CartItem> items;
    /**
     * Rebuilt from scratch on every getPayItems call; nothing else reads it.
     */
    private List<CartItem> payItems;
    private Activity activity;
    /**
     * Supplies the confirmPurchase, createOrder and getOrderNo calls; their enqueued callbacks
     * drive all navigation away from the checkout screen.
     */
    private PurchaseApi callback;
    /**
     * Shown when submitOrder switches to polling, and dismissed by pollPayStatus on success or on
     * status "3" or "0".
     */
    private LoadingDialog loadingDialog;
    /**
     * Captured once at construction and used by pollPayStatus, while submitOrder reads the id
     * afresh on each call.
     */
    private String userId;
    /**
     * While true, the quantity watcher ignores text changes, so text the host sets during a
     * refresh is not written back into an item.
     */
    private boolean updating = false;

    /**
     * Casting context to Activity means a non-Activity context throws ClassCastException here,
     * before any row is bound.
     */
    public PayOrderAdapter(Context context, List<CartItem> items, PurchaseApi callback) {
        this.context = context;
        this.items = items;
        this.activity = (Activity) context;
        this.callback = callback;
        this.loadingDialog = new LoadingDialog(activity);
        userId = ClientApplication.getInstance().loadLoginInfo().getUserId();
    }

    //设置是否正在更新
    public void setUpdating(boolean update) {
        updating = update;
    }

    /**
     * The view type picks both the layout and which child views the holder looks up. Any unknown
     * type gets the type-2 layout and holder, which matches the fallback in getItemViewType.
     */
    @Override
    public PayOrderViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        PayOrderViewHolder holder;
        switch (viewType) {
            case 0:
                view = LayoutInflater.from(context).inflate(R.layout.activity_pay_car_order_head, parent, false);
                holder = new PayOrderViewHolder(view, 0);
                break;
            case 1:
                view = LayoutInflater.from(context).inflate(R.layout.activity_pay_car_order_shopname, parent, false);
                holder = new PayOrderViewHolder(view, 1);
                break;
            case 2:
                view = LayoutInflater.from(context).inflate(R.layout.activity_pay_car_order_item, parent, false);
                holder = new PayOrderViewHolder(view, 2);
                break;
            case 3:
                view = LayoutInflater.from(context).inflate(R.layout.activity_pay_car_order_shopinfo, parent, false);
                holder = new PayOrderViewHolder(view, 3);
                break;
            case 4:
                view = LayoutInflater.from(context).inflate(R.layout.adapter_payorder, parent, false);
                holder = new PayOrderViewHolder(view, 4);
                break;
            default:
                view = LayoutInflater.from(context).inflate(R.layout.activity_pay_car_order_item, parent, false);
                holder = new PayOrderViewHolder(view, 2);
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(PayOrderViewHolder holder, final int position) {
        // Taken from getItemViewType, so rows with an unknown itemType bind through case 2, the
        // same layout they were created with.
        int type = getItemViewType(position);
        final CartItem item = items.get(position);
        switch (type) {
            case 0://收货地址
                final ContactInfo contactInfo = item.getContactInfo();
                holder.contactText.setText(contactInfo.getContact());
                holder.mobileText.setText(contactInfo.getMobile());
                // The parts are joined with no separator, in the order province, city, area,
                // street address.
                holder.addressText.setText(contactInfo.getProvinceName() + contactInfo.getCityName() + contactInfo.getAreaName() + contactInfo.getAddress());
                // The placeholder texts are applied after the real values, so an empty contact
                // name hides whatever address fields were present.
                if (TextUtils.isEmpty(contactInfo.getContact())) {
                    holder.contactText.setText("暂无收货人");
                    holder.addressText.setText("请点击选择收货地址");
                }
                holder.addressLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent;
                        //跳转到添加或者管理地址界面
                        if (TextUtils.isEmpty(contactInfo.getAddressId())) {
                            intent = new Intent(context, PersonalAddShippingAddress.class);
                            activity.startActivityForResult(intent, 10001);//新增add address以及选择地址
                        } else {//点击跳转
                            intent = new Intent(context, PersonalAddressManagement.class);
                            intent.putExtra("useraddress_id", contactInfo.getAddressId());
                            intent.putExtra("confirm", "1");
                            activity.startActivityForResult(intent, 10001);//选择地址
                        }
                    }
                });
                break;
            case 1://店铺名称
                holder.shopNameText.setText(item.getShopName());
                break;
            case 2:
                // The same placeholder drawable is used while loading and on error.
                ImageLoader.loadWithPlaceholder(context, item.getFrontFace(), holder.goodsImage, R.drawable.smdd_place_120, R.drawable.smdd_place_120);
                holder.quantityText.setText("x" + item.getNum());
                holder.priceText.setText("￥" + item.getPrice());

                // The strike-through is set on every bind because holders are recycled between
                // rows.
                holder.originalPriceText.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG); // 加删除线
                if (TextUtils.isEmpty(item.getOriginalPrice())) {
                    holder.originalPriceText.setVisibility(View.GONE);
                } else {
                    holder.originalPriceText.setVisibility(View.VISIBLE);
                    holder.originalPriceText.setText("￥" + item.getOriginalPrice());
                }
                holder.goodsNameText.setText(item.getName());
                if (!TextUtils.isEmpty(item.getSpecification())) {
                    holder.specText.setText(item.getSpecification());
                } else {
                    holder.specText.setText("");
                }
                break;
            case 3://订单商品信息，订单合计
                holder.totalNumText.setText("共" + item.getTotalNum() + "件商品");
                holder.totalPriceText.setText("￥" + item.getTotalMoney());
                // The old watchers are detached before the texts are reset, so setting this item's
                // remark or credit amount cannot fire a watcher from an earlier bind and write
                // into another item.
                if (holder.remarkWatcher != null) {
                    holder.remarkEdit.removeTextChangedListener(holder.remarkWatcher);
                }
                if (holder.creditWatcher != null) {
                    holder.creditAmountEdit.removeTextChangedListener(holder.creditWatcher);
                }
                holder.remarkEdit.setText(item.getRemark());
                // Cash due is the total minus the credit amount minus the freight, and the freight
                // is then shown separately. For example, total 100, credit 30 and freight 10 give
                // "还需支付现金60.00元 + 运费10元". parseMoney turns an empty or bad credit amount into 0.
                if (parseMoney(item.getFreight()) > 0) {
                    holder.freightText.setText("￥" + item.getFreight());
                    holder.cashDueText.setText("还需支付现金" + formatMoney(parseMoney(item.getTotalMoney()) - parseMoney(item.getCreditAmount()) - parseMoney(item.getFreight())) + "元 + 运费" + item.getFreight() + "元");
                } else {
                    // With no positive freight, total 100 and credit 30 give 70.00, and the
                    // freight label shows 包邮.
                    holder.cashDueText.setText("还需支付现金" + formatMoney(parseMoney(item.getTotalMoney()) - parseMoney(item.getCreditAmount())) + "元");
                    holder.freightText.setText("包邮");
                }
                //如果店铺额度大于0，那么显示额度支付布局，否则隐藏额度支付布局
                if (item.getMaxCredit() > 0) {
                    holder.creditPayLayout.setVisibility(View.VISIBLE);
                } else {
                    holder.creditPayLayout.setVisibility(View.GONE);
                }

                // Runs on every bind: an empty credit line resets the item's available balance to
                // "0.00", while the credit line text below is shown as it is.
                if (TextUtils.isEmpty(item.getCredit().getCreditLine())) {
                    item.getCredit().setAvailableBalance("0.00");
                }
                holder.creditBalanceText.setText("当前授信额度为" + item.getCredit().getCreditLine() + "元,本次使用最高额度为" + formatMoney(item.getMaxCredit()) + "元");
                //订单备注
                holder.remarkWatcher = new SimpleTextWatcher() {
                    private boolean processing = true;

                    @Override
                    public void afterTextChanged(Editable s) {
                        super.afterTextChanged(s);
                        if (processing) {
                            processing = false;
                            int pos = holder.getAdapterPosition();
                            if (pos == position) {
                                item.setRemark(s.toString());
                            }
                            processing = true;
                        }
                    }
                };
                holder.remarkEdit.addTextChangedListener(holder.remarkWatcher);
                // The credit text is set before its watcher is attached, so the stored value is
                // shown as it is and not re-normalised.
                holder.creditAmountEdit.setText(item.getCreditAmount());
                //监听使用额度付款的输入框的值
                holder.creditWatcher = new SimpleTextWatcher() {
                    private boolean processing = true;

                    @Override
                    public void afterTextChanged(Editable s) {
                        if (processing) {
                            processing = false;
                            int pos = holder.getAdapterPosition();
                            if (pos == position) {
                                double currentValue = parseMoney(s.toString());
                                item.setCreditAmount(formatMoney(currentValue));
                                //以下为是否包邮提示信息
                                if (parseMoney(item.getFreight()) > 0) {
                                    holder.cashDueText.setText("还需支付现金" + formatMoney(parseMoney(item.getTotalMoney()) - parseMoney(item.getCreditAmount()) - parseMoney(item.getFreight())) + "元 + 运费" + item.getFreight() + "元");
                                } else {
                                    holder.cashDueText.setText("还需支付现金" + formatMoney(parseMoney(item.getTotalMoney()) - parseMoney(item.getCreditAmount())) + "元");
                                }
                            }
                            processing = true;
                        }
                    }
                };
                holder.creditAmountEdit.addTextChangedListener(holder.creditWatcher);
                holder.creditLineText.setText("（￥" + item.getCredit().getCreditLine() + "）");
                holder.creditPayableText.setText("可支付订单金额 ￥" + formatMoney(item.getMaxCredit()));
                //是否显示线下支付布局
                if (item.isOfflinePayEnabled()) {
                    holder.offlinePayLayout.setVisibility(View.VISIBLE);
                } else {
                    holder.offlinePayLayout.setVisibility(View.GONE);
                }
                // Both check images and the credit input area are restored from the item's flags
                // on each bind, because a recycled holder still shows the previous row's state.
                holder.offlinePayCheck.setImageResource(item.isOfflinePaySelected() ? R.drawable.pay_sel_btn : R.drawable.pay_sel_btn_gray);
                holder.creditPayCheck.setImageResource(item.isCreditPaySelected() ? R.drawable.pay_sel_btn : R.drawable.pay_sel_btn_gray);
                holder.creditInputLayout.setVisibility(item.isCreditPaySelected() ? View.VISIBLE : View.GONE);

                //线下支付选择按钮监听事件
                holder.offlinePayLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Offline payment and credit payment are exclusive. Toggling one always
                        // clears the other and greys its button, and the credit input area is
                        // shown only while credit payment is selected.
                        if (item.isOfflinePaySelected()) {
                            item.setOfflinePaySelected(false);
                        } else {
                            item.setOfflinePaySelected(true);
                        }
                        if (item.isOfflinePaySelected()) {
                            holder.offlinePayCheck.setImageResource(R.drawable.pay_sel_btn);
                        } else {
                            holder.offlinePayCheck.setImageResource(R.drawable.pay_sel_btn_gray);
                        }
                        item.setCreditPaySelected(false);
                        holder.creditPayCheck.setImageResource(R.drawable.pay_sel_btn_gray);
                        holder.creditInputLayout.setVisibility(View.GONE);
                    }
                });

                //授信付款选择按钮监听事件
                holder.creditPayLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (item.isCreditPaySelected()) {
                            item.setCreditPaySelected(false);
                        } else {
                            item.setCreditPaySelected(true);
                        }
                        if (item.isCreditPaySelected()) {
                            holder.creditPayCheck.setImageResource(R.drawable.pay_sel_btn);
                            holder.creditInputLayout.setVisibility(View.VISIBLE);
                        } else {
                            holder.creditPayCheck.setImageResource(R.drawable.pay_sel_btn_gray);
                            holder.creditInputLayout.setVisibility(View.GONE);
                        }
                        item.setOfflinePaySelected(false);
                        holder.offlinePayCheck.setImageResource(R.drawable.pay_sel_btn_gray);
                    }
                });
                break;
            case 4://可调整数量的商品
                // Mirrors the fixed goods row, but uses the adjustable layout's own views.
                ImageLoader.loadWithPlaceholder(context, item.getFrontFace(), holder.editableGoodsImage, R.drawable.smdd_place_120, R.drawable.smdd_place_120);
                holder.editableQuantityText.setText("x" + item.getNum());
                holder.editablePriceText.setText("￥" + item.getPrice());

                holder.editableOriginalPriceText.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG); // 加删除线
                if (TextUtils.isEmpty(item.getOriginalPrice())) {
                    holder.editableOriginalPriceText.setVisibility(View.GONE);
                } else {
                    holder.editableOriginalPriceText.setVisibility(View.VISIBLE);
                    holder.editableOriginalPriceText.setText("￥" + item.getOriginalPrice());
                }
                holder.editableGoodsNameText.setText(item.getName());
                // Detached before the quantity text is reset, so rebinding does not pass the
                // item's own number back through a stale watcher.
                if (holder.numWatcher != null) {
                    holder.quantityEdit.removeTextChangedListener(holder.numWatcher);
                }
                // getNum is a string here, so setText takes it as text; any failure is logged and
                // binding continues.
                try {
                    holder.quantityEdit.setText(item.getNum());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (!TextUtils.isEmpty(item.getSpecification())) {
                    holder.editableSpecText.setText(item.getSpecification());
                } else {
                    holder.editableSpecText.setText("");
                }
                //减少数量
                holder.decreaseLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Acts only while holder.getAdapterPosition() still equals the position captured when this
                        // listener was bound, so a listener from an earlier bind of a recycled
                        // holder does not change another item.
                        if (holder.getAdapterPosition() == position) {
                            // The quantity never drops below 1: 3 becomes 2, 1 stays 1, and an
                            // unparsable number parses to 0 and is raised to 1. Setting
                            // quantityEdit afterwards fires numWatcher unless updating is set, and
                            // the watcher clamps the value to the maximum and writes it again.
                            int count = parseCount(item.getNum());
                            if (count > 1) {
                                count = count - 1;
                            } else {
                                count = 1;
                            }
                            //更新
                            item.setNum("" + count);
                            // The host total is recalculated after the item is updated but before
                            // the row's texts change.
                            refreshOrderActivity();
                            holder.editableQuantityText.setText("x" + count);
                            holder.quantityEdit.setText("" + count);
                        }
                    }
                });
                //增加数量
                holder.increaseLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (holder.getAdapterPosition() == position) {
                            // Below the maximum the quantity rises by one, for example max 5 and
                            // num 3 give 4. At or above the maximum the quantity is set to the
                            // maximum, so num 7 with max 5 becomes 5. An unparsable max parses to
                            // 0, which sets the quantity to 0.
                            int maxCount = parseCount(item.getMaxCount());

                            int count = parseCount(item.getNum());
                            if (count < maxCount) {
                                maxCount = count + 1;
                            }
                            //更新
                            item.setNum("" + maxCount);
                            refreshOrderActivity();
                            holder.editableQuantityText.setText("x" + maxCount);
                            holder.quantityEdit.setText("" + maxCount);
                        }
                    }
                });

                //输入数量
                holder.numWatcher = new SimpleTextWatcher() {
                    // The maximum is read once when the watcher is created at bind time, so a
                    // later change to the item's max count is seen only after a rebind.
                    int maxCount = parseCount(item.getMaxCount());
                    boolean guard = true;

                    @Override
                    public void afterTextChanged(Editable s) {
                        // guard blocks the re-entry caused by holder.quantityEdit.setText below,
                        // which fires this watcher again. While updating is true, text set by the
                        // host is not written back into the item.
                        if (guard && !updating) {
                            guard = false;
                            if (holder.getAdapterPosition() == position) {
                                // Typed values are capped only from above: with max 10, "25"
                                // becomes 10, while empty or non-numeric text parses to 0 and is
                                // stored as "0". The cursor is then moved past the rewritten
                                // digits.
                                int count = parseCount(s.toString());
                                if (count >= maxCount) {
                                    count = maxCount;
                                }
                                if (position == holder.getAdapterPosition()) {
                                    item.setNum("" + count);
                                }
                                //更新
                                refreshOrderActivity();
                                holder.editableQuantityText.setText("x" + count);
                                holder.quantityEdit.setText("" + count);
                                holder.quantityEdit.setSelection(String.valueOf(count).length());
                            }
                            guard = true;
                        }
                    }
                };
                holder.quantityEdit.addTextChangedListener(holder.numWatcher);
                break;
        }
    }

    /**
     * Recalculates only when the host is a PayOrderActivity, so other hosts get no total refresh
     * from quantity changes. Exceptions from recalculateTotal are logged and swallowed, so the row
     * update that follows still runs.
     */
    private void refreshOrderActivity() {
        if (activity instanceof PayOrderActivity) {//刷新订单总支付金额
            PayOrderActivity currentOrderActivity = (PayOrderActivity) activity;
            try {
                currentOrderActivity.recalculateTotal();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Item types 0 to 4 map to themselves and anything else maps to 2. This must stay in step with
     * the default branch of onCreateViewHolder.
     */
    @Override
    public int getItemViewType(int position) {
        int type = -1;
        switch (items.get(position).getItemType()) {
            case 0:
                type = 0;
                break;
            case 1:
                type = 1;
                break;
            case 2:
                type = 2;
                break;
            case 3:
                type = 3;
                break;
            case 4:
                type = 4;
                break;
            default:
                type = 2;
                break;
        }
        return type;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * 获取结算的商品信息，用于返回值
     */
    public List<CartItem> getPayItems() {
        // Returns a new list holding the type-3 summary rows in list order. They are the same
        // CartItem objects the row listeners edited, so the remark, credit amount and payment
        // choices are visible to the caller.
        payItems = new ArrayList<>();
        for (int i = 0; i < items.size(); i++) {
            CartItem cartItem = items.get(i);
            if (3 == items.get(i).getItemType()) {
                payItems.add(cartItem);
            }
        }
        return payItems;
    }

    //字符串转换成Double
    public Double parseMoney(String money) {
        Double total = 0.00;
        try {
            total = Double.parseDouble(money);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return total;
    }

    //字符串转换成int
    public int parseCount(String count) {
        int c = 0;
        try {
            c = Integer.parseInt(count);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return c;
    }

    //提供金额格式化规则
    public String formatMoney(Double money) {
        String formatted;
        try {
            DecimalFormat fnum = new DecimalFormat("####0.00");
            formatted = fnum.format(money);
        } catch (Exception e) {
            e.printStackTrace();
            formatted = "0.00";
        }
        return formatted;
    }
    /**
     * 提交订单
     */
    public void submitOrder(final Context context, HashMap<String, String> map, final Boolean polling) {
        // The userid entry is put into the caller's map, so that map is changed by this call.
        String userId = ClientApplication.getInstance().loadLoginInfo().getUserId();
        map.put("userid", userId);//传用户的id
        callback.createOrder(map).enqueue(new DialogCallback<ResultBean>(context, false) {
            @Override
            public void onSuccess(ResultBean dataBean) {
                try {

                    JSONObject jsonObject = new JSONObject(dataBean.getJsonStr());
                    JsonHelper js = new JsonHelper(jsonObject);
                    JsonHelper data = new JsonHelper(js.getJSONObject("data"));//返回的data
                    String orderId = data.getString("orderid");//订单号
                    PayActivity.launch(activity, "1", orderId, "0", false);//封装订单号
                    activity.finish();
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFail(ResultBean dataBean) {
                try {
                    JSONObject jsonObject = new JSONObject(dataBean.getJsonStr());
                    JsonHelper js = new JsonHelper(jsonObject);
                    String status = js.getString("status");//返回状态
                    if ("2".equals(status)) {
                        // polling is a Boolean that is unboxed here, so a null argument throws
                        // NullPointerException inside the callback.
                        if (!polling) {
                            String orderId = js.getString("data");//订单号
                            PayActivity.launch(activity, "0", orderId, "0", false);//封装订单号
                            activity.finish();
                        } else {
                            loadingDialog.show();
                            //轮询
                            String token = js.getString("data");
                            pollPayStatus(token);
                        }
                    } else if ("3".equals(status)) {
                        PurchaseOrder.start(activity);
                        activity.finish();
                    } else {
                        TipsToast.showTips(activity, dataBean.getInfo(), Toast.LENGTH_LONG);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });
    }

    //轮询
    private void pollPayStatus(final String token) {
        // Uses the userId cached at construction, not a fresh login lookup.
        Map<String, String> params = new HashMap<>();
        params.put("userid", userId);
        params.put("token", token);
        callback.getOrderNo(params).enqueue(new DialogCallback<ResultBean>(activity, true) {
            @Override
            public void onSuccess(ResultBean dataBean) {
                loadingDialog.dismiss();
                //进入支付页
                PayActivity.launch(activity, "0", token, "0", false);
                activity.finish();
            }

            @Override
            public void onFail(ResultBean dataBean) {
                try {
                    JSONObject jsonObject = new JSONObject(dataBean.getJsonStr());
                    JsonHelper js = new JsonHelper(jsonObject);
                    // The branch uses dataBean.getStatus(), not the parsed body. Status "3" leads
                    // to PurchaseOrder, and status "0" dismisses the dialog and shows the server
                    // message in an alert.
                    switch (dataBean.getStatus()) {
                        case "3":
                            loadingDialog.dismiss();
                            PurchaseOrder.start(activity);
                            activity.finish();
                            break;
                        case "0":
                            loadingDialog.dismiss();
                            showAlert(dataBean.getInfo());
                            break;
                        // Status "-3" and every unlisted status schedule another request after
                        // 5000 ms on a new Handler. Polling stops once the activity is finishing.
                        case "-3":
                        default:
                            //每五秒轮询一次请求
                            if (!activity.isFinishing()) {
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        pollPayStatus(token);
                                    }
                                }, 5000);
                            }
                            break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Shows the message with an empty title and a single "确定" button whose confirm handler does
     * nothing further.
     */
    private void showAlert(String message) {
        new OneButtonRemindDialog(activity, "", message, "确定", new OneButtonRemindDialog.OneRemindListener() {
            @Override
            public void onConfirm() {
            }
        }).show();
    }

    /**
     * 获取结算页
     */
    public void loadOrderData(final Activity orderActivity, Map<String, String> params) {
        // Requests the checkout data and, on success, fills a new OrderDetail that is passed to
        // the host. Parsing stops at the first JSONException, which is only logged, so the host
        // then receives nothing.
        final OrderDetail data = new OrderDetail();
        callback.confirmPurchase(params).enqueue(new DialogCallback<ResultBean>(orderActivity, true) {
            @Override
            public void onSuccess(ResultBean dataBean) {
                try {
                    //返回Json数据
                    JSONObject js = new JSONObject(dataBean.getJsonStr());
                    JsonHelper jsonHelper = new JsonHelper(js);
                    JsonHelper info = new JsonHelper(jsonHelper.getJSONObject("data"));
                    // Server fields are stored in setters whose names differ from the fields:
                    // iscart goes to setRecipient and order_token to setStatus. Code that reads
                    // the order back must use the matching getters.
                    data.setRecipient(info.getString("iscart"));//是否为购物车商品
                    data.setStatus(info.getString("order_token"));
                    List<PurchaseGroup> goodsList = new ArrayList();
                    JsonHelper shopMsg = new JsonHelper(info.getJSONObject("shop"));
                    Iterator it = info.getJSONObject("shop").keys();
                    // Sums every shop's freight so the order-level goods total can exclude it. For
                    // example, freights 10 and 0 with a totalMoney of 210 give a remark of
                    // "200.00".
                    double totalFreight = 0.00;//总运费
                    while (it.hasNext()) {
                        String key = (String) it.next();
                        JsonHelper shopInfo = new JsonHelper(shopMsg.getJSONObject(key));
                        PurchaseGroup purchaseGroup = new PurchaseGroup();
                        // businessname is stored through setGroupId and mid through setGroupName.
                        purchaseGroup.setGroupId(shopInfo.getString("businessname"));
                        purchaseGroup.setGroupName(shopInfo.getString("mid"));
                        JSONArray goods = shopInfo.getJSONArray("goods");
                        List<CartItem> itemList = new ArrayList();
                        //获取商品信息
                        for (int i = 0; i < goods.length(); i++) {
                            CartItem goodsInfo = new CartItem();
                            JsonHelper goodsMsg = new JsonHelper(goods.getJSONObject(i));
                            goodsInfo.setId(goodsMsg.getString("id"));
                            goodsInfo.setSpecificationId(goodsMsg.getString("specification_id"));
                            goodsInfo.setBrand(goodsMsg.getString("brand"));
                            goodsInfo.setName(goodsMsg.getString("name"));
                            goodsInfo.setOriginalPrice(goodsMsg.getString("original_price"));
                            goodsInfo.setPrice(goodsMsg.getString("price"));
                            goodsInfo.setStatus(goodsMsg.getString("status"));
                            goodsInfo.setFrontFace(goodsMsg.getString("front_face"));
                            goodsInfo.setFace(goodsMsg.getString("face"));
                            goodsInfo.setStock(goodsMsg.getString("stock"));
                            goodsInfo.setFreeShip(goodsMsg.getString("free_ship"));
                            goodsInfo.setShipNum(goodsMsg.getString("ship_num"));
                            goodsInfo.setShipPrice(goodsMsg.getString("ship_price"));
                            goodsInfo.setPostageAdd(goodsMsg.getString("postage_add"));
                            goodsInfo.setShipPriceAdd(goodsMsg.getString("ship_price_add"));
                            goodsInfo.setNum(goodsMsg.getString("num"));
                            JsonHelper p = new JsonHelper(goodsMsg.getJSONObject("product"));
                            goodsInfo.setSpecification(p.getString("specification"));//商品规格
                            //商品列表
                            itemList.add(goodsInfo);
                        }
                        purchaseGroup.setItems(itemList);
                        // The shop's totalNum is kept as the group remark.
                        purchaseGroup.setRemark(shopInfo.getString("totalNum"));

                        ShippingInfo shippingInfo = new ShippingInfo();
                        // The shop's credit fields go into ShippingInfo setters: status,
                        // credit_balance, available_balance, rate and max_quota become consignee,
                        // carrier, trackingNo, status and updateTime.
                        JsonHelper c = new JsonHelper(shopInfo.getJSONObject("credit"));
                        shippingInfo.setConsignee(c.getString("status"));//授信状态
                        shippingInfo.setCarrier(c.getString("credit_balance"));//授信额度
                        shippingInfo.setTrackingNo(c.getString("available_balance"));//可用额度
                        shippingInfo.setStatus(c.getString("rate"));//利率
                        shippingInfo.setUpdateTime(c.getString("max_quota"));//最高额度
                        purchaseGroup.setShipping(shippingInfo);
                        // Freight is stored as endTime, the shop's totalMoney as status, and
                        // totalMoney minus freight as startTime. For example, 110 and 10 give
                        // "100.00", and an unparsable freight counts as 0.
                        purchaseGroup.setEndTime(shopInfo.getString("freight"));//运费
                        double freight = parseMoney(purchaseGroup.getEndTime());
                        totalFreight += freight;
                        purchaseGroup.setStatus(shopInfo.getString("totalMoney"));
                        purchaseGroup.setStartTime(formatMoney(parseMoney(shopInfo.getString("totalMoney")) - freight));
                        // Only a payment value of exactly "1" enables the group, and any other
                        // value disables it.
                        if ("1".equals(shopInfo.getString("payment"))) {//是否线下支付
                            purchaseGroup.setEnabled(true);
                        } else {
                            purchaseGroup.setEnabled(false);
                        }
                        //将店铺信息存入列表
                        goodsList.add(purchaseGroup);
                    }
                    data.setGoodsList(goodsList);
                    data.setPhone(info.getString("totalNum"));//商品总数
                    data.setAddress(info.getString("totalMoney"));//订单总金额
                    data.setRemark(formatMoney(parseMoney(data.getAddress()) - totalFreight));//总额减去总运费
                    // The address fields shift into ContactInfo setters: id goes to name, contact
                    // to phone, mobile to province, address to city, provincename to district,
                    // cityname to street and areaname to zipCode.
                    JsonHelper address = new JsonHelper(info.getJSONObject("useraddress"));
                    ContactInfo contactInfo = new ContactInfo();
                    contactInfo.setName(address.getString("id"));//收货地址id
                    contactInfo.setPhone(address.getString("contact"));
                    contactInfo.setProvince(address.getString("mobile"));
                    contactInfo.setCity(address.getString("address"));
                    contactInfo.setDistrict(address.getString("provincename"));
                    contactInfo.setStreet(address.getString("cityname"));
                    contactInfo.setZipCode(address.getString("areaname"));
                    data.setShippingInfo(contactInfo);
                    // A PayOrderActivity receives the data through bindOrder. Any other host is
                    // cast to PayCarOrderActivity, so a third activity type throws
                    // ClassCastException.
                    if (orderActivity instanceof PayOrderActivity) {
                        PayOrderActivity currentOrderActivity = (PayOrderActivity) orderActivity;
                        currentOrderActivity.bindOrder(data);
                    } else {
                        PayCarOrderActivity currentCarOrderActivity = (PayCarOrderActivity) orderActivity;
                        currentCarOrderActivity.showOrder(data);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFail(ResultBean dataBean) {
                // Failure only shows the server's info text, and no data reaches the host.
                TipsToast.showTips(orderActivity, dataBean.getInfo(), Toast.LENGTH_LONG);
            }
        });
    }

    /**
     * Looks up only the child views of the type it was built for and leaves the rest null, so
     * binding code must touch only fields of the matching type. The three watcher fields keep the
     * last attached watcher so the next bind can detach it.
     */
    class PayOrderViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout addressLayout;//第一步收货信息
        private TextView contactText;//姓名
        private TextView mobileText;//电话
        private TextView addressText;//地址
        public TextView shopNameText;//第二步店铺名称
        private ImageView goodsImage;//商品图片
        private TextView goodsNameText;//商品名称
        private TextView priceText;//现价
        private TextView originalPriceText;//原价
        private TextView quantityText;//商品数量

        private TextView specText;//商品规格
        private ImageView editableGoodsImage;
        private TextView editableGoodsNameText;
        private TextView editablePriceText;
        private TextView editableOriginalPriceText;
        private TextView editableQuantityText;
        private TextView editableSpecText;
        private LinearLayout decreaseLayout;
        private LinearLayout increaseLayout;
        private EditText quantityEdit;// 选择数量
        private SimpleTextWatcher numWatcher;
        private SimpleTextWatcher remarkWatcher;
        private SimpleTextWatcher creditWatcher;

        private TextView creditBalanceText;//授信额度-第三步
        private EditText creditAmountEdit;//使用授信支付金额
        private TextView cashDueText;
        private EditText remarkEdit;//订单备注
        private TextView deliveryTimeText;
        private TextView totalNumText;//订单合计：商品的总件数
        private TextView totalPriceText;//订单合计：商品的总价
        private TextView freightText;//运费

        private LinearLayout deliveryTimeLayout;
        private LinearLayout creditInputLayout;//可使用授信支付布局
        private LinearLayout offlinePayLayout;//线下支付布局
        private ImageView offlinePayCheck;//现金支付-选中按钮
        private LinearLayout creditPayLayout;//授信支付布局
        private TextView creditLineText;//授信额度
        private TextView creditPayableText;//可支付订单金额
        private ImageView creditPayCheck;//授信支付-选中按钮

        /**
         * The type argument must match the layout inflated in onCreateViewHolder. Types 2 and 4
         * share view ids, and type 4 also finds the minus, plus and quantity-input views.
         */
        public PayOrderViewHolder(View itemView, int type) {
            super(itemView);
            switch (type) {
                case 0:
                    addressLayout = (LinearLayout) itemView.findViewById(R.id.pay_order_adress_ll);
                    contactText = (TextView) itemView.findViewById(R.id.pay_order_contact);//姓名
                    mobileText = (TextView) itemView.findViewById(R.id.pay_order_mobile);//电话
                    addressText = (TextView) itemView.findViewById(R.id.pay_order_address);//地址
                    break;
                case 1:
                    shopNameText = (TextView) itemView.findViewById(R.id.store_name);//店铺名称
                    break;
                case 2:
                    goodsImage = (ImageView) itemView.findViewById(R.id.pay_order_front_face);
                    goodsNameText = (TextView) itemView.findViewById(R.id.pay_order_name);
                    priceText = (TextView) itemView.findViewById(R.id.pay_order_price);
                    originalPriceText = (TextView) itemView.findViewById(R.id.pay_order_old_price);
                    quantityText = (TextView) itemView.findViewById(R.id.pay_order_stock_num);
                    specText = (TextView) itemView.findViewById(R.id.pay_goods_norms);
                    break;
                case 3:
                    freightText = (TextView) itemView.findViewById(R.id.pay_order_ship_price);//运费
                    creditBalanceText = (TextView) itemView.findViewById(R.id.pay_order_credit_balance);//授信额度
                    creditAmountEdit = (EditText) itemView.findViewById(R.id.pay_order_credit_made);//使用授信支付金额
                    cashDueText = (TextView) itemView.findViewById(R.id.pay_order_credit_also);
                    remarkEdit = (EditText) itemView.findViewById(R.id.pay_order_credit_message);//订单备注
                    deliveryTimeText = (TextView) itemView.findViewById(R.id.pay_order_credit_time);

                    totalNumText = (TextView) itemView.findViewById(R.id.pay_order_credit_goods_total_num);
                    totalPriceText = (TextView) itemView.findViewById(R.id.pay_order_credit_goods_total_price);
                    deliveryTimeLayout = (LinearLayout) itemView.findViewById(R.id.time_layout);
                    creditInputLayout = (LinearLayout) itemView.findViewById(R.id.pay_order_credit_ll);//可使用授信支付布局
                    offlinePayLayout = (LinearLayout) itemView.findViewById(R.id.get_goods_pay_layout);//线下支付布局
                    offlinePayCheck = (ImageView) itemView.findViewById(R.id.get_goods_pay_check);//现金支付-选中按钮
                    creditPayLayout = (LinearLayout) itemView.findViewById(R.id.credit_pay_layout);//授信支付
                    creditLineText = (TextView) itemView.findViewById(R.id.credit_line_tv);//授信额度
                    creditPayableText = (TextView) itemView.findViewById(R.id.credit_can_pay_tv);//可支付订单金额
                    creditPayCheck = (ImageView) itemView.findViewById(R.id.credit_pay_check);//授信支付-选中按钮
                    break;
                case 4:
                    editableGoodsImage = (ImageView) itemView.findViewById(R.id.pay_order_front_face);
                    editableGoodsNameText = (TextView) itemView.findViewById(R.id.pay_order_name);
                    editablePriceText = (TextView) itemView.findViewById(R.id.pay_order_price);
                    editableOriginalPriceText = (TextView) itemView.findViewById(R.id.pay_order_old_price);
                    editableQuantityText = (TextView) itemView.findViewById(R.id.pay_order_stock_num);
                    editableSpecText = (TextView) itemView.findViewById(R.id.pay_goods_norms);
                    decreaseLayout = (LinearLayout) itemView.findViewById(R.id.pay_order_remove);//商品减
                    increaseLayout = (LinearLayout) itemView.findViewById(R.id.pay_order_add);//商品加
                    quantityEdit = (EditText) itemView.findViewById(R.id.pay_order_select_num);//商品数量
                    break;
            }
        }
    }
}
