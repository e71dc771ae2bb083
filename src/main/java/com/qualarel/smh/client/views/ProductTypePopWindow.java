/*
 * Shows a popup where the buyer picks at most one option per specification group and a quantity,
 * then matches the picked option ids against the SKU list to update the tip, price, stock and
 * image, and the static PurchaseActivity.productId. The constructor sizes four parallel per-group
 * arrays, then initView inflates the layout, finds views, fills initial data and installs
 * listeners, in that order. The list adapter builds one tag row per group and caches it. A tag
 * pick writes that group's slot in the arrays, then runs refreshSelection and updateTypeStates, so
 * the header text and each tag's availability follow the current picks. The +/- buttons and a text
 * watcher clamp the quantity field against the current stock.
 */
package com.qualarel.smh.client.views;

import android.app.Activity;
import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.qualarel.smh.client.R;
import com.qualarel.smh.client.function.purchase.GoodsDetailHeadFragment;
import com.qualarel.smh.client.function.purchase.PurchaseActivity;
import com.qualarel.smh.client.function.purchase.goods.ListBean;
import com.qualarel.smh.client.function.purchase.goods.OrderInfo;
import com.qualarel.smh.client.function.purchase.goods.StatusInfo;
import com.qualarel.smh.client.function.purchase.goods.Temp;
import com.qualarel.smh.client.imgloader.ImageLoader;
import com.qualarel.smh.client.utils.LogUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * 确定订单中，点击商品时弹出的填写产品规格类型的选择框
 */
public class ProductTypePopWindow extends ViewUtil.BasePopupWindow {

    /**
     * Inflated in initView; bindViews looks up its children, and a click on it clears the quantity
     * field's focus.
     */
    private View contentView;
    private Context context;
    private DisplayMetrics metrics = new DisplayMetrics();
    private List<Temp> groups;//商品规格与类型
    /**
     * One slot per group holding the index of the picked tag, or -1 when nothing is picked;
     * getView and updateTypeStates use it to restore the checked tag.
     */
    private int[] checkedPositions;//被选中的类型位置
    private View[] itemViews;//布局的视图资源
    /**
     * Per group, the key of the picked option: null before any pick and "" after a deselect, and
     * TextUtils.isEmpty treats both as unpicked.
     */
    private String[] selectedIds;//被选中的类型的id
    private String[] selectedNames;//被选中的类型的name
    /**
     * Tag rows cached by getView; an entry stays null until that row's view is built, so
     * updateTypeStates checks each one before use.
     */
    private ProductTypeView[] typeViews;//类型的标签布局
    private ProductTypeAdapter adapter;//商品类型的布局适配器
    //==========自定义内容==============
    private String productKey;
    private ImageView goodImage;
    private TextView priceText, stockText;
    private TextView tipText;
    private ListView typeList;
    private TextView minusText, plusText;//减少，增加数量
    private EditText numberEdit;//输入商品数量
    private ImageView closeButton;
    private List<OrderInfo> skus;//sku商品规格
    private String imageUrl;//用于没有选中任何规格类型时显示商品图片
    private String price;//商品价格
    private String stockCount;
    /**
     * Quantity starts at 1; stock starts from stockCount and is replaced by the matched SKU's
     * stock in refreshSelection.
     */
    private int quantity = 1, stock = 0;
    private RelativeLayout numberLayout;//包含数量选择的布局
    private LinearLayout giftLayout;//赠送好友的布局
    private Button addGiftButton, sureButton;
    private boolean giftMode;
    /**
     * Compared with 7 by the sure button and with 4 by setButtonMode; other values leave the sure
     * button without action.
     */
    private int mode;//底部按钮模式

