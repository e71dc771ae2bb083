/*
 * Renders purchase orders as a flat RecyclerView list in which each OrderEntry is a header,
 * product or footer row, chosen by its getKind value 0, 1 or 2. onCreateViewHolder inflates the
 * layout for that kind, and PurchaseOrderViewHolder looks up only that layout's views.
 * onBindViewHolder then fills them: supplier name and status text, product details with a sized
 * price, or the order total plus action buttons picked from the delivery flag and order status.
 * Footer actions place a call, open logistics or payment, or confirm through a dialog and a
 * SupplierApi request; the context, when it is a PurchaseOrder, then updates its lists. The
 * contact popup and the last paid order id are adapter state shared across all rows.
 */
package com.qualarel.smh.client.function.mine.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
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
import com.qualarel.smh.client.function.mine.bean.OrderEntry;
import com.qualarel.smh.client.function.mine.order.MyLogistics;
import com.qualarel.smh.client.function.mine.order.PurchaseOrder;
import com.qualarel.smh.client.function.mine.order.PurchaseOrderDetailActivity;
import com.qualarel.smh.client.function.mine.supplier.SupplierApi;
import com.qualarel.smh.client.function.purchase.PayActivity;
import com.qualarel.smh.client.http.api.ObserverCallback;
import com.qualarel.smh.client.http.api.ResultBean;
import com.qualarel.smh.client.http.api.ServiceFactory.ServiceBuilder;
import com.qualarel.smh.client.imgloader.ImageLoader;
import com.qualarel.smh.client.utils.CallUtil;
import com.qualarel.smh.client.views.AccountRemindDialog;
import com.qualarel.smh.client.views.SafeClickListener;
import com.qualarel.smh.client.views.TipsToast;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class PurchaseOrderAdapter extends RecyclerView.Adapter<PurchaseOrderAdapter.PurchaseOrderViewHolder> {

    private Context context;
    private LayoutInflater inflater;
    private List<OrderEntry> orders;
    /**
     * Views of the contact popup, reassigned each time showContactPopup builds a new window.
     */
    private TextView mobileText, landlineText;
    private LinearLayout mobileLayout, landlineLayout;
    /**
     * Non-null only while a contact popup exists; its dismiss listener sets it back to null.
     */
    private PopupWindow popupWindow;
    /**
     * Id of the order whose pay button was last tapped, read back through getPayOrderId.
     */
    private String payOrderId;

    public PurchaseOrderAdapter(List<OrderEntry> orders, Context context) {
        this.orders = orders;
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public PurchaseOrderViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is the row's getKind value. Only kinds 0, 1 and 2 have layouts; any other value
        // matches no case and returns null.
        PurchaseOrderViewHolder catefoldViewHolder = null;
        View itemView = null;
        switch (viewType) {
            case 0:
                itemView = inflater.inflate(R.layout.supplier_recycle_head, parent, false);
                catefoldViewHolder = new PurchaseOrderViewHolder(itemView, 0);
                break;
            case 1:
                itemView = inflater.inflate(R.layout.activity_purchase_order_product_item, parent, false);
                catefoldViewHolder = new PurchaseOrderViewHolder(itemView, 1);
                break;
            case 2:
                itemView = inflater.inflate(R.layout.purchase_recycle_foot, parent, false);
                catefoldViewHolder = new PurchaseOrderViewHolder(itemView, 2);
                break;
        }
        return catefoldViewHolder;
    }

    @Override
    public void onBindViewHolder(final PurchaseOrderViewHolder holder, int position) {
        int viewType = getItemViewType(position);
        // Each case below touches only the holder fields that its own layout has, so the holder
        // must have been created for the same kind as this position.
        final OrderEntry order = orders.get(position);
        switch (viewType) {
            case 0:
                holder.companyName.setText(order.getSupplierName());
                // Status codes 0 to 4 map to fixed labels, and any other code shows 已收货.
                switch (order.getOrderStatus()) {
                    case "0":
                        holder.statusText.setText("待付款");
                        break;
                    case "1":
                        holder.statusText.setText("待发货");
                        break;
                    case "2":
                        holder.statusText.setText("待收货");
                        break;
                    case "3":
                        holder.statusText.setText("已完成");
                        break;
                    case "4":
                        holder.statusText.setText("已关闭");
                        break;
                    default:
                        holder.statusText.setText("已收货");
                }
                break;
            case 1:
                holder.titleText.setText(order.getName());
                holder.typeText.setText(order.getSpecifications());
                holder.quantityText.setText("x" + order.getNums());
                ImageLoader.loadWithPlaceholder(context, order.getImg(), holder.productImage, R.drawable.smdd_place_120, R.drawable.smdd_place_120);
                if (!TextUtils.isEmpty(order.getPrice())) {
                    // Locale.US keeps '.' as the decimal separator, so indexOf(".") finds it. For
                    // example, price 12.5 formats to ￥12.50 with the point at index 3. The symbol
                    // (0–1) and the cents 50 (4–6) get 10dip, 12 (1–3) gets 12dip, and the point
                    // keeps the default size. getPrice must parse as a BigDecimal.
                    String priceStr = "￥" + new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.US)).format(new BigDecimal(order.getPrice()));
                    SpannableString ss = new SpannableString(priceStr);
                    int textSizeUnit = 10;
                    int textSizeIntegerPart = 12;
                    int indexPoint = priceStr.indexOf(".");
                    ss.setSpan(new AbsoluteSizeSpan(textSizeUnit, true), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    ss.setSpan(new AbsoluteSizeSpan(textSizeIntegerPart, true), 1, indexPoint, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    ss.setSpan(new AbsoluteSizeSpan(textSizeUnit, true), indexPoint + 1, ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    holder.priceText.setText(ss);
                } else {
                    holder.priceText.setText("");
                }
                // Status 0 shows the shelf label and status 1 hides it. Any other value leaves the
                // visibility set by this recycled view's previous binding.
                if ("0".equals(order.getStatus())) {
                    holder.shelfLabel.setVisibility(View.VISIBLE);
                } else if ("1".equals(order.getStatus())) {
                    holder.shelfLabel.setVisibility(View.GONE);
                }
                // The listener captures this row's order. The detail screen's result comes back
                // under request code 7, and nothing opens when the context is not an Activity.
                holder.itemLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(context, PurchaseOrderDetailActivity.class);
                        intent.putExtra("id", order.getId());
                        if (context instanceof Activity) {
                            ((Activity) context).startActivityForResult(intent, 7);
                        }
                    }
                });
                break;
            case 2:
                if (!TextUtils.isEmpty(order.getOrderTotal())) {
                    // Same sizing as the product price, shifted by the three-character prefix 总价:,
                    // so ￥ is at index 3 and the integer part starts at 4. For example, 100 gives
                    // 总价:￥100.00 with the point at 7: 100 (4–7) is sized 12dip and 00 (8–10) is
                    // sized 10dip.
                    String priceStr = "总价:￥" + new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.US)).format(new BigDecimal(order.getOrderTotal()));
                    SpannableString ss = new SpannableString(priceStr);
                    int textSizeUnit = 10;
                    int textSizeIntegerPart = 12;
                    int indexPoint = priceStr.indexOf(".");
                    ss.setSpan(new AbsoluteSizeSpan(textSizeUnit, true), 3, 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    ss.setSpan(new AbsoluteSizeSpan(textSizeIntegerPart, true), 4, indexPoint, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    ss.setSpan(new AbsoluteSizeSpan(textSizeUnit, true), indexPoint + 1, ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    holder.totalPriceText.setText(ss);
                } else {
                    holder.totalPriceText.setText("");
                }
                // Every action is hidden first so a recycled footer never keeps buttons from
                // another order. Below this, only bottomLayout is ever hidden; everything else is
                // only turned on.
                holder.relationButton.setVisibility(View.GONE);
                holder.progressButton.setVisibility(View.GONE);
                holder.deleteButton.setVisibility(View.GONE);
                holder.payButton.setVisibility(View.GONE);
                holder.confirmReceptionButton.setVisibility(View.GONE);
                holder.cancelButton.setVisibility(View.GONE);
                holder.noPayedText.setVisibility(View.GONE);
                // Both codes go through Integer.parseInt, so they must be numeric strings. If
                // either is empty, every action stays hidden and bottomLayout keeps whatever
                // visibility it had before.
                if (!TextUtils.isEmpty(order.getOrderStatus()) && !TextUtils.isEmpty(order.getIsDelivery())) {
                    holder.bottomLayout.setVisibility(View.VISIBLE);
                    switch (Integer.parseInt(order.getIsDelivery())) {
                        // Delivery flag 0: the contact button shows for statuses 0 to 5. Pay is
                        // added at 0, progress at 1, 2, 3 and 5, confirm receipt at 2, and delete
                        // at 4. Any delivery flag other than 0 or 1 shows no action.
                        case 0:
                            holder.noPayedText.setVisibility(View.GONE);
                            switch (Integer.parseInt(order.getOrderStatus())) {
                                case 0:
                                    holder.relationButton.setVisibility(View.VISIBLE);
                                    holder.payButton.setVisibility(View.VISIBLE);
                                    break;
                                case 1:
                                    holder.relationButton.setVisibility(View.VISIBLE);
                                    holder.progressButton.setVisibility(View.VISIBLE);
                                    break;
                                case 2:
                                    holder.relationButton.setVisibility(View.VISIBLE);
                                    holder.progressButton.setVisibility(View.VISIBLE);
                                    holder.confirmReceptionButton.setVisibility(View.VISIBLE);
                                    break;
                                case 3:
                                    holder.relationButton.setVisibility(View.VISIBLE);
                                    holder.progressButton.setVisibility(View.VISIBLE);
                                    break;
                                case 4:
                                    holder.relationButton.setVisibility(View.VISIBLE);
                                    holder.deleteButton.setVisibility(View.VISIBLE);
                                    break;
                                case 5:
                                    holder.relationButton.setVisibility(View.VISIBLE);
                                    holder.progressButton.setVisibility(View.VISIBLE);
                                    break;
                            }
                            break;
                        // Delivery flag 1: the not-paid text shows. Status 1 and 2 hide the whole
                        // bar, 3 and 5 offer progress, and 4 offers delete.
                        case 1:
                            holder.noPayedText.setVisibility(View.VISIBLE);
                            switch (Integer.parseInt(order.getOrderStatus())) {
                                case 0:
                                    // At status 0, getAid() of 0 offers cancel and any other
                                    // number offers progress. getAid() must also be a numeric
                                    // string here.
                                    switch (Integer.parseInt(order.getAid())) {
                                        case 0:
                                            holder.cancelButton.setVisibility(View.VISIBLE);
                                            break;
                                        default:
                                            holder.progressButton.setVisibility(View.VISIBLE);
                                            break;
                                    }
                                    break;
                                case 1:
                                    holder.bottomLayout.setVisibility(View.GONE);
                                    break;
                                case 2:
                                    holder.bottomLayout.setVisibility(View.GONE);
                                    break;
                                case 3:
                                    holder.progressButton.setVisibility(View.VISIBLE);
                                    break;
                                case 4:
                                    holder.deleteButton.setVisibility(View.VISIBLE);
                                    break;
                                case 5:
                                    holder.progressButton.setVisibility(View.VISIBLE);
                                    break;
                            }
                            break;
                    }
                }
                // Listeners are set on every footer bind, even for hidden buttons, and each
                // captures this row's order. With both numbers present the chooser popup opens;
                // with only one, that number is dialled directly; with neither, a toast is shown.
                holder.relationButton.setOnClickListener(new SafeClickListener() {
                    @Override
                    public void onSafeClick(View view) {
                        if (!TextUtils.isEmpty(order.getTel()) && !TextUtils.isEmpty(order.getMobile())) {
                            showContactPopup(order);
                            // showContactPopup dismisses an already open popup instead of building
                            // one, and the dismiss listener clears the field. So this check shows
                            // a window only when one was just built.
                            if (popupWindow != null) {
                                popupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
                            }
                        } else if (!TextUtils.isEmpty(order.getTel())) {
                            CallUtil.call(context, order.getTel());
                        } else if (!TextUtils.isEmpty(order.getMobile())) {
                            CallUtil.call(context, order.getMobile());
                        } else {
                            TipsToast.showTips(context, context.getResources().getString(R.string.goods_manage_toast_no), Toast.LENGTH_SHORT);
                        }
                    }
                });
                holder.progressButton.setOnClickListener(new SafeClickListener() {
                    @Override
                    public void onSafeClick(View view) {
                        MyLogistics.start(context, order.getId(), "0");
                    }
                });
                holder.payButton.setOnClickListener(new SafeClickListener() {
                    @Override
                    public void onSafeClick(View view) {
                        // Stored before launching, so getPayOrderId reports this order after the
                        // launch.
                        payOrderId = order.getId();
                        PayActivity.launch(context, "1", payOrderId, "0", false);
                    }
                });
                holder.confirmReceptionButton.setOnClickListener(new SafeClickListener() {
                    @Override
                    public void onSafeClick(View view) {
                        confirmReceipt(order);
                    }
                });
                holder.deleteButton.setOnClickListener(new SafeClickListener() {
                    @Override
                    public void onSafeClick(View view) {
                        deleteOrder(order);
                    }
                });
                holder.cancelButton.setOnClickListener(new SafeClickListener() {
                    @Override
                    public void onSafeClick(View view) {
                        cancelOrder(order);
                    }
                });
                break;
        }
    }

    /**
     * Sends a request only after the user confirms the dialog; the dialog's cancel does nothing.
     * The request carries the logged-in user id and the order id. On success a PurchaseOrder
     * context drops the order from its tabs; on failure the server's info text is toasted.
     */
    private void cancelOrder(final OrderEntry order) {
        AccountRemindDialog remindDialog = new AccountRemindDialog(context, "是否取消订单", "点错了", "取消", new AccountRemindDialog.RemindListener() {
            @Override
            public void onCancel() {

            }

            @Override
            public void onConfirm() {
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("userid", ClientApplication.getInstance().loadLoginInfo().getUserId());
                params.put("id", order.getId());
                // subscribeOn runs the network call on an io thread, and observeOn delivers the
                // callbacks on the main thread where they can show toasts.
                new ServiceBuilder().build(SupplierApi.class).cancelOrderByBuyer(params)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new ObserverCallback<ResultBean>(context, false) {
                            @Override
                            public void onSuccess(ResultBean result) {
                                TipsToast.showTips(context, "取消成功", Toast.LENGTH_SHORT);
                                if (context instanceof PurchaseOrder) {
                                    ((PurchaseOrder) context).removeOrderFromTabs(order.getId());
                                }
                            }

                            @Override
                            public void onFail(ResultBean result) {
                                TipsToast.showTips(context, result.getInfo(), Toast.LENGTH_SHORT);
                            }
                        });

            }
        });
        remindDialog.show();
    }

    /**
     * Same confirm-then-request flow as cancelOrder, calling the deleteOrder endpoint. On success
     * a PurchaseOrder context receives removeOrderFromAll with the order id.
     */
    private void deleteOrder(final OrderEntry order) {
        AccountRemindDialog remind = new AccountRemindDialog(context, context.getResources().getString(R.string.serve_detail_delete_or_not)
                , context.getResources().getString(R.string.serve_detail_canle), "确认", new AccountRemindDialog.RemindListener() {
            @Override
            public void onCancel() {

            }

            @Override
            public void onConfirm() {
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("userid", ClientApplication.getInstance().loadLoginInfo().getUserId());
                params.put("id", order.getId());
                new ServiceBuilder().build(SupplierApi.class).deleteOrder(params)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new ObserverCallback<ResultBean>(context, false) {
                            @Override
                            public void onSuccess(ResultBean result) {
                                TipsToast.showTips(context, "删除成功", Toast.LENGTH_SHORT);
                                if (context instanceof PurchaseOrder) {
                                    ((PurchaseOrder) context).removeOrderFromAll(order.getId());
                                }
                            }

                            @Override
                            public void onFail(ResultBean result) {
                                TipsToast.showTips(context, result.getInfo(), Toast.LENGTH_SHORT);
                            }
                        });
            }
        });
        remind.show();
    }

    /**
     * Same confirm-then-request flow, calling confirmReceiveGoods. Both success and failure toast
     * the server's info text, and on success a PurchaseOrder context receives refreshAfterReceipt
     * with the order id.
     */
    public void confirmReceipt(final OrderEntry order) {
        AccountRemindDialog remind = new AccountRemindDialog(context,
                context.getResources().getString(R.string.serve_detail_shouhuo_content),
                context.getResources().getString(R.string.cancel),
                context.getResources().getString(R.string.dialog_ok), new AccountRemindDialog.RemindListener() {
            @Override
            public void onCancel() {
            }

            @Override
            public void onConfirm() {
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("userid", ClientApplication.getInstance().loadLoginInfo().getUserId());
                params.put("id", order.getId());
                new ServiceBuilder().build(SupplierApi.class).confirmReceiveGoods(params)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new ObserverCallback<ResultBean>(context, false) {
                            @Override
                            public void onSuccess(ResultBean result) {
                                TipsToast.showTips(context, result.getInfo(), Toast.LENGTH_SHORT);
                                //刷新当前列表
                                if (context instanceof PurchaseOrder) {
                                    ((PurchaseOrder) context).refreshAfterReceipt(order.getId());
                                }
                            }

                            @Override
                            public void onFail(ResultBean result) {
                                TipsToast.showTips(context, result.getInfo(), Toast.LENGTH_SHORT);
                            }
                        });
            }
        });
        remind.show();
    }

    @Override
    public int getItemCount() {
        return orders.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The entry's kind is both the view type and the key that decides which layout and which
        // holder fields a row uses.
        return orders.get(position).getKind();
    }

    /**
     * One holder class serves all three kinds. Only the fields for the type passed to the
     * constructor are looked up and the rest stay null, so a holder may only be bound to rows of
     * that kind.
     */
    class PurchaseOrderViewHolder extends RecyclerView.ViewHolder {
        public TextView companyName;
        public TextView statusText;
        public ImageView productImage;
        public TextView titleText;
        public TextView typeText;
        public TextView quantityText;
        public TextView priceText;
        public TextView shelfLabel;
        public LinearLayout itemLayout;
        public TextView totalPriceText;
        public TextView relationButton;
        public TextView progressButton;
        public TextView payButton;
        public TextView confirmReceptionButton;
        public TextView deleteButton;
        public TextView cancelButton;
        public LinearLayout bottomLayout;
        public TextView noPayedText;

        public PurchaseOrderViewHolder(View itemView, int type) {
            super(itemView);
            switch (type) {
                case 0:
                    companyName = (TextView) itemView.findViewById(R.id.company_name);
                    statusText = (TextView) itemView.findViewById(R.id.status);
                    break;
                case 1:
                    productImage = (ImageView) itemView.findViewById(R.id.order_common_im);
                    shelfLabel = (TextView) itemView.findViewById(R.id.order_common_shelf);
                    titleText = (TextView) itemView.findViewById(R.id.order_common_title);
                    priceText = (TextView) itemView.findViewById(R.id.order_common_price);
                    typeText = (TextView) itemView.findViewById(R.id.order_common_type);
                    quantityText = (TextView) itemView.findViewById(R.id.order_common_num);
                    itemLayout = (LinearLayout) itemView.findViewById(R.id.order_common_ll);
                    break;
                case 2:
                    totalPriceText = (TextView) itemView.findViewById(R.id.total_price);
                    relationButton = (TextView) itemView.findViewById(R.id.purchase_order_interrelation);
                    progressButton = (TextView) itemView.findViewById(R.id.purchase_order_progress);
                    payButton = (TextView) itemView.findViewById(R.id.purchase_order_pay);
                    confirmReceptionButton = (TextView) itemView.findViewById(R.id.purchase_order_confim_reception);
                    deleteButton = (TextView) itemView.findViewById(R.id.purchase_order_delete);
                    cancelButton = (TextView) itemView.findViewById(R.id.purchase_order_cancel);
                    bottomLayout = (LinearLayout) itemView.findViewById(R.id.ll_bottom);
                    noPayedText = (TextView) itemView.findViewById(R.id.no_payed);
                    break;
            }
        }
    }

    /**
     * Works as a toggle. If a popup exists, it is dismissed and nothing new is built. Otherwise it
     * builds a focusable, outside-touchable window with this order's landline and mobile, dims the
     * activity to half alpha, and wires each row to dial its number and close. The caller shows
     * the window. The dismiss listener restores full alpha and nulls the field, so the next call
     * builds a fresh popup for the order tapped then.
     */
    public void showContactPopup(final OrderEntry order) {
        if (popupWindow != null) {
            popupWindow.dismiss();
        } else {
            View contentView = View.inflate(context, R.layout.dialog_purchase_choose_type, null);
            int width = LinearLayout.LayoutParams.WRAP_CONTENT;
            int height = LinearLayout.LayoutParams.WRAP_CONTENT;
            popupWindow = new PopupWindow(contentView, width, height);
            popupWindow.setOutsideTouchable(true);
            popupWindow.setFocusable(true);
            setBackgroundAlpha(0.5f);
            popupWindow.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.purchase_pop_bg));
            popupWindow.setAnimationStyle(R.style.share_animation);
            landlineText = (TextView) contentView.findViewById(R.id.dialog_purchase_landline);
            mobileText = (TextView) contentView.findViewById(R.id.dialog_purchase_mobile);
            // The numbers come from the order passed when the popup is built. Because the popup is
            // rebuilt after every dismiss, they match the row that opened it.
            landlineText.setText(order.getTel());
            mobileText.setText(order.getMobile());

            landlineLayout = (LinearLayout) contentView.findViewById(R.id.dialog_purchase_landline_ll);
            mobileLayout = (LinearLayout) contentView.findViewById(R.id.dialog_purchase_mobile_ll);
            landlineLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CallUtil.call(context, order.getTel());
                    // Dismissing after dialling also runs the dismiss listener, which undims the
                    // activity and clears the field.
                    popupWindow.dismiss();
                }
            });
            mobileLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CallUtil.call(context, order.getMobile());
                    popupWindow.dismiss();
                }
            });
            popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    setBackgroundAlpha(1f);
                    popupWindow = null;
                }
            });
        }
    }

    /**
     * Sets the alpha of the whole activity window, 0.5 while the popup is open and 1 after it
     * closes. Does nothing when the context is not an Activity.
     */
    private void setBackgroundAlpha(float alpha) {
        if (context instanceof Activity) {
            WindowManager.LayoutParams lp = ((Activity) context).getWindow().getAttributes();
            lp.alpha = alpha;
            ((Activity) context).getWindow().setAttributes(lp);
        }
    }

    /**
     * Null until a pay button has been tapped.
     */
    public String getPayOrderId() {
        return payOrderId;
    }
}
