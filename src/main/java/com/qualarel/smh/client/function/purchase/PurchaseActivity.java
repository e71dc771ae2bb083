/*
 * Shows the user's purchase cart: it fetches the cart from the server, flattens the grouped reply
 * into one row list for a RecyclerView adapter, and keeps the total price, select-all icon and
 * settle button in step with the checked rows. initData and onResume call loadCart, whose success
 * path parses the JSON and calls showCart, which ends in refreshSummary; pull-to-refresh runs the
 * same load with a callback that stops its spinner. Select-all flips row flags, hands the changed
 * goods to the adapter and recomputes the summary. refreshCart chains a delete request, an add
 * request and a reload, driven by four public static fields.
 */
package com.qualarel.smh.client.function.purchase;

import android.content.Intent;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.qualarel.smh.client.ClientApplication;
import com.qualarel.smh.client.R;
import com.qualarel.smh.client.function.login.LoginUtils;
import com.qualarel.smh.client.function.purchase.adapter.CartAdapter;
import com.qualarel.smh.client.function.purchase.goods.AddressPage;
import com.qualarel.smh.client.function.purchase.goods.ImageInfo;
import com.qualarel.smh.client.function.purchase.goods.KeyValue;
import com.qualarel.smh.client.function.purchase.goods.ListBean;
import com.qualarel.smh.client.function.purchase.goods.OrderInfo;
import com.qualarel.smh.client.function.purchase.goods.Temp;
import com.qualarel.smh.client.http.api.DialogCallback;
import com.qualarel.smh.client.http.api.ResultBean;
import com.qualarel.smh.client.http.api.ServiceFactory;
import com.qualarel.smh.client.tabhome.BaseTabActivity;
import com.qualarel.smh.client.utils.JsonHelper;
import com.qualarel.smh.client.views.SafeClickListener;
import com.qualarel.smh.client.views.TipsToast;
import com.qualarel.smh.client.views.PullToRefreshLayout;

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
 * @describe 采购车
 *
 */
public class PurchaseActivity extends BaseTabActivity {
    /* 布局 */
    private LinearLayout contentLayout;
    private PullToRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private LinearLayout emptyLayout;
    private LinearLayout bottomLayout;
    private ImageView checkAllImage;
    private TextView totalPriceText;
    private TextView sureBuyButton;
    private TextView goToCenterButton;

    /* 数据相关 */
    private boolean allChecked = true;
    /**
     * Set by refreshSummary to true when at least one goods row is checked; the settle button does
     * nothing while it is false.
     */
    private boolean canSettle;
    private boolean hasGoneToPay;

    /* 组件 */
    private DecimalFormat priceFormat;
    private LinearLayoutManager layoutManager;
    private CartAdapter cartAdapter;

    /**
     * These four statics are the inputs of refreshCart: goodsId goes to both requests,
     * selectedProductId only to the delete, productId and goodsNum only to the add, so they must
     * be set before refreshCart runs.
     */
    public static String goodsId; // 商品ID
    public static String goodsNum; // 商品数量
    public static String productId; // 商品规格ID
    public static String selectedProductId; // 选中的规格ID

    private PurchaseApi api;

    /**
     * Sent as goods_type with every request here; the emptiness checks only drop it if it is set
     * to an empty value.
     */
    private String goodsType = "0";

    /**
     * The last page passed to showCart, replaced wholesale on each successful load.
     */
    private AddressPage cartData;

    /**
     * Flat rows for the adapter: type 1 is a group header, type 0 a goods row, type 2 a single row
     * appended when some goods has stock flag "0". The same instance is given to the adapter, and
     * showCart refills it in place.
     */
    private List<AddressPage.AddressGroup.GoodsItem> cartItems;

    @Override
    public void initView() {
        setContentView(R.layout.activity_purchase);
        initViews();
    }

