/*
 * Shows a shopping cart as one flat list in which each item's getSortOrder value picks the row
 * kind: 1 for a group header, 0 for a goods row and 2 for a footer. Rows belong to the same group
 * when their getColor values are equal, so a header's checkbox and edit toggle spread to every
 * goods row with that value. Quantity edits, checks and deletes change the shared item list in
 * place, call back into PurchaseActivity to refresh its summary, and send the change through
 * PurchaseApi; a failed sync reloads the whole cart. The adapter is also the callback for a
 * swipe-delete touch listener it adds to its RecyclerView, and it allows swiping only while no
 * header is in edit mode.
 */
package com.qualarel.smh.client.function.purchase.adapter;

import android.content.Context;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.qualarel.smh.client.ClientApplication;
import com.qualarel.smh.client.R;
import com.qualarel.smh.client.function.index.GoodsDetailActivity;
import com.qualarel.smh.client.function.login.LoginUtils;
import com.qualarel.smh.client.function.purchase.PurchaseActivity;
import com.qualarel.smh.client.function.purchase.PurchaseApi;
import com.qualarel.smh.client.function.purchase.SimpleTextWatcher;
import com.qualarel.smh.client.function.purchase.goods.AddressPage;
import com.qualarel.smh.client.function.supplier.SupplierHomeActivity;
import com.qualarel.smh.client.http.api.DialogCallback;
import com.qualarel.smh.client.http.api.ResultBean;
import com.qualarel.smh.client.imgloader.ImageLoader;
import com.qualarel.smh.client.utils.ClearEditText;
import com.qualarel.smh.client.utils.LogUtil;
import com.qualarel.smh.client.views.ProductTypePopWindow;
import com.qualarel.smh.client.views.SafeClickListener;
import com.qualarel.smh.client.views.TipsToast;
import com.qualarel.smh.client.views.ViewUtil;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CartAdapter extends RecyclerView.Adapter<CartAdapter.CartViewHolder> implements ViewUtil.SwipeTouchListener.SwipeDeleteCallback {

    /**
     * Must be a PurchaseActivity, because the constructor casts it into the activity field and
     * throws ClassCastException otherwise.
     */
    private Context context;
    private PurchaseActivity activity;
    /**
     * The same list object the caller passed in, so the removals made here also change the
     * caller's list.
     */
    private List<AddressPage.AddressGroup.GoodsItem> items;
    /**
     * Always prints two decimals, e.g. 12.5 becomes "12.50" and 0.333 becomes "0.33".
     */
    private DecimalFormat priceFormat;

    private PurchaseApi cartApi;

    /**
     * Set only in onAttachedToRecyclerView; getChildViewHolder and findChildViewUnder depend on
     * it, so they cannot be used before the adapter is attached.
     */
    private RecyclerView recyclerView;

    /**
     * Recomputed by refreshSelectable and returned by isSwipeEnabled for the swipe listener.
     */
    private boolean selectable = true; //没有商家处于编辑状态时才允许侧滑
    /**
     * deleteItem clears this when it sends a request, and its success callback sets it again, so a
     * second single-item delete is ignored while one is pending.
     */
    private boolean requesting = true; //为 true 时才允许发起删除请求

    //请求中的 goods_type 参数
    private String goodsType = "";

    /**
     * The context must be the hosting PurchaseActivity; the list is stored as given and can be
     * null, in which case getItemCount reports no rows.
     */
    public CartAdapter(Context context, List<AddressPage.AddressGroup.GoodsItem> items, PurchaseApi cartApi) {
        this.context = context;
        this.items = items;
        this.activity = (PurchaseActivity) context;

        this.cartApi = cartApi;
        priceFormat = new DecimalFormat("#####0.00");
    }

    @Override
    public CartViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The view type comes from getItemViewType; any value other than 1 or 2 gets the goods
        // layout, and its holder is built as type 0 so the goods views are looked up.
        switch (viewType) {
            case 1: {
                View view = LayoutInflater.from(context).inflate(R.layout.item_goods_car_header, parent, false);
                CartViewHolder viewHolder = new CartViewHolder(view, 1);
                return viewHolder;
            }
            case 2: {
                View view = LayoutInflater.from(context).inflate(R.layout.item_goods_car_footer, parent, false);
                CartViewHolder viewHolder = new CartViewHolder(view, 2);
                return viewHolder;
            }
            default: {
                View view = LayoutInflater.from(context).inflate(R.layout.item_goods_car_good, parent, false);
                CartViewHolder viewHolder = new CartViewHolder(view, 0);
                return viewHolder;
            }
        }
    }

    @Override
    public void onBindViewHolder(final CartViewHolder holder, final int position) {
        final int itemType = getItemViewType(position);
        // The row kind and the data both come from this one item, so headers, goods and footers
        // all live in the same list.
        final AddressPage.AddressGroup.GoodsItem item = items.get(position);
        if (itemType == 1) {
            // The header shows getWeight as the group's name.
            holder.businessName.setText(item.getWeight());
            holder.editButton.setText(item.isEnabled() ? "" : "");
            // Flips the header's edit mode and copies it into every goods row of the same group;
            // goods rows that leave edit mode with an unsent quantity change (isFree) are synced
            // one by one here.
            holder.editButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    item.setEnabled(!item.isEnabled());
                    List<AddressPage.AddressGroup.GoodsItem> unavailableItems = new ArrayList<>();

                    for (AddressPage.AddressGroup.GoodsItem goodsItem : items) {
                        // Skips headers, footers and goods from other groups.
                        if (goodsItem.getSortOrder() != 0 || !goodsItem.getColor().equals(item.getColor())) {
                            continue;
                        }
                        goodsItem.setEnabled(item.isEnabled());
                        // Syncs only when the row is leaving edit mode and still holds a quantity
                        // change that has not been sent.
                        if (!goodsItem.isEnabled() && goodsItem.isFree()) {
                            syncItem(goodsItem);
                            unavailableItems.add(goodsItem);
                        }
                    }

                    // Every row of the group must be rebound because the quantity controls'
                    // visibility follows isEnabled; swiping is then re-evaluated, since any header
                    // in edit mode blocks it.
                    CartAdapter.this.notifyDataSetChanged();
                    CartAdapter.this.refreshSelectable();
                }
            });

            if (item.isSelected()) {
                holder.checkIcon.setImageResource(R.drawable.pay_sel_btn);
            } else {
                holder.checkIcon.setImageResource(R.drawable.pay_sel_btn_gray);
            }

            holder.checkIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    toggleChecked(itemType, item);
                }
            });

            // Opens the supplier page for this header's group, using the position captured when
            // the row was bound.
            holder.businessName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SupplierHomeActivity.start(context, items.get(position).getColor());
                }
            });
        } else if (itemType == 0) {
            // The quantity controls show only while the group is in edit mode, which the header
            // toggle copied into this row.
            holder.changeNumLayout.setVisibility(item.isEnabled() ? View.VISIBLE : View.GONE);

            holder.priceView.setText("" + priceFormat.format(item.getPrice()));
            // The editable field and the read-only label both show the current quantity.
            holder.numEdit.setText(item.getSize() + "");
            holder.numView.setText(item.getSize() + "");
            holder.goodsNameView.setText(item.getImageUrl());

            holder.productTypeView.setText(item.getCategory().getName());
            // The spec editor appears only when both lists have entries, the same test the click
            // handler below repeats before opening the popup.
            if ((item.getTempList().size() == 0 || item.getCategoryList().size() == 0)) {
                holder.productTypeEditView.setVisibility(View.GONE);
            } else {
                holder.productTypeEditView.setVisibility(View.VISIBLE);
                holder.productTypeEditView.setText(item.getCategory().getName());
            }

            if (!TextUtils.isEmpty(item.getNote())) {
                // A note of "1" shows the status label and "0" hides it.
                if ("1".equals(item.getNote())) {
                    holder.statusView.setVisibility(View.VISIBLE);
                } else if ("0".equals(item.getNote())) {
                    holder.statusView.setVisibility(View.GONE);
                }
            }

            // Resets to the placeholder before the asynchronous load, so a recycled row does not
            // keep showing the previous item's image.
            holder.goodsImage.setImageResource(R.drawable.store_head);
            ImageLoader.loadWithPlaceholder(context, item.getThumbUrl(), holder.goodsImage, R.drawable.store_head, R.drawable.store_head);

            // A recycled holder still carries the watcher from its last bind; without clearing it,
            // edits would also change the old item, and each bind would add one more watcher.
            holder.numEdit.clearTextChangedListeners();

            holder.numEdit.addTextChangedListener(new SimpleTextWatcher() {
                // True means ready. It is set to false while a change is handled, so setText calls
                // made during clamping re-enter onTextChanged and are ignored.
                private boolean busy = true;

                @Override
                public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                    if (busy) {
                        busy = false;

                        // The holder has been rebound to another row since this watcher was added,
                        // so the text does not belong to this item.
                        if (holder.getAdapterPosition() != position) {
                            busy = true;
                            return;
                        }
                        String text = holder.numEdit.getText().toString().trim();
                        // Text that already equals the quantity comes from a programmatic setText
                        // (bind, plus, minus or clamping), so it must not mark the item as
                        // changed.
                        if (text.equals(String.valueOf(item.getSize()))) {
                            busy = true;
                            return;
                        }

                        try {
                            // Empty text and "0" both give quantity 1; values above
                            // Integer.MAX_VALUE give MAX_VALUE. Text such as "2.5" passes the
                            // Double checks, but Integer.valueOf throws, so the catch leaves the
                            // quantity unchanged. Empty text sets quantity 1 without rewriting the
                            // field.
                            int num = 1;
                            if (!TextUtils.isEmpty(text)) {
                                if (Double.valueOf(text) == 0) {
                                    num = 1;
                                } else if (Double.valueOf(text) <= Integer.MAX_VALUE) {
                                    num = Integer.valueOf(text);
                                } else {
                                    num = Integer.MAX_VALUE;
                                }

                                // Clamps to stock first, then to the purchase limit, where a count
                                // of 0 means no limit. Example: stock 10, count 3, input "8" gives
                                // 3, the field is rewritten to "3" and the limit tip is shown.
                                if (num > item.getStock()) {
                                    num = item.getStock();
                                    holder.numEdit.setText(String.valueOf(num));
                                    holder.numEdit.setSelection(String.valueOf(num).length());
                                    TipsToast.showTips(CartAdapter.this.context, "", Toast.LENGTH_SHORT);
                                } else if (item.getCount() != 0 && num > item.getCount()) {
                                    num = item.getCount();
                                    holder.numEdit.setText(String.valueOf(num));
                                    holder.numEdit.setSelection(String.valueOf(num).length());
                                    TipsToast.showTips(CartAdapter.this.context, "不能超过限购数量", Toast.LENGTH_SHORT);
                                }
                            }

                            // Marks the item as changed only when the quantity really differs; the
                            // pending change is sent when the header leaves edit mode.
                            if (num != item.getSize()) {
                                item.setFree(true);
                            }
                            item.setSize(num);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // The summary is refreshed after every handled change, even when parsing
                        // failed.
                        CartAdapter.this.activity.refreshSummary();
                        busy = true;
                    }
                }
            });

            holder.minusButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Never goes below 1. The item is marked changed even when it was already 1;
                    // the setText below re-enters the watcher, which returns early because the
                    // text matches the quantity.
                    int num = item.getSize() - 1;
                    if (num < 1) {
                        num = 1;
                    }

                    item.setFree(true);
                    item.setSize(num);
                    holder.numEdit.setText(String.valueOf(num));
                    holder.numEdit.setSelection(String.valueOf(num).length());
                    CartAdapter.this.activity.refreshSummary();
                }
            });

            holder.plusButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Same limits as typed input. Example: quantity 3, count 3, stock 10 gives 4,
                    // which exceeds the count, so it stays 3 and the limit tip is shown.
                    int num = item.getSize() + 1;
                    if (num > item.getStock()) {
                        num = item.getStock();
                        TipsToast.showTips(CartAdapter.this.context, "", Toast.LENGTH_SHORT);
                    } else if (item.getCount() != 0 && num > item.getCount()) {
                        num = item.getCount();
                        TipsToast.showTips(CartAdapter.this.context, "不能超过限购数量", Toast.LENGTH_SHORT);
                    }

                    item.setFree(true);
                    item.setSize(num);
                    holder.numEdit.setText(String.valueOf(num));
                    holder.numEdit.setSelection(String.valueOf(num).length());
                    CartAdapter.this.activity.refreshSummary();
                }
            });

            holder.deleteView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Uses the holder's current adapter position, which can be
                    // RecyclerView.NO_POSITION (-1); deleteItem's success callback then leaves the
                    // list untouched.
                    CartAdapter.this.deleteItem(item, holder.getAdapterPosition());
                }
            });

            holder.editDeleteView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    CartAdapter.this.deleteItem(item, holder.getAdapterPosition());
                }
            });

            holder.productTypeEditView.setOnClickListener(new SafeClickListener() {
                @Override
                public void onSafeClick(View v) {
                    // The popup reads the selected ids from static fields on PurchaseActivity, so
                    // they are set before it is created. The current quantity is passed along, and
                    // the button mode is given the clicked view.
                    if (!(item.getTempList().size() == 0 || item.getCategoryList().size() == 0)) {
                        PurchaseActivity.productId = "";
                        PurchaseActivity.selectedProductId = item.getSubtitle();
                        PurchaseActivity.goodsId = item.getTitle();
                        ProductTypePopWindow nPopWindow = new ProductTypePopWindow(CartAdapter.this.context, item.getTempList(), item.getCategoryList(),
                                item.getCategory().getId(), item.getCategory().getSpecIds(), item.getCategory().getSpecValues(), item.getTitle());
                        nPopWindow.setButtonMode(v, false, 7);
                        nPopWindow.setQuantity(item.getSize());
                    }
                }
            });

            holder.itemView.setOnClickListener(new SafeClickListener() {
                @Override
                public void onSafeClick(View v) {
                    // Tapping anywhere else on the row opens the goods detail for this item's
                    // getTitle value.
                    GoodsDetailActivity.start(CartAdapter.this.context, item.getTitle(), "1", "1");
                }
            });

            // Items whose code is "0" cannot be checked: the check icon is replaced by
            // checkNotView, and these are the items the footer's clear button deletes.
            if ("0".equals(item.getCode())) {
                holder.checkIcon.setVisibility(View.GONE);
                holder.checkNotView.setVisibility(View.VISIBLE);
            } else {
                holder.checkIcon.setVisibility(View.VISIBLE);
                holder.checkNotView.setVisibility(View.GONE);
                if (item.isSelected()) {
                    holder.checkIcon.setImageResource(R.drawable.pay_sel_btn);
                } else {
                    holder.checkIcon.setImageResource(R.drawable.pay_sel_btn_gray);
                }
                // This replaces the header-style listener that a recycled header holder might
                // still carry, but only for checkable rows.
                holder.checkIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        toggleChecked(itemType, item);
                    }
                });
            }
        } else if (itemType == 2) {
            //尾 清除失效商品
            Boolean hasItem = false;
            // The clear button appears when any goods row in the whole list, not only one group,
            // has code "0".
            for (AddressPage.AddressGroup.GoodsItem goodsItem : items) {
                if (goodsItem.getSortOrder() == 0 && "0".equals(goodsItem.getCode())) {
                    hasItem = true;
                    break;
                }
            }
            if (hasItem) {
                holder.footDeleteView.setVisibility(View.VISIBLE);
            } else {
                holder.footDeleteView.setVisibility(View.GONE);
            }
            // A tap anywhere on the footer collects every goods row with code "0" and deletes them
            // in one request.
            holder.itemView.setOnClickListener(new SafeClickListener() {
                @Override
                public void onSafeClick(View v) {
                    List<AddressPage.AddressGroup.GoodsItem> goodsItems = new ArrayList<>();
                    for (AddressPage.AddressGroup.GoodsItem goodsItem : items) {
                        if (goodsItem.getSortOrder() == 0 && "0".equals(goodsItem.getCode())) {
                            goodsItems.add(goodsItem);
                        }
                    }
                    CartAdapter.this.deleteItems(goodsItems);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as an empty cart.
        return null == items ? 0 : items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The item's sort order is used directly as the view type, so it must be 0, 1 or 2 for
        // onBindViewHolder to fill the row.
        return items.get(position).getSortOrder();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        this.recyclerView = recyclerView;
        //将这里换成自定义的onTouchListener
        this.recyclerView.addOnItemTouchListener(new ViewUtil.SwipeTouchListener(this.recyclerView.getContext(), this));
    }

    @Override
    public int getSwipeWidth(RecyclerView.ViewHolder holder) {
        // The swipe width is the layout width of the second child of a row whose root is a
        // LinearLayout with exactly two children; any other row shape gives 0.
        if (holder.itemView instanceof LinearLayout) {
            ViewGroup group = (ViewGroup) holder.itemView;
            if (group.getChildCount() == 2) {
                return group.getChildAt(1).getLayoutParams().width;
            }
        }

        return 0;
    }

    @Override
    public boolean isSwipeEnabled() {
        // False while any header is in edit mode, see refreshSelectable.
        return selectable;
    }

    @Override
    public RecyclerView.ViewHolder getChildViewHolder(View view) {
        // Delegates to the attached RecyclerView, so it needs onAttachedToRecyclerView to have
        // run.
        return recyclerView.getChildViewHolder(view);
    }

    @Override
    public View findChildViewUnder(float x, float y) {
        return recyclerView.findChildViewUnder(x, y);
    }

    /**
     * 切换选中状态
     */
    private void toggleChecked(int itemType, AddressPage.AddressGroup.GoodsItem goodsItem) {
        // For a header, flips its check and copies the new state into the group's checkable goods
        // rows (code not "0") that differ from it; only those changed rows are sent in one batch
        // through syncItems.
        if (itemType == 1) {
            goodsItem.setSelected(!goodsItem.isSelected());
            List<AddressPage.AddressGroup.GoodsItem> seleccedItems = new ArrayList<>();
            boolean selected = goodsItem.isSelected();
            for (AddressPage.AddressGroup.GoodsItem item : items) {
                LogUtil.log("goodsBean", item.getColor() + "_" + item.getCode());
                if (item.getSortOrder() != 0 || !item.getColor().equals(goodsItem.getColor()) || "0".equals(item.getCode()) || selected == item.isSelected()) {
                    continue;
                }
                item.setSelected(selected);
                seleccedItems.add(item);
            }
            syncItems(seleccedItems);
        } else {
            // For a goods row, flips it, syncs rows in its group whose goods and product ids match
            // it, then checks the header only if every goods row in the group is checked. Example:
            // A checked and B unchecked; checking B makes the header checked.
            goodsItem.setSelected(!goodsItem.isSelected());
            boolean isAllselected = true;
            for (AddressPage.AddressGroup.GoodsItem item : items) {
                if (item.getSortOrder() != 0 || !item.getColor().equals(goodsItem.getColor())) {
                    continue;
                }
                if (!item.isSelected()) {
                    isAllselected = false;
                }
                if (goodsItem.getTitle().equals(item.getTitle()) &&
                        goodsItem.getSubtitle().equals(item.getSubtitle())) {
                    syncItem(goodsItem);
                }
            }
            // Applies the computed state to the group's header.
            for (AddressPage.AddressGroup.GoodsItem item : items) {
                if (item.getSortOrder() == 1 && item.getColor().equals(goodsItem.getColor())) {
                    item.setSelected(isAllselected);
                }
            }
        }

        // Rebinds everything because a single toggle can change the header and several goods rows.
        notifyDataSetChanged();
        activity.refreshSummary();
    }

    /**
     * 删除空的商家
     */
    private void removeEmptyGroup(String tempId) {
        // Finds the group's header index (the last match if there are several) and counts its
        // remaining goods rows; the header is removed only when none remain.
        int delIndex = -1;
        int index = 0;
        int groupCount = 0;

        for (AddressPage.AddressGroup.GoodsItem item : items) {
            if (item.getSortOrder() == 1 && item.getColor().equals(tempId)) {
                delIndex = index;
            }
            if (item.getSortOrder() == 0 && item.getColor().equals(tempId)) {
                groupCount++;
            }
            index++;
        }

        if (groupCount == 0 && delIndex != -1) {
            items.remove(delIndex);
            notifyItemRemoved(delIndex);
        }
    }

    /**
     * 同步购物车数据
     */
    public void syncItem(final AddressPage.AddressGroup.GoodsItem goodsItem) {
        // Sends one item's quantity, check state and ids. Success clears the item's pending-change
        // flag; failure reloads the whole cart so the local state is replaced by the server's.
        Map<String, String> data = new HashMap<String, String>();
        data.put("goods_id", goodsItem.getTitle());
        data.put("num", goodsItem.getSize() + "");

        if (!TextUtils.isEmpty(goodsItem.getSubtitle())) {
            data.put("product_id", goodsItem.getSubtitle());
        }
        // The check state is sent as "1" or "0".
        data.put("ischk", goodsItem.isSelected() ? "1" : "0");
        if (LoginUtils.isLoggedIn()) {
            data.put("userid", ClientApplication.getInstance().loadLoginInfo().getUserId());
        }
        if (!TextUtils.isEmpty(goodsType)) {
            data.put("goods_type", goodsType);
        }
        cartApi.changeCartGoods(data).enqueue(new DialogCallback<ResultBean>(context, true) {
            @Override
            public void onSuccess(ResultBean responseInfo) {
                goodsItem.setFree(false);
            }

            @Override
            public void onFail(ResultBean responseInfo) {
                activity.loadCart(null);
            }
        });
    }

    /**
     * 更新商品勾选
     */
    public void syncItems(final List<AddressPage.AddressGroup.GoodsItem> goodsItems) {
        // An empty or null list sends no request.
        if (goodsItems == null || goodsItems.size() == 0) {
            return;
        }
        String params = "";
        for (AddressPage.AddressGroup.GoodsItem gs : goodsItems) {
            // Each item becomes goodsId_productId_quantity_check, and items are joined with
            // commas, e.g. "g1_p1_2_1,g2_p2_1_0".
            String param = gs.getTitle()
                    + "_" + gs.getSubtitle()
                    + "_" + gs.getSize()
                    + "_" + (gs.isSelected() ? "1" : "0");
            if (TextUtils.isEmpty(params)) {
                params += param;
            } else {
                params += "," + param;
            }
        }
        Map<String, String> data = new HashMap<String, String>();
        data.put("param", params);
        if (LoginUtils.isLoggedIn()) {
            data.put("userid", ClientApplication.getInstance().loadLoginInfo().getUserId());
        }
        if (!TextUtils.isEmpty(goodsType)) {
            data.put("goods_type", goodsType);
        }
        cartApi.changeCartGoods(data).enqueue(new DialogCallback<ResultBean>(context, true) {
            @Override
            public void onSuccess(ResultBean responseInfo) {
                // Success clears the pending-change flag on every item in the batch.
                for (AddressPage.AddressGroup.GoodsItem gs : goodsItems) {
                    gs.setFree(false);
                }
            }

            @Override
            public void onFail(ResultBean responseInfo) {
                activity.loadCart(null);
            }
        });
    }

    /**
     * 删除购物车商品
     */
    private void deleteItem(final AddressPage.AddressGroup.GoodsItem goodsItem, final int index) {
        // Ignored while another single delete is pending, see the requesting field.
        if (requesting) {
            requesting = false;
            final Map<String, String> data = new HashMap<String, String>();
            data.put("goods_id", goodsItem.getTitle());
            if (!TextUtils.isEmpty(goodsItem.getSubtitle())) {
                data.put("product_id", goodsItem.getSubtitle());
            }
            if (LoginUtils.isLoggedIn()) {
                data.put("userid", ClientApplication.getInstance().loadLoginInfo().getUserId());
            }
            if (!TextUtils.isEmpty(goodsType)) {
                data.put("goods_type", goodsType);
            }

            cartApi.delCartGoods(data).enqueue(new DialogCallback<ResultBean>(context, true) {
                @Override
                public void onSuccess(ResultBean responseInfo) {
                    // Skips local removal when the row had no adapter position or the list has
                    // since shrunk below that index.
                    if (index != -1 && index < items.size()) {
                        items.remove(index);
                        CartAdapter.this.notifyItemRemoved(index);
                        // After the row is removed, its group's header goes too if the group is
                        // now empty.
                        CartAdapter.this.removeEmptyGroup(goodsItem.getColor());
                        // Runs after one second. The removed item is no longer in the list, so the
                        // call mainly recomputes the header check from the group's remaining goods
                        // rows.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                toggleChecked(0, goodsItem);
                            }
                        }, 1000);
                        // Recomputed because a removed header may have been the one in edit mode.
                        refreshSelectable();
                        CartAdapter.this.notifyDataSetChanged();
                    }
                    requesting = true;
                }

                @Override
                public void onFail(ResultBean responseInfo) {

                }
            });
        }
    }

    /**
     * 删除购物车商品
     */
    private void deleteItems(final List<AddressPage.AddressGroup.GoodsItem> goodsItems) {
        if (goodsItems == null || goodsItems.size() == 0) {
            return;
        }
        String params = "";
        for (AddressPage.AddressGroup.GoodsItem gs : goodsItems) {
            // Each item becomes goodsId_productId, joined with commas.
            String param = gs.getTitle()
                    + "_" + gs.getSubtitle();
            if (TextUtils.isEmpty(params)) {
                params += param;
            } else {
                params += "," + param;
            }
        }
        Map<String, String> data = new HashMap<String, String>();
        data.put("param", params);
        data.put("goods_type", goodsType);
        if (LoginUtils.isLoggedIn()) {
            data.put("userid", ClientApplication.getInstance().loadLoginInfo().getUserId());
        }
        cartApi.delCartGoods(data).enqueue(new DialogCallback<ResultBean>(context, true) {
            @Override
            public void onSuccess(ResultBean responseInfo) {
                // On success the whole cart is reloaded instead of removing the rows locally.
                activity.loadCart(null);
            }

            @Override
            public void onFail(ResultBean responseInfo) {

            }
        });
    }

    /**
     * 有商家处于编辑状态时禁止侧滑
     */
    public void refreshSelectable() {
        // Swiping is allowed unless some header row has isEnabled set, which the header's edit
        // toggle uses as edit mode.
        selectable = true;

        for (AddressPage.AddressGroup.GoodsItem item : items) {
            if (item.getSortOrder() == 1 && item.isEnabled()) {
                selectable = false;
                break;
            }
        }
    }

    /**
     * Holds view references for one row kind only; the references for the other kinds stay null,
     * so binding code must touch only the fields of its own type.
     */
    public class CartViewHolder extends RecyclerView.ViewHolder {

        public TextView businessName;
        public TextView editButton;
        public ImageView checkIcon;

        public LinearLayout changeNumLayout;
        public TextView deleteView;
        public TextView priceView;
        public TextView statusView;
        public TextView numView;
        public ClearEditText numEdit;
        public LinearLayout minusButton;
        public LinearLayout plusButton;
        public ImageView goodsImage;
        public TextView goodsNameView;
        public TextView productTypeView;
        public TextView checkNotView;
        public TextView productTypeEditView;
        public TextView editDeleteView;


        public TextView footDeleteView;

        public CartViewHolder(View view, int type) {
            super(view);
            // The type comes from onCreateViewHolder, which passes 0 for every view type other
            // than 1 and 2; any other value looks up no views.
            switch (type) {
                case 1:
                    businessName = (TextView) view.findViewById(R.id.goods_car_businessname);
                    editButton = (TextView) view.findViewById(R.id.item_goods_car_edit);
                    checkIcon = (ImageView) view.findViewById(R.id.goods_car_check);
                    break;
                case 2:
                    footDeleteView = (TextView) view.findViewById(R.id.goods_car_foot_delete);
                    break;
                case 0:
                    changeNumLayout = (LinearLayout) view.findViewById(R.id.item_change_num_ll);
                    checkIcon = (ImageView) view.findViewById(R.id.goods_car_check);
                    checkNotView = (TextView) view.findViewById(R.id.goods_car_check_not);
                    deleteView = (TextView) view.findViewById(R.id.tv_delete);
                    priceView = (TextView) view.findViewById(R.id.goods_car_price);
                    statusView = (TextView) view.findViewById(R.id.goods_car_fu);
                    numView = (TextView) view.findViewById(R.id.goods_car_num);
                    numEdit = (ClearEditText) view.findViewById(R.id.goods_car_edit_num);
                    minusButton = (LinearLayout) view.findViewById(R.id.goods_car_remove);
                    plusButton = (LinearLayout) view.findViewById(R.id.goods_car_add);
                    goodsImage = (ImageView) view.findViewById(R.id.goods_car_img);
                    goodsNameView = (TextView) view.findViewById(R.id.goods_car_goods_name);
                    productTypeView = (TextView) view.findViewById(R.id.goods_car_product_type);
                    productTypeEditView = (TextView) view.findViewById(R.id.goods_car_product_type_edit);
                    editDeleteView = (TextView) view.findViewById(R.id.tv_edit_delete);
                    break;
                default:
                    break;
            }
        }
    }
}