    /**
     * stockCount must be empty or a decimal integer, otherwise Integer.valueOf throws
     * NumberFormatException. groups must be non-null by initView, because bindData calls
     * groups.size() without a check.
     */
    public ProductTypePopWindow(Context context, List<Temp> groups, List<OrderInfo> skus, String imageUrl, String price, String stockCount, String productKey) {
        super(context);
        this.productKey = productKey;
        this.context = context;
        this.groups = groups;
        this.skus = skus;
        this.imageUrl = imageUrl;
        this.price = price;
        this.stockCount = stockCount;
        if (!TextUtils.isEmpty(stockCount)) {
            stock = Integer.valueOf(stockCount);
        } else {
            stock = 0;
        }
        //字符串数组:被选中的类型的id、名字
        selectedIds = new String[groups != null ? groups.size() : 0];
        selectedNames = new String[groups != null ? groups.size() : 0];
        //被选中的类型位置
        checkedPositions = new int[groups != null ? groups.size() : 0];
        //类型的标签布局
        typeViews = new ProductTypeView[groups != null ? groups.size() : 0];
        //布局的视图资源
        itemViews = new View[groups != null ? groups.size() : 0];
        //默认没有选中任何类型(-1表示未选中)
        for (int i = 0; i < checkedPositions.length; i++) {
            checkedPositions[i] = -1;
        }
        // Must run after the arrays are sized, because bindData installs the adapter whose rows
        // index into them.
        initView();
    }

    private void initView() {
        // The context is cast to Activity just below, so the popup must be created with an
        // Activity context.
        contentView = View.inflate(context, R.layout.popup_window_product_type, null);
        setContentView(contentView);
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Order matters: bindData and bindListeners both use the views found by bindViews.
        bindViews();
        bindData();
        bindListeners();
    }

    /**
     * Pushes the tip text to the listener; nothing happens while the listener is null.
     */
    private void notifyListener(String title) {
        if (listener != null) {
            listener.setProductTypeText(title);
        }
    }

    private GoodsDetailHeadFragment listener = null;

    private void bindViews() {
        goodImage = (ImageView) contentView.findViewById(R.id.goodImg);
        priceText = (TextView) contentView.findViewById(R.id.price);
        stockText = (TextView) contentView.findViewById(R.id.stock);
        tipText = (TextView) contentView.findViewById(R.id.tip);
        closeButton = (ImageView) contentView.findViewById(R.id.closePop);
        typeList = (ListView) contentView.findViewById(R.id.productTypeList);
        numberLayout = (RelativeLayout) contentView.findViewById(R.id.shoppingNum);
        minusText = (TextView) contentView.findViewById(R.id.shopNumJian);
        numberEdit = (EditText) contentView.findViewById(R.id.shopNumTv);
        plusText = (TextView) contentView.findViewById(R.id.shopNumAdd);
        sureButton = (Button) contentView.findViewById(R.id.sure);
        addGiftButton = (Button) contentView.findViewById(R.id.addLiPingChe);
        giftLayout = (LinearLayout) contentView.findViewById(R.id.songLiSMing);
    }

    private void bindData() {
        // With an empty URL the image view keeps whatever the layout gives it.
        if (!TextUtils.isEmpty(imageUrl)) {
            ImageLoader.loadWithPlaceholder(context, imageUrl, goodImage, R.drawable.smdd_place_180, R.drawable.smdd_place_180);
        }
        priceText.setText("￥" + price);
        stockText.setText("库存" + stockCount + "件");
        // Lists every group name, each prefixed by two spaces; groups named Color and Size give
        // "请选择  Color  Size".
        String s = "";
        for (int i = 0; i < groups.size(); i++) {
            s += "  " + groups.get(i).getValue().getName();
        }
        tipText.setText("请选择" + s);
        notifyListener("请选择" + s);
        if (adapter == null) {
            adapter = new ProductTypeAdapter();
        }
        typeList.setAdapter(new ProductTypeAdapter());
    }