    @Override
    public void initData() {
        api = ServiceFactory.createService(PurchaseApi.class);
        priceFormat = new DecimalFormat("#####0.00");
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        cartItems = new ArrayList<>();
        cartAdapter = new CartAdapter(this, cartItems, api);
        recyclerView.setAdapter(cartAdapter);
        // cartItems is still empty here, so this only shows the empty view and hides the bottom
        // bar until the first load returns.
        refreshSummary();
        // No callback is passed, so the request runs with DialogCallback's flag set to true;
        // onResume issues the same call.
        loadCart(null);
    }

    @Override
    public void initListener() {

        /* 下拉刷新 */
        refreshLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(final PullToRefreshLayout layout) {
                // Passing a callback makes loadCart hand false to DialogCallback and lets the
                // spinner finish after success, failure or a skipped request.
                loadCart(new CartLoadCallback() {
                    @Override
                    public void onDone() {
                        layout.refreshFinish(0);
                    }
                });
            }

            @Override
            public void onLoadMore(PullToRefreshLayout layout) {
            }
        });

        /* 下一步 */
        sureBuyButton.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View view) {
                // Does nothing while no goods row is checked; see refreshSummary.
                if (canSettle) {
                    // A logged-out user is sent to the login page instead and has to tap again
                    // afterwards to reach the pay screen.
                    if (!LoginUtils.isLoggedIn()) {
                        LoginUtils.openLoginPage(PurchaseActivity.this);
                    } else {
                        Intent payIntent = new Intent(PurchaseActivity.this, PayCarOrderActivity.class);
                        startActivity(payIntent);
                        hasGoneToPay = true;
                    }
                }

            }
        });

        /* 全选按钮 */
        checkAllImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Flips the state last computed by refreshSummary, so a partly selected cart
                // becomes fully selected on the first tap.
                selectAll(!allChecked);
                refreshSummary();
            }
        });

    }

    /**
     * 初始化View
     */
    private void initViews() {
        anchorView = findViewById(R.id.titleBar);
        // showCart makes this layout visible after each successful parse.
        contentLayout = (LinearLayout) findViewById(R.id.purchase_car_ll);
        refreshLayout = (PullToRefreshLayout) findViewById(R.id.refresh_ll);
        recyclerView = (RecyclerView) findViewById(R.id.purchase_car_recyclerview);
        emptyLayout = (LinearLayout) findViewById(R.id.purchase_car_no_data_ll);
        bottomLayout = (LinearLayout) findViewById(R.id.purchase_car_bottom_ll);
        checkAllImage = (ImageView) findViewById(R.id.purchase_car_checkall);
        totalPriceText = (TextView) findViewById(R.id.purchase_car_total_price);
        sureBuyButton = (TextView) findViewById(R.id.purchase_car_sure_buy);
        goToCenterButton = (TextView) findViewById(R.id.purchase_car_goto_center);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads on every return to the screen with DialogCallback's flag set; when logged out no
        // request is made.
        loadCart(null);
    }

    /**
     * @describe 刷新合计显示
     */
    public void refreshSummary() {
        // With no rows only the empty view and bottom bar switch; the total, canSettle and
        // allChecked are not recomputed.
        if (cartItems.size() == 0) {
            emptyLayout.setVisibility(View.VISIBLE);
            bottomLayout.setVisibility(View.GONE);
        } else {
            emptyLayout.setVisibility(View.GONE);
            bottomLayout.setVisibility(View.VISIBLE);
            int count = 0; // 选中数目
            double price = 0.0; // 合计价格
            boolean isAllChecked = true; // 全选标识
            for (AddressPage.AddressGroup.GoodsItem item : cartItems) {
                // Header rows affect only the select-all state and carry no price.
                if (item.getItemType() == 1) {
                    if (!item.isChecked()) {
                        isAllChecked = false;
                    }
                } else if (item.getItemType() == 0) {
                    if (item.isChecked()) {
                        count++;
                        // Example: checked rows at 12.5 x 2 and 3.0 x 1 give count 2 and price
                        // 28.0, shown as ￥28.00.
                        price += item.getSellPrice() * item.getNum();
                    }
                    // An unchecked row turns select-all off unless its stock flag is "0";
                    // selectAll never checks such rows, so they cannot keep the icon grey.
                    if (!(item.isChecked() || "0".equals(item.getStockFlag()))) {
                        isAllChecked = false;
                    }

                }
            }
            if (isAllChecked) {
                checkAllImage.setImageResource(R.drawable.pay_sel_btn);
            } else {
                checkAllImage.setImageResource(R.drawable.pay_sel_btn_gray);
            }
            // Stored so the next select-all tap knows which way to flip.
            allChecked = isAllChecked;
            totalPriceText.setText("￥" + priceFormat.format(price));
            // Settling needs at least one checked goods row; headers are not counted.
            if (count == 0) {
                canSettle = false;
                sureBuyButton.setBackgroundResource(R.color.color_999999);
            } else {
                canSettle = true;
                sureBuyButton.setBackgroundResource(R.drawable.selector_common_btn_bg_yellow_solid_no_corners);
            }
        }
    }

    /**
     * @param select 全选的状态
     */
    private void selectAll(boolean select) {
        // Collects only goods rows whose flag actually changes, for the adapter's sync.
        List<AddressPage.AddressGroup.GoodsItem> list = new ArrayList<>();
        for (AddressPage.AddressGroup.GoodsItem item : cartItems) {
            // Rows already in the target state are skipped, so a repeated call with the same value
            // changes nothing.
            if (select != item.isChecked()) {
                if (item.getItemType() == 1) {
                    item.setChecked(select);
                } else if (item.getItemType() == 0) {
                    // Goods with stock flag "0" are left as they are, in line with refreshSummary,
                    // which does not let them turn the select-all icon off.
                    if (!"0".equals(item.getStockFlag())) {
                        item.setChecked(select);
                        list.add(item);
                    }
                }
            }
        }
        // Hands the changed goods to the adapter before the full redraw.
        cartAdapter.syncItems(list);
        cartAdapter.notifyDataSetChanged();
    }

    /**
     * 请求接口获取采购车信息
     */
    public void loadCart(final CartLoadCallback callback) {
        // Pull-to-refresh passes a callback and so gets false; initData, onResume and
        // updateGoodsNum pass null and get true, which is handed to DialogCallback.
        final Boolean showProgress = callback == null;
        Map<String, String> cartMap = new HashMap<>();
        if (!TextUtils.isEmpty(goodsType))
            cartMap.put("goods_type", goodsType);
        // When logged out no request is made and the rows stay as they are; a waiting callback is
        // still released by the else branch below.
        if (LoginUtils.isLoggedIn()) {
            cartMap.put("userid", ClientApplication.getInstance().loadLoginInfo().getUserId());
            api.getCartInfo(cartMap).enqueue(new DialogCallback<ResultBean>(PurchaseActivity.this, showProgress) {
                @Override
                public void onSuccess(ResultBean resultBean) {
                    try {
                        // The cart payload sits under the data key of the reply.
                        JsonHelper joBase = new JsonHelper(new JSONObject(resultBean.getJsonStr()));
                        JsonHelper jo = new JsonHelper(joBase.getJSONObject("data"));
                        // AddressPage fields are reused for cart totals: title holds totalNum,
                        // subtitle totalMoney and type the notice text.
                        AddressPage addressPage = new AddressPage();
                        addressPage.setTitle(jo.getString("totalNum"));
                        addressPage.setSubtitle(jo.getString("totalMoney"));
                        addressPage.setType(jo.getString("notice"));
                        JSONArray cartGoodsArray = jo.getJSONArray("cartgoods");
                        List<AddressPage.AddressGroup> addressGroups = new ArrayList<>();
                        for (int i = 0; i < cartGoodsArray.length(); i++) {
                            JsonHelper groupJo = new JsonHelper(cartGoodsArray.getJSONObject(i));
                            AddressPage.AddressGroup group = new AddressPage.AddressGroup();

                            // Group fields are reused too: name is the business name, tel the mid,
                            // region the brand id, street and remark the group totals; showCart
                            // copies name and region onto the header row.
                            group.setName(groupJo.getString("businessname"));
                            group.setTel(groupJo.getString("mid"));
                            group.setRegion(groupJo.getString("brandid"));
                            group.setStreet(groupJo.getString("totalNum"));
                            group.setRemark(groupJo.getString("totalMoney"));
                            JSONArray goodsArray = groupJo.getJSONArray("goods");
                            List<AddressPage.AddressGroup.GoodsItem> goodsItems = new ArrayList<>();
                            for (int j = 0; j < goodsArray.length(); j++) {
                                JsonHelper goodsJo = new JsonHelper(goodsArray.getJSONObject(j));
                                AddressPage.AddressGroup.GoodsItem goodsItem = new AddressPage.AddressGroup.GoodsItem();
                                // Every parsed row is a goods row; header and type 2 rows are
                                // added later by showCart.
                                goodsItem.setItemType(0); // 表明是商品
                                goodsItem.setDeleteMode(false); // 是否在删除模式中

                                goodsItem.setGoodsId(goodsJo.getString("goods_id"));
                                goodsItem.setProductId(goodsJo.getString("product_id"));
                                goodsItem.setGoodsName(goodsJo.getString("goods_name"));
                                goodsItem.setImg(goodsJo.getString("img"));
                                goodsItem.setOriginalPrice(goodsJo.getString("original_price"));
                                // store_nums and num must parse as integers and sell_price as a
                                // number; Integer.valueOf and Double.valueOf throw
                                // NumberFormatException otherwise, which is not a JSONException.
                                goodsItem.setStoreNums(Integer.valueOf(goodsJo.getString("store_nums")));
                                goodsItem.setQuota(goodsJo.getString("quota"));
                                goodsItem.setSellPrice(Double.valueOf(goodsJo.getString("sell_price")));
                                goodsItem.setIsSell(goodsJo.getString("is_sell"));
                                goodsItem.setIsPick(goodsJo.getString("is_pick"));
                                goodsItem.setIsDel(goodsJo.getString("is_del"));
                                goodsItem.setMid(goodsJo.getString("mid"));
                                goodsItem.setBusinessName(goodsJo.getString("businessname"));
                                goodsItem.setBrandId(goodsJo.getString("brandid"));
                                goodsItem.setNum(Integer.valueOf(goodsJo.getString("num")));
                                // Only an ischk value of "1" marks the row checked.
                                goodsItem.setChecked(goodsJo.getString("ischk").equals("1"));
                                goodsItem.setSync(goodsJo.getString("sync"));
                                goodsItem.setIsNum(goodsJo.getString("isnum"));
                                goodsItem.setStockStatus(goodsJo.getString("stockStatus"));
                                // purchasenum is optional and left unset when empty.
                                String pn = goodsJo.getString("purchasenum");
                                if (!TextUtils.isEmpty(pn))
                                    goodsItem.setPurchaseNum(Integer.valueOf(pn));
                                goodsItem.setPlanType(goodsJo.getString("plan_type"));


                                // Each arr entry becomes an OrderInfo whose specification_value
                                // entries become ImageInfo records.
                                JSONArray rightArr = goodsJo.getJSONArray("arr");
                                List<OrderInfo> rgList = new ArrayList<>();
                                for (int k = 0; k < rightArr.length(); k++) {
                                    JsonHelper rightJo = new JsonHelper(rightArr.getJSONObject(k));
                                    OrderInfo rightGoods = new OrderInfo();

                                    rightGoods.setProductId(rightJo.getString("product_id"));
                                    rightGoods.setGoodsId(rightJo.getString("goods_id"));
                                    rightGoods.setCombineId(rightJo.getString("combineid"));
                                    rightGoods.setStoreNum(rightJo.getString("store_num"));
                                    rightGoods.setPrice(rightJo.getString("price"));
                                    rightGoods.setImg(rightJo.getString("img"));
                                    rightGoods.setSpecification(rightJo.getString("specification"));
                                    JSONArray svArray = rightJo.getJSONArray("specification_value");
                                    List<ImageInfo> imgList = new ArrayList<>();
                                    for (int l = 0; l < svArray.length(); l++) {
                                        JsonHelper svJo = new JsonHelper(svArray.getJSONObject(l));
                                        ImageInfo image = new ImageInfo();
                                        image.setSvId(svJo.getString("sv_id"));
                                        image.setKeyName(svJo.getString("key_name"));
                                        image.setValueName(svJo.getString("value_name"));
                                        image.setSid(svJo.getString("sid"));
                                        imgList.add(image);
                                    }
                                    rightGoods.setSpecValues(imgList);
                                    rgList.add(rightGoods);
                                }
                                goodsItem.setProducts(rgList);
                                List<Temp> tempList = new ArrayList<>();
                                // temp is an object keyed by id; each key becomes a Temp whose
                                // KeyValue holds key_name and the key/value pairs of its list
                                // object, in the order JSONObject.keys returns them.
                                JSONObject joTemp = goodsJo.getJSONObject("temp");
                                JsonHelper joh = new JsonHelper(joTemp);
                                Iterator<String> iterator = joTemp.keys();
                                while (iterator.hasNext()) {
                                    String key = iterator.next();
                                    Temp temp = new Temp();
                                    temp.setKey(key);
                                    JsonHelper tempJo = new JsonHelper(joh.getJSONObject(key));
                                    KeyValue keyValue = new KeyValue();
                                    keyValue.setKeyName(tempJo.getString("key_name"));
                                    List<ListBean> list = new ArrayList<>();
                                    JSONObject listJo = tempJo.getJSONObject("list");
                                    JsonHelper listHelper = new JsonHelper(listJo);
                                    Iterator<String> itL = listJo.keys();
                                    while (itL.hasNext()) {
                                        String key1 = itL.next();
                                        ListBean item = new ListBean();
                                        item.setKey(key1);
                                        item.setValue(listHelper.getString(key1));
                                        list.add(item);
                                    }
                                    keyValue.setList(list);
                                    temp.setKeyValue(keyValue);
                                    tempList.add(temp);
                                }

                                goodsItem.setTemps(tempList);
                                // The product object is copied field by field into a single
                                // CategoryItem.
                                JSONObject list=goodsJo.getJSONObject("product");
                                JsonHelper item=new JsonHelper(list);
                                AddressPage.CategoryItem item1=new AddressPage.CategoryItem();
                                item1.setId(item.getString("id"));
                                item1.setGoodsId(item.getString("goods_id"));
                                item1.setCombineId(item.getString("combineid"));
                                item1.setStoreNum(item.getString("store_num"));
                                item1.setPrice(item.getString("price"));
                                item1.setImg(item.getString("img"));
                                item1.setSpecification(item.getString("specification"));
                                goodsItem.setProduct(item1);
                                goodsItems.add(goodsItem);
                            }
                            group.setGoodsItems(goodsItems);
                            addressGroups.add(group);
                        }
                        addressPage.setAddresses(addressGroups);
                        // Reached only when the whole reply parsed; on JSONException the trace is
                        // printed and the previous rows stay on screen.
                        showCart(addressPage);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Released whether or not the JSON parsed, so the pull-to-refresh spinner
                    // stops.
                    if (callback != null) {
                        callback.onDone();
                    }
                }

                @Override
                public void onFail(ResultBean resultBean) {
                    // A failed request also releases the callback; no message is shown here.
                    if (callback != null) {
                        callback.onDone();
                    }
                }
            });
        } else if (callback != null) {
            callback.onDone();
        }

    }

    /**
     * Rebuilds cartItems in place: for each group a header row, then its goods, plus one type 2
     * row at the end if any goods has stock flag "0". Example: group A with goods a1, a2 and group
     * B with b1 give header A, a1, a2, header B, b1.
     */
    private void showCart(AddressPage page) {
        cartData = page;
        cartItems.clear();
        boolean hasEmpty = false;
        for (AddressPage.AddressGroup group : cartData.getAddresses()) {
            // This local hides the field of the same name; the header starts checked only when
            // every goods in its group is checked, stock flag ignored, so an empty group yields a
            // checked header.
            boolean allChecked = true;
            for (AddressPage.AddressGroup.GoodsItem g : group.getGoodsItems()) {
                if (!g.isChecked())
                    allChecked = false;
                if ("0".equals(g.getStockFlag()))
                    hasEmpty = true;
            }
            // 添加组头
            AddressPage.AddressGroup.GoodsItem groupItem = new AddressPage.AddressGroup.GoodsItem();
            groupItem.setItemType(1);
            groupItem.setDeleteMode(false);
            groupItem.setChecked(allChecked);
            groupItem.setBrandId(group.getRegion());
            groupItem.setBusinessName(group.getName());
            cartItems.add(groupItem);
            // 添加商品列表
            cartItems.addAll(group.getGoodsItems());
        }
        if (hasEmpty) {
            AddressPage.AddressGroup.GoodsItem clearItem = new AddressPage.AddressGroup.GoodsItem();
            clearItem.setItemType(2);
            cartItems.add(clearItem);
        }

        // The adapter refreshes its selectable state and redraws before refreshSummary recomputes
        // totals from the new rows.
        cartAdapter.refreshSelectable();
        cartAdapter.notifyDataSetChanged();
        refreshSummary();
        contentLayout.setVisibility(View.VISIBLE);
    }

    /**
     * @describe 刷新采购车
     */
    public void refreshCart() {
        // Starts the delete, add, reload chain; each step runs only after the previous request
        // succeeds.
        addToCart();
    }

    /**
     * 删除商品规格
     */
    private void addToCart() {
        // Despite its name this sends delCartGoods for selectedProductId; the add happens in
        // updateGoodsNum once the delete succeeds.
        Map<String, String> params = new HashMap<>();
        params.put("goods_id", goodsId);
        if (!TextUtils.isEmpty(selectedProductId))
            params.put("product_id", selectedProductId);
        if (LoginUtils.isLoggedIn())
            params.put("userid", ClientApplication.getInstance().loadLoginInfo().getUserId());
        if (!TextUtils.isEmpty(goodsType))
            params.put("goods_type", goodsType);
        // On failure the server's info text is shown as a long toast and the chain stops.
        api.delCartGoods(params).enqueue(new DialogCallback<ResultBean>(this,true) {
            @Override
            public void onSuccess(ResultBean resultBean) {
                updateGoodsNum();
            }

            @Override
            public void onFail(ResultBean resultBean) {
                TipsToast.showTips(PurchaseActivity.this, resultBean.getInfo(), Toast.LENGTH_LONG);
            }
        });

    }

    /**
     * @describe 修改商品数量
     */
    private void updateGoodsNum() {
        Map<String, String> params = new HashMap<>();
        // Re-adds the goods with goodsNum under productId through addToCart; success reloads the
        // cart with DialogCallback's flag set.
        params.put("goods_id", goodsId);
        params.put("num", goodsNum);
        if (!TextUtils.isEmpty(productId))
            params.put("product_id", productId);
        if (LoginUtils.isLoggedIn())
            params.put("userid", ClientApplication.getInstance().loadLoginInfo().getUserId());
        if (!TextUtils.isEmpty(goodsType))
            params.put("goods_type", goodsType);
        api.addToCart(params).enqueue(new DialogCallback<ResultBean>(this, true) {
            @Override
            public void onSuccess(ResultBean resultBean) {
                loadCart(null);
            }

            @Override
            public void onFail(ResultBean resultBean) {
                TipsToast.showTips(PurchaseActivity.this, resultBean.getInfo(), Toast.LENGTH_LONG);
            }
        });
    }


    /**
     * Lets a caller of loadCart learn when the load has ended after success, failure or a skipped
     * request; pull-to-refresh uses it to stop the spinner.
     */
    public interface CartLoadCallback {
        void onDone();
    }

}
