/*
 * Shows one page of spec rows in a list. It turns the value list and product entries passed as
 * arguments into SpecItem rows, matching each value to an entry by its status string. Every row
 * change is forwarded to the host activity together with this page's index. The host must
 * implement SpecFragmentListener, and the arguments must come from newInstance because onCreate
 * reads them unchecked. Scrolling toggles the adapter's watcher suppression so that it is on only
 * while the list moves.
 */
package com.qualarel.smh.client.function.index.common;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.qualarel.smh.client.R;
import com.qualarel.smh.client.base.BaseFragment;
import com.qualarel.smh.client.function.purchase.goods.ListBean;
import com.qualarel.smh.client.function.purchase.goods.OrderInfo;
import com.qualarel.smh.client.views.TipsToast;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Describe:商品规格选择
 */

public class SpecFragment extends BaseFragment {

    private RecyclerView specList;
    private View rootView;
    /**
     * Page position in the host pager, sent back with every callback so the host can update its
     * per-page slot.
     */
    private int index;
    private SpecificateAdapter specAdapter;
    private List<ListBean> specs;
    private List<OrderInfo> productSpecs;
    private List<SpecItem> specItems;
    SpecFragmentListener listener;       //接口实例
    private Context context;

    /**
     * Key of the first-level value this page belongs to; empty for single-level pages.
     */
    private String specId;

    /**
     * True when status strings hold one key only, false when they join two keys with a comma.
     */
    private boolean isSingleSpec;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        // Throws ClassCastException if the hosting activity does not implement the listener.
        listener = (SpecFragmentListener) getActivity();   //获取该碎片关联的Activity
    }

    public static SpecFragment newInstance(int index, String specId, List<ListBean> spec, List<OrderInfo> productSpecs, boolean isSingleSpec){
        Bundle args = new Bundle();
        SpecFragment fragment = new SpecFragment();
        args.putInt("index", index);
        args.putString("fragmentSpecId", specId);
        // The casts need Serializable list implementations such as ArrayList, or they throw
        // ClassCastException.
        args.putSerializable("listBeenS", (Serializable) spec);
        args.putSerializable("arrs", (Serializable) productSpecs);
        args.putBoolean("isSingleSpec",isSingleSpec);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        index = getArguments().getInt("index");
        specs = (List<ListBean>) getArguments().getSerializable("listBeenS");
        productSpecs = (List<OrderInfo>) getArguments().getSerializable("arrs");
        isSingleSpec = getArguments().getBoolean("isSingleSpec",false);
        specId = getArguments().getString("fragmentSpecId");
    }

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.specificate_list_item, null);
        specList = (RecyclerView) rootView.findViewById(R.id.list_view);
        return  rootView;
    }

    @Override
    public void initView() {
        specItems = new ArrayList<>();
        // Rows must exist before the adapter is built from the same list.
        buildSpecItems();
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context,LinearLayoutManager.VERTICAL, false);
        specList.setLayoutManager(linearLayoutManager);
        specList.setItemAnimator(new DefaultItemAnimator());
        specAdapter = new SpecificateAdapter(context, specItems);
        specList.setAdapter(specAdapter);
        specAdapter.setListener(new SpecItemListener() {
            @Override
            public void onItemChanged(int count, double price) {
                // The quantity goes out in the first argument, which the interface calls specId.
                listener.onSpecChanged(count, SpecFragment.this.index);
                listener.onPriceChanged(price, SpecFragment.this.index);
            }
        });
    }

    @Override
    public void initData() {
        specList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Suppression is on during dragging and settling and off once the list is idle.
                switch (newState){
                    case RecyclerView.SCROLL_STATE_IDLE:
                        specAdapter.setSuppressWatcher(false);
                        break;
                    default:
                        specAdapter.setSuppressWatcher(true);
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
    }

    private void buildSpecItems(){
        for(int i = 0; i < specs.size(); i++){
            SpecItem item = new SpecItem();
            // Stays -1 when no product entry matches this value.
            int index = -1;
            if(isSingleSpec){
                for(int k = 0; k < productSpecs.size(); k++) {
                    if(specs.get(i).getKey().equals(productSpecs.get(k).getStatus())) {
                        index = k;
                        break;
                    }
                }
            } else {
                // Two-level status strings may list the keys in either order, so both are tried:
                // with specId "12" and key "34", first "12,34", then "34,12".
                String temp = specId + "," + specs.get(i).getKey();
                for(int j = 0; j < productSpecs.size(); j++) {
                    if(temp.equals(productSpecs.get(j).getStatus())){
                        index = j;
                        break;
                    }
                }
                if(index == -1){
                    temp = specs.get(i).getKey() + "," + specId;
                    for(int k = 0; k < productSpecs.size(); k++){
                        if(temp.equals(productSpecs.get(k).getStatus())){
                            index = k;
                            break;
                        }
                    }
                }
            }

            item.setSpec(specs.get(i));
            if(index != -1 && !TextUtils.isEmpty(productSpecs.get(index).getFreight())) {
                // Double.valueOf throws NumberFormatException if the freight text is not numeric;
                // empty text falls back to 0.0 below.
                item.setPrice(Double.valueOf(productSpecs.get(index).getFreight()));
            } else {
                item.setPrice(0.0);
            }
            if(index != -1){
                // The matched entry's getTotalPrice value is stored as the row's spec id.
                item.setSpecId(productSpecs.get(index).getTotalPrice());
                item.setIndex(index);
            } else {
                // An unmatched value still gets a row, with spec id "0" and entry 0, and a toast
                // is shown for each such value.
                item.setSpecId("0");
                item.setIndex(0);
                TipsToast.showTips(context, "数据有误", Toast.LENGTH_SHORT);
            }
            item.setCount(0);
            specItems.add(item);
        }
    }

    public interface SpecFragmentListener {

        /**
         * The host implementation treats the first argument as a quantity.
         */
        void onSpecChanged(int specId, int pager);

        void onPriceChanged(double price, int pager);
    }

}
