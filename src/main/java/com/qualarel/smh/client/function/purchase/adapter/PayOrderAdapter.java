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

    private Context context;
    private List<CartItem> items;
    private List<CartItem> payItems;
    private Activity activity;
    private PurchaseApi callback;
    private LoadingDialog loadingDialog;
    private String userId;
    private boolean updating = false;

    public PayOrderAdapter(Context context, List<CartItem> items, PurchaseApi callback) {
        this.context = context;
        this.items = items;
        // The context must be an Activity; any other Context fails this cast with
        // ClassCastException.
        this.activity = (Activity) context;
        this.callback = callback;
        this.loadingDialog = new LoadingDialog(activity);
        // userId is captured once here and used for polling. submitOrder reads it again at call
        // time.
        userId = ClientApplication.getInstance().loadLoginInfo().getUserId();
    }

    //设置是否正在更新
    public void setUpdating(boolean update) {
        // While true, the typed-quantity watcher ignores text changes, so text set by the host is
        // not parsed back into the item.
        updating = update;
    }

    @Override
    public PayOrderViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        PayOrderViewHolder holder;
        // View types 0 to 4 must match getItemViewType. An unknown type falls back to the plain
        // goods layout and holder type 2.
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
        int type = getItemViewType(position);
        // Each holder has only the views for its own type looked up, so each case may touch only
        // its own fields; the rest are null.
        final CartItem item = items.get(position);
        switch (type) {
            case 0://收货地址
                final ContactInfo contactInfo = item.getContactInfo();
                holder.q.setText(contactInfo.getContact());
                holder.r.setText(contactInfo.getMobile());
                holder.s.setText(contactInfo.getProvinceName() + contactInfo.getCityName() + contactInfo.getAreaName() + contactInfo.getAddress());
                // The placeholder text is applied after the real values, so it replaces the name
                // and address whenever there is no contact name.
                if (TextUtils.isEmpty(contactInfo.getContact())) {
                    holder.q.setText("暂无收货人");
                    holder.s.setText("请点击选择收货地址");
                }
                holder.p.setOnClickListener(new View.OnClickListener() {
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
                holder.n.setText(item.getShopName());
                break;
            case 2:
                ImageLoader.loadWithPlaceholder(context, item.getFrontFace(), holder.t, R.drawable.smdd_place_120, R.drawable.smdd_place_120);
                holder.x.setText("x" + item.getNum());
                holder.v.setText("￥" + item.getPrice());

                // The strike-through is applied on every bind. The original price row is hidden
                // when the value is empty.
                holder.w.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG); // 加删除线
                if (TextUtils.isEmpty(item.getOriginalPrice())) {
                    holder.w.setVisibility(View.GONE);
                } else {
                    holder.w.setVisibility(View.VISIBLE);
                    holder.w.setText("￥" + item.getOriginalPrice());
                }
                holder.u.setText(item.getName());
                if (!TextUtils.isEmpty(item.getSpecification())) {
                    holder.y.setText(item.getSpecification());
                } else {
                    holder.y.setText("");
                }
                break;
            case 3://订单商品信息，订单合计
                holder.O.setText("共" + item.getTotalNum() + "件商品");
                holder.P.setText("￥" + item.getTotalMoney());
                if (holder.remarkWatcher != null) {
                    holder.N.removeTextChangedListener(holder.remarkWatcher);
                }
                if (holder.creditWatcher != null) {
                    holder.M.removeTextChangedListener(holder.creditWatcher);
                }
                holder.N.setText(item.getRemark());
                if (parseMoney(item.getFreight()) > 0) {
                    holder.K.setText("￥" + item.getFreight());
                    // When freight is charged, it is subtracted from the cash figure and listed
                    // separately. Total 100.00, credit 30.00 and freight 10.00 show "还需支付现金60.00元
                    // + 运费10.00元". Without freight, total 100.00 and credit 30.00 show 70.00 and
                    // the freight row reads 包邮. The credit watcher below repeats this text, so
                    // both places must change together.
                    holder.J.setText("还需支付现金" + formatMoney(parseMoney(item.getTotalMoney()) - parseMoney(item.getCreditAmount()) - parseMoney(item.getFreight())) + "元 + 运费" + item.getFreight() + "元");
                } else {
                    holder.J.setText("还需支付现金" + formatMoney(parseMoney(item.getTotalMoney()) - parseMoney(item.getCreditAmount())) + "元");
                    holder.K.setText("包邮");
                }
                //如果店铺额度大于0，那么显示额度支付布局，否则隐藏额度支付布局
                if (item.getMaxCredit() > 0) {
                    holder.T.setVisibility(View.VISIBLE);
                } else {
                    holder.T.setVisibility(View.GONE);
                }

                // An empty credit line sets the available balance to "0.00"; the credit line text
                // shown below is left as it is.
                if (TextUtils.isEmpty(item.getCredit().getCreditLine())) {
                    item.getCredit().setAvailableBalance("0.00");
                }
                holder.I.setText("当前授信额度为" + item.getCredit().getCreditLine() + "元,本次使用最高额度为" + formatMoney(item.getMaxCredit()) + "元");
                //订单备注
                holder.remarkWatcher = new SimpleTextWatcher() {
                    // processing is cleared while the handler runs, so any text change it triggers
                    // is ignored rather than handled again.
                    private boolean processing = true;

                    @Override
                    public void afterTextChanged(Editable s) {
                        super.afterTextChanged(s);
                        if (processing) {
                            processing = false;
                            // The same position check as the quantity listeners: the remark is
                            // stored only into the item this watcher was bound with.
                            int pos = holder.getAdapterPosition();
                            if (pos == position) {
                                item.setRemark(s.toString());
                            }
                            processing = true;
                        }
                    }
                };
                holder.N.addTextChangedListener(holder.remarkWatcher);
                holder.M.setText(item.getCreditAmount());
                //监听使用额度付款的输入框的值
                holder.creditWatcher = new SimpleTextWatcher() {
                    private boolean processing = true;

                    @Override
                    public void afterTextChanged(Editable s) {
                        if (processing) {
                            processing = false;
                            int pos = holder.getAdapterPosition();
                            if (pos == position) {
                                // Empty or non-numeric input counts as 0 and is stored as "0.00".
                                // Every other value is stored with two decimals, so "12.3" becomes
                                // "12.30".
                                double currentValue = parseMoney(s.toString());
                                item.setCreditAmount(formatMoney(currentValue));
                                //以下为是否包邮提示信息
                                if (parseMoney(item.getFreight()) > 0) {
                                    holder.J.setText("还需支付现金" + formatMoney(parseMoney(item.getTotalMoney()) - parseMoney(item.getCreditAmount()) - parseMoney(item.getFreight())) + "元 + 运费" + item.getFreight() + "元");
                                } else {
                                    holder.J.setText("还需支付现金" + formatMoney(parseMoney(item.getTotalMoney()) - parseMoney(item.getCreditAmount())) + "元");
                                }
                            }
                            processing = true;
                        }
                    }
                };
                holder.M.addTextChangedListener(holder.creditWatcher);
                holder.W.setText("（￥" + item.getCredit().getCreditLine() + "）");
                holder.X.setText("可支付订单金额 ￥" + formatMoney(item.getMaxCredit()));
                //是否显示线下支付布局
                if (item.isOfflinePayEnabled()) {
                    holder.S.setVisibility(View.VISIBLE);
                } else {
                    holder.S.setVisibility(View.GONE);
                }
                holder.U.setImageResource(item.isOfflinePaySelected() ? R.drawable.pay_sel_btn : R.drawable.pay_sel_btn_gray);
                holder.V.setImageResource(item.isCreditPaySelected() ? R.drawable.pay_sel_btn : R.drawable.pay_sel_btn_gray);
                holder.Q.setVisibility(item.isCreditPaySelected() ? View.VISIBLE : View.GONE);

                //线下支付选择按钮监听事件
                holder.S.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Offline payment and credit payment are exclusive. Toggling one always
                        // clears the other and greys its button, and the credit input area Q is
                        // shown only while credit payment is selected.
                        if (item.isOfflinePaySelected()) {
                            item.setOfflinePaySelected(false);
                        } else {
                            item.setOfflinePaySelected(true);
                        }
                        if (item.isOfflinePaySelected()) {
                            holder.U.setImageResource(R.drawable.pay_sel_btn);
                        } else {
                            holder.U.setImageResource(R.drawable.pay_sel_btn_gray);
                        }
                        item.setCreditPaySelected(false);
                        holder.V.setImageResource(R.drawable.pay_sel_btn_gray);
                        holder.Q.setVisibility(View.GONE);
                    }
                });

                //授信付款选择按钮监听事件
                holder.T.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (item.isCreditPaySelected()) {
                            item.setCreditPaySelected(false);
                        } else {
                            item.setCreditPaySelected(true);
                        }
                        if (item.isCreditPaySelected()) {
                            holder.V.setImageResource(R.drawable.pay_sel_btn);
                            holder.Q.setVisibility(View.VISIBLE);
                        } else {
                            holder.V.setImageResource(R.drawable.pay_sel_btn_gray);
                            holder.Q.setVisibility(View.GONE);
                        }
                        item.setOfflinePaySelected(false);
                        holder.U.setImageResource(R.drawable.pay_sel_btn_gray);
                    }
                });
                break;
            case 4://可调整数量的商品
                ImageLoader.loadWithPlaceholder(context, item.getFrontFace(), holder.z, R.drawable.smdd_place_120, R.drawable.smdd_place_120);
                holder.D.setText("x" + item.getNum());
                holder.B.setText("￥" + item.getPrice());

                holder.C.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG); // 加删除线
                if (TextUtils.isEmpty(item.getOriginalPrice())) {
                    holder.C.setVisibility(View.GONE);
                } else {
                    holder.C.setVisibility(View.VISIBLE);
                    holder.C.setText("￥" + item.getOriginalPrice());
                }
                holder.A.setText(item.getName());
                if (holder.numWatcher != null) {
                    holder.H.removeTextChangedListener(holder.numWatcher);
                }
                try {
                    holder.H.setText(item.getNum());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (!TextUtils.isEmpty(item.getSpecification())) {
                    holder.E.setText(item.getSpecification());
                } else {
                    holder.E.setText("");
                }
                //减少数量
                holder.F.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Acts only while holder.getAdapterPosition() still equals the position captured when this
                        // listener was bound, so a listener from an earlier bind of a recycled
                        // holder does not change another item.
                        if (holder.getAdapterPosition() == position) {
                            // The quantity never drops below 1 here. "1", "0" and non-numeric text
                            // all end at 1, and "4" gives 3.
                            int count = parseCount(item.getNum());
                            if (count > 1) {
                                count = count - 1;
                            } else {
                                count = 1;
                            }
                            //更新
                            item.setNum("" + count);
                            refreshOrderActivity();
                            holder.D.setText("x" + count);
                            holder.H.setText("" + count);
                        }
                    }
                });
                //增加数量
                holder.G.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (holder.getAdapterPosition() == position) {
                            // maxCount is reused as the new quantity. Below the limit the quantity
                            // becomes count + 1; otherwise it stays at the limit, so a stored
                            // quantity above the limit is pulled down. With a limit of 5, 3 gives
                            // 4, 5 stays 5 and 7 gives 5. An unparsable limit counts as 0 and sets
                            // the quantity to 0.
                            int maxCount = parseCount(item.getMaxCount());

                            int count = parseCount(item.getNum());
                            if (count < maxCount) {
                                maxCount = count + 1;
                            }
                            //更新
                            item.setNum("" + maxCount);
                            refreshOrderActivity();
                            holder.D.setText("x" + maxCount);
                            holder.H.setText("" + maxCount);
                        }
                    }
                });

                //输入数量
                holder.numWatcher = new SimpleTextWatcher() {
                    // maxCount is read once, when this watcher is created at bind time. Typed
                    // values at or above it are clamped to it. Empty or non-numeric text parses to
                    // 0 and is written back as "0".
                    int maxCount = parseCount(item.getMaxCount());
                    boolean guard = true;

                    @Override
                    public void afterTextChanged(Editable s) {
                        // guard blocks the re-entry caused by holder.H.setText below, which fires
                        // this watcher again. While updating is true, text set by the host is not
                        // written back into the item.
                        if (guard && !updating) {
                            guard = false;
                            if (holder.getAdapterPosition() == position) {
                                int count = parseCount(s.toString());
                                if (count >= maxCount) {
                                    count = maxCount;
                                }
                                if (position == holder.getAdapterPosition()) {
                                    item.setNum("" + count);
                                }
                                //更新
                                refreshOrderActivity();
                                holder.D.setText("x" + count);
                                holder.H.setText("" + count);
                                // Rewriting the text resets the caret, so it is moved back to the
                                // end of the digits; after "12" it sits at index 2.
                                holder.H.setSelection(String.valueOf(count).length());
                            }
                            guard = true;
                        }
                    }
                };
                holder.H.addTextChangedListener(holder.numWatcher);
                break;
        }
    }

    private void refreshOrderActivity() {
        // Only PayOrderActivity recalculates its total; with any other host the quantity changes
        // without a total refresh. Exceptions from the refresh are printed and swallowed, so the
        // quantity change still completes.
        if (activity instanceof PayOrderActivity) {//刷新订单总支付金额
            PayOrderActivity currentOrderActivity = (PayOrderActivity) activity;
            try {
                currentOrderActivity.recalculateTotal();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        int type = -1;
        // itemType values 0 to 4 pass through unchanged. Any other value is shown as a plain goods
        // row (type 2), which keeps layouts and holder fields in step with onCreateViewHolder.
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
        // A new list is built on each call and replaces payItems. It holds only itemType 3 rows,
        // which carry the remark, the credit amount and the payment choices for each shop.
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
        // Null, empty or non-numeric input yields 0.0 instead of throwing, so totals treat a
        // missing amount as zero.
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
        // Null, empty or non-numeric input yields 0, which callers then clamp.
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
        String log;
        try {
            // Two decimals, at least one integer digit, no grouping: 1234.5 gives "1234.50", 0.5
            // gives "0.50" and -20 gives "-20.00". Any formatting failure, including a null
            // amount, gives "0.00".
            DecimalFormat fnum = new DecimalFormat("####0.00");
            log = fnum.format(money);
        } catch (Exception e) {
            e.printStackTrace();
            log = "0.00";
        }
        return log;
    }
    /**
     * 提交订单
     */
    public void submitOrder(final Context context, HashMap<String, String> map, final Boolean polling) {
        // Reads the user id at call time and adds it to the caller's map, which is changed in
        // place.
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
                    // A newly created order opens PayActivity with "1"; the fail path below opens
                    // it with "0". The checkout activity is finished so that going back does not
                    // return to it.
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
                    // Status "2" without polling means data is the order id, and payment opens at
                    // once. With polling, data is a token that is polled until the order is ready.
                    // Status "3" opens the order list; any other status shows the server message.
                    if ("2".equals(status)) {
                        if (!polling) {
                            String orderId = js.getString("data");//订单号
                            PayActivity.launch(activity, "0", orderId, "0", false);//封装订单号
                            activity.finish();
                        } else {
                            // The loading dialog stays up for the whole polling run. It is
                            // dismissed only on success, status "3" or status "0".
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
        // Polling has no retry limit. It repeats until success, status "3" or "0", or until the
        // activity is finishing.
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

    private void showAlert(String message) {
        // The title is empty and the confirm callback does nothing.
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
        final OrderDetail data = new OrderDetail();
        callback.confirmPurchase(params).enqueue(new DialogCallback<ResultBean>(orderActivity, true) {
            @Override
            public void onSuccess(ResultBean dataBean) {
                try {
                    //返回Json数据
                    JSONObject js = new JSONObject(dataBean.getJsonStr());
                    JsonHelper jsonHelper = new JsonHelper(js);
                    JsonHelper info = new JsonHelper(jsonHelper.getJSONObject("data"));
                    // OrderDetail fields are reused: recipient holds iscart, status holds
                    // order_token, phone holds totalNum, address holds totalMoney, and remark
                    // holds totalMoney minus all freight. Code that reads OrderDetail must use the
                    // same mapping.
                    data.setRecipient(info.getString("iscart"));//是否为购物车商品
                    data.setStatus(info.getString("order_token"));
                    List<PurchaseGroup> goodsList = new ArrayList();
                    JsonHelper shopMsg = new JsonHelper(info.getJSONObject("shop"));
                    Iterator it = info.getJSONObject("shop").keys();
                    double totalFreight = 0.00;//总运费
                    while (it.hasNext()) {
                        String key = (String) it.next();
                        JsonHelper shopInfo = new JsonHelper(shopMsg.getJSONObject(key));
                        PurchaseGroup purchaseGroup = new PurchaseGroup();
                        // PurchaseGroup fields are reused: groupId holds businessname, groupName
                        // holds mid, remark holds totalNum, endTime holds freight, status holds
                        // totalMoney and startTime holds totalMoney minus freight. enabled is true
                        // only when payment is "1".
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
                        purchaseGroup.setRemark(shopInfo.getString("totalNum"));

                        ShippingInfo shippingInfo = new ShippingInfo();
                        JsonHelper c = new JsonHelper(shopInfo.getJSONObject("credit"));
                        shippingInfo.setConsignee(c.getString("status"));//授信状态
                        shippingInfo.setCarrier(c.getString("credit_balance"));//授信额度
                        shippingInfo.setTrackingNo(c.getString("available_balance"));//可用额度
                        shippingInfo.setStatus(c.getString("rate"));//利率
                        shippingInfo.setUpdateTime(c.getString("max_quota"));//最高额度
                        purchaseGroup.setShipping(shippingInfo);
                        purchaseGroup.setEndTime(shopInfo.getString("freight"));//运费
                        double freight = parseMoney(purchaseGroup.getEndTime());
                        totalFreight += freight;
                        purchaseGroup.setStatus(shopInfo.getString("totalMoney"));
                        // totalMoney 120.00 with freight 10.00 gives "110.00". A non-numeric
                        // freight counts as 0.
                        purchaseGroup.setStartTime(formatMoney(parseMoney(shopInfo.getString("totalMoney")) - freight));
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
                    // totalMoney 250.00 with shop freights of 10.00 and 15.00 gives "225.00".
                    data.setRemark(formatMoney(parseMoney(data.getAddress()) - totalFreight));//总额减去总运费
                    JsonHelper address = new JsonHelper(info.getJSONObject("useraddress"));
                    ContactInfo contactInfo = new ContactInfo();
                    // ContactInfo fields are reused: name holds the address id, phone the contact,
                    // province the mobile, city the address, district the province name, street
                    // the city name and zipCode the area name.
                    contactInfo.setName(address.getString("id"));//收货地址id
                    contactInfo.setPhone(address.getString("contact"));
                    contactInfo.setProvince(address.getString("mobile"));
                    contactInfo.setCity(address.getString("address"));
                    contactInfo.setDistrict(address.getString("provincename"));
                    contactInfo.setStreet(address.getString("cityname"));
                    contactInfo.setZipCode(address.getString("areaname"));
                    data.setShippingInfo(contactInfo);
                    // Any host other than PayOrderActivity is cast to PayCarOrderActivity, and the
                    // cast fails with ClassCastException if the host is neither.
                    if (orderActivity instanceof PayOrderActivity) {
                        PayOrderActivity currentOrderActivity = (PayOrderActivity) orderActivity;
                        currentOrderActivity.bindOrder(data);
                    } else {
                        PayCarOrderActivity currentCarOrderActivity = (PayCarOrderActivity) orderActivity;
                        currentCarOrderActivity.showOrder(data);
                    }

                } catch (JSONException e) {
                    // A JSON error stops the parse, so nothing is bound and no message is shown.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFail(ResultBean dataBean) {
                TipsToast.showTips(orderActivity, dataBean.getInfo(), Toast.LENGTH_LONG);
            }
        });
    }

    class PayOrderViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout p;//第一步收货信息
        private TextView q;//姓名
        private TextView r;//电话
        private TextView s;//地址
        public TextView n;//第二步店铺名称
        private ImageView t;//商品图片
        private TextView u;//商品名称
        private TextView v;//现价
        private TextView w;//原价
        private TextView x;//商品数量

        private TextView y;//商品规格
        private ImageView z;
        private TextView A;
        private TextView B;
        private TextView C;
        private TextView D;
        private TextView E;
        private LinearLayout F;
        private LinearLayout G;
        private EditText H;// 选择数量
        private SimpleTextWatcher numWatcher;
        private SimpleTextWatcher remarkWatcher;
        private SimpleTextWatcher creditWatcher;

        private TextView I;//授信额度-第三步
        private EditText M;//使用授信支付金额
        private TextView J;
        private EditText N;//订单备注
        private TextView L;
        private TextView O;//订单合计：商品的总件数
        private TextView P;//订单合计：商品的总价
        private TextView K;//运费

        private LinearLayout R;
        private LinearLayout Q;//可使用授信支付布局
        private LinearLayout S;//线下支付布局
        private ImageView U;//现金支付-选中按钮
        private LinearLayout T;//授信支付布局
        private TextView W;//授信额度
        private TextView X;//可支付订单金额
        private ImageView V;//授信支付-选中按钮

        /**
         * Only the views of the given type are looked up; the others stay null. Types 2 and 4 use
         * the same view ids from different layouts.
         */
        public PayOrderViewHolder(View itemView, int type) {
            super(itemView);
            switch (type) {
                case 0:
                    p = (LinearLayout) itemView.findViewById(com.qualarel.smh.client.R.id.pay_order_adress_ll);
                    q = (TextView) itemView.findViewById(com.qualarel.smh.client.R.id.pay_order_contact);//姓名
                    r = (TextView) itemView.findViewById(com.qualarel.smh.client.R.id.pay_order_mobile);//电话
                    s = (TextView) itemView.findViewById(com.qualarel.smh.client.R.id.pay_order_address);//地址
                    break;
                case 1:
                    n = (TextView) itemView.findViewById(com.qualarel.smh.client.R.id.store_name);//店铺名称
                    break;
                case 2:
                    t = (ImageView) itemView.findViewById(com.qualarel.smh.client.R.id.pay_order_front_face);
                    u = (TextView) itemView.findViewById(com.qualarel.smh.client.R.id.pay_order_name);
                    v = (TextView) itemView.findViewById(com.qualarel.smh.client.R.id.pay_order_price);
                    w = (TextView) itemView.findViewById(com.qualarel.smh.client.R.id.pay_order_old_price);
                    x = (TextView) itemView.findViewById(com.qualarel.smh.client.R.id.pay_order_stock_num);
                    y = (TextView) itemView.findViewById(com.qualarel.smh.client.R.id.pay_goods_norms);
                    break;
                case 3:
                    K = (TextView) itemView.findViewById(com.qualarel.smh.client.R.id.pay_order_ship_price);//运费
                    I = (TextView) itemView.findViewById(com.qualarel.smh.client.R.id.pay_order_credit_balance);//授信额度
                    M = (EditText) itemView.findViewById(com.qualarel.smh.client.R.id.pay_order_credit_made);//使用授信支付金额
                    J = (TextView) itemView.findViewById(com.qualarel.smh.client.R.id.pay_order_credit_also);
                    N = (EditText) itemView.findViewById(com.qualarel.smh.client.R.id.pay_order_credit_message);//订单备注
                    L = (TextView) itemView.findViewById(com.qualarel.smh.client.R.id.pay_order_credit_time);

                    O = (TextView) itemView.findViewById(com.qualarel.smh.client.R.id.pay_order_credit_goods_total_num);
                    P = (TextView) itemView.findViewById(com.qualarel.smh.client.R.id.pay_order_credit_goods_total_price);
                    R = (LinearLayout) itemView.findViewById(com.qualarel.smh.client.R.id.time_layout);
                    Q = (LinearLayout) itemView.findViewById(com.qualarel.smh.client.R.id.pay_order_credit_ll);//可使用授信支付布局
                    S = (LinearLayout) itemView.findViewById(com.qualarel.smh.client.R.id.get_goods_pay_layout);//线下支付布局
                    U = (ImageView) itemView.findViewById(com.qualarel.smh.client.R.id.get_goods_pay_check);//现金支付-选中按钮
                    T = (LinearLayout) itemView.findViewById(com.qualarel.smh.client.R.id.credit_pay_layout);//授信支付
                    W = (TextView) itemView.findViewById(com.qualarel.smh.client.R.id.credit_line_tv);//授信额度
                    X = (TextView) itemView.findViewById(com.qualarel.smh.client.R.id.credit_can_pay_tv);//可支付订单金额
                    V = (ImageView) itemView.findViewById(com.qualarel.smh.client.R.id.credit_pay_check);//授信支付-选中按钮
                    break;
                case 4:
                    z = (ImageView) itemView.findViewById(com.qualarel.smh.client.R.id.pay_order_front_face);
                    A = (TextView) itemView.findViewById(com.qualarel.smh.client.R.id.pay_order_name);
                    B = (TextView) itemView.findViewById(com.qualarel.smh.client.R.id.pay_order_price);
                    C = (TextView) itemView.findViewById(com.qualarel.smh.client.R.id.pay_order_old_price);
                    D = (TextView) itemView.findViewById(com.qualarel.smh.client.R.id.pay_order_stock_num);
                    E = (TextView) itemView.findViewById(com.qualarel.smh.client.R.id.pay_goods_norms);
                    F = (LinearLayout) itemView.findViewById(com.qualarel.smh.client.R.id.pay_order_remove);//商品减
                    G = (LinearLayout) itemView.findViewById(com.qualarel.smh.client.R.id.pay_order_add);//商品加
                    H = (EditText) itemView.findViewById(com.qualarel.smh.client.R.id.pay_order_select_num);//商品数量
                    break;
            }
        }
    }
}