    private void bindListeners() {
        // Clearing focus fires the focus listener below, which puts "1" into an empty quantity
        // field.
        contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //编辑框数量选择数量框不在编辑状态
                numberEdit.clearFocus();
            }
        });
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // The empty listener makes the gift layout handle its own taps, so they do not reach the
        // contentView listener.
        giftLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        sureButton.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View view) {
                // An empty field is set to "1" first, so goodsNum is never read as an empty
                // string.
                if (TextUtils.isEmpty(numberEdit.getText().toString().trim())) {
                    numberEdit.setText("1");
                }
                if (!giftMode) {
                    // Outside gift mode only mode 7 acts; any other mode makes the tap do nothing.
                    if (7 == mode) {
                        //确定
                        if (!TextUtils.isEmpty(PurchaseActivity.productId)) {
                            PurchaseActivity.goodsNum = numberEdit.getText().toString().trim();
                            ((PurchaseActivity) context).refreshCart();
                            dismiss();
                        } else {
                            TipsToast.showTips(context, tipText.getText().toString().trim(), Toast.LENGTH_SHORT);
                        }
                    }
                }
            }
        });
        addGiftButton.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                    // Only normalises an empty field to "1"; nothing else happens on this tap.
                    if (TextUtils.isEmpty(numberEdit.getText().toString().trim())) {
                        numberEdit.setText("1");
                    }
            }
        });
        minusText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Never goes below 1; setText triggers the text watcher, which reparses the same
                // value.
                if (quantity > 1) {
                    quantity--;
                    numberEdit.setText(quantity + "");
                    numberEdit.setSelection((quantity + "").length());
                }
            }
        });
        plusText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The next quantity must not exceed stock; with stock 3 and quantity 3, 4 > 3
                // shows "库存不足", and with stock 0 every tap is rejected.
                if (quantity + 1 <= stock) {
                    quantity++;
                    numberEdit.setText(quantity + "");
                    numberEdit.setSelection((quantity + "").length());
                } else {
                    TipsToast.showTips(context, "库存不足", Toast.LENGTH_LONG);
                }
            }
        });
        numberEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                // Gaining focus moves the cursor to the end; losing focus with an empty field
                // restores "1".
                String text = numberEdit.getText().toString().trim();
                if (b) {//获得焦点时，光标移到末尾
                    if (!TextUtils.isEmpty(text)) {
                        numberEdit.setSelection(text.length());
                    }
                } else {//失去焦点时，输入框为空则默认输入1
                    if (TextUtils.isEmpty(text)) {
                        numberEdit.setText("1");
                    }
                }
            }
        });
        numberEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Empty text sets quantity to 1 without changing the field. With stock 5, typing
                // "12" gives 12 > 5, so the field is rewritten to "5" and quantity becomes 5; with
                // stock 0 the maximum is max(0, 1) = 1. Text outside the int range makes parseInt
                // throw NumberFormatException.
                String text = editable.toString().trim();
                if (TextUtils.isEmpty(text)) {
                    quantity = 1;
                } else {
                    if (!"0".equals(text)) {
                        int tempQuantity = Integer.parseInt(text);
                        int maxQuantity = Math.max(stock, 1);
                        if (tempQuantity > maxQuantity) {
                            // setText here re-enters this watcher with the clamped text, which is
                            // within range and so ends the recursion.
                            numberEdit.setText(maxQuantity + "");
                            numberEdit.setSelection((maxQuantity + "").length());
                            tempQuantity = maxQuantity;
                        }
                        quantity = tempQuantity;
                    } else {
                        // "0" is replaced by "1"; the nested call sees "1" and also sets quantity
                        // to 1.
                        numberEdit.setText("1");
                        numberEdit.setSelection("1".length());
                        quantity = 1;
                    }
                }
            }
        });

    }

    /**
     * 底部按钮模式
     *
     * @param anchor   被依赖的父布局对象
     * @param mode     按钮模式
     */
    public void setButtonMode(View anchor, boolean giftMode, int mode) {
        // Stores the flags read by the sure button, sets visibility and labels, and only then
        // shows the popup at the anchor through super.show.
        this.giftMode = giftMode;
        this.mode = mode;
        if (giftMode) {
            addGiftButton.setVisibility(View.VISIBLE);
            giftLayout.setVisibility(View.GONE);
            sureButton.setText("确定");
        } else {
            addGiftButton.setVisibility(View.GONE);
            // Mode 4 shows the gift layout and relabels the sure button "微信送礼"; the sure handler
            // has no branch for mode 4.
            if (4 == mode) {
                giftLayout.setVisibility(View.VISIBLE);
                sureButton.setText("微信送礼");
            } else {
                giftLayout.setVisibility(View.GONE);
                sureButton.setText("确定");
            }
        }
        super.show(anchor);
    }

    /**
     * 设置商品数量
     */
    public void setQuantity(final int quantity) {
        // Posted to the field's message queue, so the value is applied on the UI thread after
        // pending work. The watcher still clamps: with 9 and stock 4 the field shows "4" and
        // quantity is 4.
        numberEdit.post(new Runnable() {
            @Override
            public void run() {
                // Set before setText, so the watcher leaves the field matching the clamped text.
                ProductTypePopWindow.this.quantity = quantity;
                numberEdit.setText(String.valueOf(quantity));
            }
        });
    }

    /**
     * 根据选中的规格更新提示、价格、库存与图片
     */
    private void refreshSelection() {
        // Walks the groups in order, collecting picked names and the names of unpicked groups.
        // With Color and Size and only Red picked, the tip reads "请选择  Size"; with Red and L
        // picked, the tip reads "已选择  Red  L" and the listener gets "已选择:  Red  L".
        String unselectedNames = "";
        String selectedTitle = "";
        String selectedId = "";
        for (int i = 0; i < groups.size(); i++) {
            if (!TextUtils.isEmpty(selectedIds[i])) {
                selectedId += selectedIds[i];
                selectedTitle += "  " + selectedNames[i];
            } else {
                String str = groups.get(i).getValue().getName();
                if (!TextUtils.isEmpty(str)) {
                    unselectedNames += "  " + str;
                }
            }
        }
        // Removing the spaces means a string made only of separators counts as empty; groups with
        // empty names were already skipped above.
        if (!TextUtils.isEmpty(unselectedNames.replaceAll(" ", ""))) {
            tipText.setText("请选择" + unselectedNames);
            notifyListener("请选择" + unselectedNames);
        } else {
            tipText.setText("已选择" + selectedTitle);
            notifyListener("已选择:" + selectedTitle);
        }
        // Finds the first SKU whose comma status, read as integers and sorted, equals the sorted
        // picked ids. Status "12,5" gives [5, 12], and picks "5" and "12" also give [5, 12], so
        // that SKU matches.
        int position = -1;
        for (int i = 0; i < skus.size(); i++) {
            String skuStatus = skus.get(i).getStatus();
            if (TextUtils.isEmpty(skuStatus)) {
                continue;
            }
            boolean isFind = false;
            String[] split = skuStatus.split(",");
            List<Integer> containedIds = new ArrayList<>();
            for (int j = 0; j < split.length; j++) {
                if (!TextUtils.isEmpty(split[j])) {
                    Integer ids = Integer.parseInt(split[j]);
                    containedIds.add(ids);
                }
            }
            // Both lists are parsed with parseInt, so the status parts and the option keys must be
            // numeric.
            Collections.sort(containedIds);
            List<Integer> integers = new ArrayList<>();
            for (int j = 0; j < selectedIds.length; j++) {
                if (!TextUtils.isEmpty(selectedIds[j])) {
                    Integer ids = Integer.parseInt(selectedIds[j]);
                    integers.add(ids);
                }
            }
            Collections.sort(integers);
            // With no picks both lists are empty, the loop never runs and isFind stays false, so
            // nothing matches until at least one option is picked.
            if (containedIds.size() == integers.size()) {
                for (int j = 0; j < containedIds.size(); j++) {
                    if (j == 0) {
                        isFind = containedIds.get(j).equals(integers.get(j));
                    } else {
                        isFind = isFind && containedIds.get(j).equals(integers.get(j));
                    }
                }
            }
            if (isFind) {
                position = i;
                break;
            }
        }
        // For a match, the SKU's couponCode is loaded as the image, getFreight is shown as the
        // price, getTotalPrice is used as the stock, and getOrderNo becomes productId.
        if (position != -1) {
            //图片
            String couponCode = skus.get(position).getCouponCode();
            if (!TextUtils.isEmpty(couponCode)) {
                ImageLoader.loadWithPlaceholder(context, couponCode, goodImage, R.drawable.smdd_place_180, R.drawable.smdd_place_180);
            }
            //价格
            String totalPrice = skus.get(position).getTotalPrice();
            priceText.setText("￥" + skus.get(position).getFreight());//设置商品价格
            //库存
            if (!TextUtils.isEmpty(totalPrice)) {
                stockText.setText("库存" + totalPrice + "件");
                stock = Integer.valueOf(totalPrice);
                // Lowers the field to the new stock; a field of 8 against stock 3 becomes "3". The
                // field must hold a number here, or Integer.valueOf throws.
                if (Integer.valueOf(numberEdit.getText().toString().trim()) > stock) {
                    numberEdit.setText(stock + "");
                    quantity = stock;
                }
            } else {
                stockText.setText("库存" + "0" + "件");
                stock = 0;
            }
            //ID
            if (context instanceof PurchaseActivity) {
                PurchaseActivity.productId = skus.get(position).getOrderNo();
            }
        } else {
            priceText.setText("￥" + price);
            stockText.setText("库存" + stockCount + "件");
            if (!TextUtils.isEmpty(stockCount)) {
                stock = Integer.valueOf(stockCount);
            } else {
                stock = 0;
            }
            ImageLoader.loadWithPlaceholder(context, imageUrl, goodImage, R.drawable.smdd_place_180, R.drawable.smdd_place_180);

            if (context instanceof PurchaseActivity) {
                PurchaseActivity.productId = "";
            }
        }
    }

    /**
     * 更新PopWindow中的商品类型的选择情况
     */
    public void updateTypeStates() {
        //遍历商品类型
        for (int i = 0; i < groups.size(); i++) {//遍历所有规格类型
            // Rebuilt for each group from the picks of all groups.
            List<String> tempId = new ArrayList<>();//被选择的数据ID集合
            for (int j = 0; j < selectedIds.length; j++) {
                if (!TextUtils.isEmpty(selectedIds[j])) {
                    tempId.add(selectedIds[j]);
                }
            }
            LogUtil.debug("ProductTypePopWindow", "tempId=" + tempId.toString());
            List<ListBean> alist = groups.get(i).getValue().getList();//当前规格类型下的所有规格
            //遍历所有商品规格
            for (int j = 0; j < alist.size(); j++) {
                // With several groups, a tag's availability depends on what is picked in the other
                // groups.
                if (groups.size() > 1) {//多规格类型
                    LogUtil.debug("ProductTypePopWindow","规格类型大于1个");
                    //如果选择过规格，则可以在当前的基础上，判定其他规格是否有货
                    if (tempId.size() > 0) {//判定是否选择过规格
                        LogUtil.debug("ProductTypePopWindow", "有选择规格");
                        int finalPosition = -1;
                        for (int k = 0; k < skus.size(); k++) {
                            String skuStatus = skus.get(k).getStatus();//根据上面所选的类型，判定SKU集合中的哪个可以响应
                            LogUtil.debug("ProductTypePopWindow", "specification=" + skuStatus);
                            boolean isFind = false;
                            String totalPrice = null;
                            if (!TextUtils.isEmpty(skuStatus)) {
                                // The status is split at commas and keys are matched as whole ids.
                                // Example: "12,5" becomes ["12", "5"].
                                List<String> parts = Arrays.asList(skuStatus.split(","));
                                // Drops this group's own pick so only the other groups' picks
                                // filter the SKUs; once removed, it stays out for the rest of this
                                // group's loop.
                                if (!TextUtils.isEmpty(selectedIds[i])) {
                                    boolean remove = tempId.remove(selectedIds[i]);
                                    LogUtil.debug("ProductTypePopWindow", "remove=" + remove);
                                }
                                // isFind is true only when every remaining pick appears among the
                                // SKU's parts; with no other group picked it is false, so no tag
                                // in this group gets blocked.
                                if (tempId.size() > 0) {
                                    isFind = true;
                                    for (int l = 0; l < tempId.size(); l++) {
                                        isFind = isFind && parts.contains(tempId.get(l));
                                    }
                                } else {
                                    isFind = false;
                                }
                                totalPrice = skus.get(k).getTotalPrice();//库存
                                LogUtil.debug("ProductTypePopWindow", "isFind=" + isFind);
                                LogUtil.debug("ProductTypePopWindow", "getKey=" + alist.get(j).getKey());
                                // Records the first SKU that holds the other picks and this tag's
                                // key and whose stock is "0". With Red (key 5) picked in group 0,
                                // Size L (key 12) in group 1 is flagged by a SKU "5,12" with stock
                                // "0".
                                if (isFind && parts.contains(alist.get(j).getKey()) && "0".equals(totalPrice)) {
                                    finalPosition = k;
                                    break;
                                }
                            }
                        }
                        if (finalPosition != -1) {
                            String getKey = alist.get(j).getKey();
                            //判断当前规格是不是已经被选中了
                            boolean is = false;
                            // Once a match is found, is stays true, so it ends up true when the
                            // key equals the pick of any group.
                            for (int k = 0; k < selectedIds.length; k++) {
                                if (is || getKey.equals(selectedIds[k])) {
                                    is = true;
                                } else {
                                    is = false;
                                }
                            }
                            LogUtil.debug("ProductTypePopWindow", "is=" + is);
                            // A sold-out combination disables the tag unless that tag is itself
                            // picked; tags with no such SKU are enabled.
                            if (is) {
                                if (typeViews[i] != null) {
                                    typeViews[i].getTags().get(j).setSuccess(true);
                                }
                            } else {
                                if (typeViews[i] != null) {
                                    typeViews[i].getTags().get(j).setSuccess(false);
                                }
                            }
                        } else {
                            if (typeViews[i] != null) {
                                typeViews[i].getTags().get(j).setSuccess(true);
                            }
                        }
                    } else {//规格没有被选择
                        // With nothing picked anywhere, every tag in every group is enabled.
                        LogUtil.debug("ProductTypePopWindow", "没有选择规格，全部可以选择");
                        if (typeViews[i] != null) {
                            typeViews[i].getTags().get(j).setSuccess(true);
                        }
                    }
                } else {//单规格类型
                    LogUtil.debug("ProductTypePopWindow","规格类型只有一个");
                    // With one group, each SKU containing the key sets the tag from its stock, so
                    // the last matching SKU wins; a key found in no SKU keeps its current state.
                    for (int n = 0; n < skus.size(); n++) {
                        String status = skus.get(n).getStatus();
                        if (!TextUtils.isEmpty(status)) {
                            if (Arrays.asList(status.split(",")).contains(alist.get(j).getKey())) {
                                String isTotalPrice = skus.get(n).getTotalPrice();
                                if ("0".equals(isTotalPrice)) {
                                    if (typeViews[i] != null) {
                                        typeViews[i].getTags().get(j).setSuccess(false);
                                    }
                                } else {
                                    if (typeViews[i] != null) {
                                        typeViews[i].getTags().get(j).setSuccess(true);
                                    }
                                }
                            }
                        }
                    }
                }
            }
            if (checkedPositions != null) {
                // Reapplies the checked tag and redraws the row so the new availability flags
                // become visible.
                if (checkedPositions[i] != -1 && typeViews[i] != null) {
                    typeViews[i].setCheckedTagPos(checkedPositions[i]);
                }
            }
            if (typeViews[i] != null) {
                typeViews[i].layoutTags();
            }
        }
    }

    /**
     * 商品类型的布局适配器
     */
    class ProductTypeAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return groups != null ? groups.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return groups.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            LogUtil.debug("ProductTypePopWindow", "getView is run");
            // A cached row is returned unchanged; its tags are updated only through
            // updateTypeStates.
            View sortView = itemViews[position];
            if (sortView == null) {
                sortView = LayoutInflater.from(context).inflate(R.layout.item_gui_ge_lei_xing, null);
                LinearLayout sort_ll = (LinearLayout) sortView.findViewById(R.id.sort_ll);
                ProductTypeView typeView = (ProductTypeView) sortView.findViewById(R.id.sort);
                TextView title = (TextView) sortView.findViewById(R.id.sort_txt);
                title.setText(groups.get(position).getValue().getName());//商品规格与类型的名字
                itemViews[position] = sortView;//保存当前视图
                typeViews[position] = typeView;//保存当前标签布局
                //加载数据
                List<ListBean> alist = groups.get(position).getValue().getList();//当前规格类型下的所有规格
                if (alist != null && alist.size() > 0) {//有规格数据
                    for (int i = 0; i < alist.size(); i++) {
                        if (!TextUtils.isEmpty(alist.get(i).getValue())) {//当前这个类型的数据信息
                            // Tags start enabled when there are several groups; updateTypeStates
                            // narrows them after picks.
                            if (groups.size() > 1) {//多规格
                                typeView.addTag(new StatusInfo(1, alist.get(i).getValue(), true));
                            } else {//单规格
                                //以下判定仅支持单规格类型的商品
                                boolean success = false;
                                // With one group a tag is enabled unless the last SKU containing
                                // its key has stock "0", and a key in no SKU stays disabled. Key
                                // "7" with SKUs "7" at stock "3" then "7" at stock "0" gives
                                // false.
                                for (int j = 0; j < skus.size(); j++) {
                                    String skuStatus = skus.get(j).getStatus();//根据规格key匹配SKU，判定当前类型是否可以购买
                                    if (!TextUtils.isEmpty(skuStatus)) {
                                        if (Arrays.asList(skuStatus.split(",")).contains(alist.get(i).getKey())) {
                                            String isTotalPrice = skus.get(j).getTotalPrice();
                                            success = !"0".equals(isTotalPrice);
                                        }
                                    }
                                }
                                typeView.addTag(new StatusInfo(1, alist.get(i).getValue(), success));
                            }
                        } else {
                            // An option with an empty value is added as a disabled tag.
                            typeView.addTag(new StatusInfo(1, alist.get(i).getValue(), false));
                        }
                    }
                    if (checkedPositions != null) {
                        if (checkedPositions[position] != -1) {//恢复已选中的标签
                            typeView.setCheckedTagPos(checkedPositions[position]);
                        }
                    }
                    typeView.layoutTags();
                } else {
                    // A group without options gets a disabled row and no tags.
                    typeView.setEnabled(false);
                }
                typeView.setOnTagSelectListener(new ProductTypeView.TagSelectListener() {
                    @Override
                    public void onTagSelected(StatusInfo info, boolean isSelect, int pos) {
                        // Selecting stores the tag's index, key and name for this group;
                        // deselecting resets them to -1 and "".
                        if (isSelect) {
                            checkedPositions[position] = pos;
                            selectedIds[position] = groups.get(position).getValue().getList().get(pos).getKey();
                            selectedNames[position] = groups.get(position).getValue().getList().get(pos).getValue();
                        } else {
                            checkedPositions[position] = -1;
                            selectedIds[position] = "";
                            selectedNames[position] = "";
                        }
                        // Clearing focus first lets an empty quantity become "1"; refreshSelection
                        // then sets stock and productId before updateTypeStates redraws every row.
                        numberEdit.clearFocus();//释放焦点
                        refreshSelection();
                        updateTypeStates();
                    }
                });
            }
            return sortView;
        }
    }
}
