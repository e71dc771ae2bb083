/*
 * Shows a full-screen, focusable popup card for one supplier. The constructor inflates the layout,
 * starts the supplier detail request at once and wires two buttons. On success, bindDetail fills
 * the avatar, name and description; a failure only shows a toast. The detail button opens
 * SupplierInfoActivity for the same id, and the add button sends an add-distributor request; both
 * close the popup. Callers show or hide it through showAt, which toggles on each call.
 */
package com.qualarel.smh.client.function.supplier;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.qualarel.smh.client.ClientApplication;
import com.qualarel.smh.client.R;
import com.qualarel.smh.client.function.index.api.GoldApi;
import com.qualarel.smh.client.function.login.LoginUtils;
import com.qualarel.smh.client.function.supplier.model.CompanyInfoBean;
import com.qualarel.smh.client.function.mine.supplier.SupplierApi;
import com.qualarel.smh.client.http.api.DialogCallback;
import com.qualarel.smh.client.http.api.ResultBean;
import com.qualarel.smh.client.http.api.ServiceFactory;
import com.qualarel.smh.client.imgloader.ImageLoader;
import com.qualarel.smh.client.views.CircleImageView;
import com.qualarel.smh.client.views.SafeClickListener;
import com.qualarel.smh.client.views.TipsToast;

import java.util.HashMap;
import java.util.Map;

public class SupplierCodePopup extends PopupWindow {
    private CircleImageView avatarView;
    private TextView nameView;
    private TextView introduceView;
    private TextView detailView;
    private TextView addView;
    /**
     * Kept for the request callbacks and toasts, which run after the constructor returns and
     * possibly after the popup has been dismissed.
     */
    private Context context;
    private SupplierApi supplierApi;
    private GoldApi favoriteApi;

    public SupplierCodePopup(final Context context, final String supplierId) {
        View view = LayoutInflater.from(context).inflate(R.layout.supplier_code_pop, null);
        setContentView(view);
        this.context = context;
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        // fully transparent background
        setBackgroundDrawable(new ColorDrawable(16777215));
        // With outside touches and focus enabled, a tap outside the content or the back key
        // dismisses the window.
        setOutsideTouchable(true);
        setFocusable(true);
        avatarView = (CircleImageView) view.findViewById(R.id.image);
        nameView = (TextView) view.findViewById(R.id.name);
        introduceView = (TextView) view.findViewById(R.id.introduce);
        detailView = (TextView) view.findViewById(R.id.detail);
        addView = (TextView) view.findViewById(R.id.add);

        supplierApi = ServiceFactory.createService(SupplierApi.class);
        favoriteApi = ServiceFactory.createService(GoldApi.class);
        // The request starts before the click listeners are set, but the views are already found,
        // so a fast reply can bind into them.
        loadSupplier(supplierId);

        detailView.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View view) {
                SupplierInfoActivity.start(context, supplierId);
                SupplierCodePopup.this.dismiss();
            }
        });
        addView.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View view) {
                addFavorite(supplierId);
                // Dismissing right after enqueuing still lets the reply be seen, because the
                // callback toasts through the stored context and not through the popup's views.
                SupplierCodePopup.this.dismiss();
            }
        });

    }

    public void loadSupplier(final String supplierId) {
        // A guest is sent as user id "0"; a logged-in user's id is read from the stored login
        // info.
        String userId = "0";
        if (LoginUtils.isLoggedIn()) {
            userId =
                  ClientApplication.getInstance().loadLoginInfo().getUserId();
        }
        Map<String, String> map = new HashMap<>();
        map.put("supplier_id", supplierId);
        map.put("userid", userId);

        supplierApi.getSupplierDetail(map)
              .enqueue(new DialogCallback<ResultBean>(context, true) {
                  @Override
                  public void onSuccess(ResultBean result) {
                      // The JSON text of the result is parsed here and handed whole to bindDetail;
                      // nothing is cached on the popup.
                      CompanyInfoBean infoBean = CompanyInfoBean.parse(result.getJsonStr());
                      bindDetail(infoBean);
                  }

                  @Override
                  public void onFail(ResultBean result) {
                      TipsToast.showTips(context, result.getInfo(), Toast.LENGTH_SHORT);
                  }
              });
    }

    public void addFavorite(String supplierId) {
        String userId = "0";
        if (LoginUtils.isLoggedIn()) {
            userId =
                  ClientApplication.getInstance().loadLoginInfo().getUserId();
        }
        Map<String, String> map = new HashMap<>();
        map.put("supplier_id", supplierId);
        map.put("userid", userId);
        // The "add" flag of "1" marks this as an add request; both outcomes just show the server's
        // message text.
        map.put("add", "1");
        favoriteApi.addDistributor(map)
              .enqueue(new DialogCallback<ResultBean>(context, true) {
                  @Override
                  public void onSuccess(ResultBean result) {
                      TipsToast.showTips(context, result.getInfo(), Toast.LENGTH_SHORT);
                  }

                  @Override
                  public void onFail(ResultBean result) {
                      TipsToast.showTips(context, result.getInfo(), Toast.LENGTH_SHORT);
                  }
              });
    }

    public void bindDetail(CompanyInfoBean infoBean) {
        // Only the logo, name and description are taken from the bean; the popup shows no phones
        // or address.
        ImageLoader.loadResized(context, infoBean.getLogo(), avatarView, R.drawable.smdd_place_180, R.drawable.smdd_place_180);
        nameView.setText(infoBean.getName());
        introduceView.setText(infoBean.getDescription());
    }

    /**
     * Toggles visibility: if the popup is already showing, a call hides it; otherwise it is shown
     * centred over the anchor's window. The show is posted to the anchor so it runs later on the
     * UI thread rather than inside the caller's current call, when the anchor's window may not be
     * ready yet.
     */
    public void showAt(final View anchor) {
       if (!isShowing()) {
            anchor.post(new Runnable() {
                @Override
                public void run() {
                    showAtLocation(anchor, Gravity.CENTER, 0, 0);
                }
            });
        } else {
            dismiss();
        }
    }



}
