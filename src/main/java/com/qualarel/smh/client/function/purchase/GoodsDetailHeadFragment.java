/*
 * Inflates the goods-detail header layout, binds its views into fields, and makes the single
 * banner image open a full-screen viewer. onCreateView runs initViews and then initListeners, so
 * every view field is null until the fragment's view exists. The only listener reads goodsDetail
 * when the image is tapped and does nothing while it is null. setProductTypeText is the one public
 * way to update the header, and it needs the views to be bound first.
 */
package com.qualarel.smh.client.function.purchase;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qualarel.smh.client.R;
import com.qualarel.smh.client.function.purchase.goods.GoodsDetailsBean;
import com.qualarel.smh.client.views.CustomScrollView;
import com.qualarel.smh.client.views.IndexView;
import com.qualarel.smh.client.views.ListViewForScrollView;
import com.qualarel.smh.client.views.MarqueeTextView;
import com.qualarel.smh.client.views.ProductTypeView;
import com.qualarel.smh.client.views.ShowImagesPop;

import java.util.ArrayList;

public class GoodsDetailHeadFragment extends Fragment {

    // 顶部商品大图
    private RelativeLayout topBannersLayout;
    /**
     * Used for the multi-image banner, while oneImgBannerLayout and detailBannerImage serve the
     * single-image case.
     */
    private ViewPager bannerPager;
    private IndexView indexView;

    private RelativeLayout oneImgBannerLayout;
    /**
     * The only view that gets a listener here: tapping it opens the image viewer.
     */
    private ImageView detailBannerImage;

    // 商品信息区域
    private LinearLayout shopInfoLayout;
    private CustomScrollView scrollView;
    private TextView shopTitleView;
    private RelativeLayout titleLayout;
    private TextView shopPriceView;
    private LinearLayout fuDaiJiHuaLayout;
    private RelativeLayout originalPriceLayout;
    private TextView originalPriceView;
    private LinearLayout shopPolicyLayout;
    private TextView shopPolicyView;
    private TextView postageView;
    private TextView popularityView;
    private ImageView likeImage;
    private TextView likeCountView;
    // 商品卖点
    private LinearLayout labelLayout;
    private ProductTypeView tagCloudView;
    private MarqueeTextView marqueeText;

    // 优惠信息区域
    private LinearLayout promotionTypeLayout;

    private RelativeLayout productTypeLayout;
    private TextView productTypeView;
    private RelativeLayout couponLayout;
    private TextView couponView;
    private RelativeLayout fullReductionLayout;
    private TextView fullReductionView;

    // 评论区域
    private TextView commentCountView;
    private LinearLayout commentLayout;
    private ListViewForScrollView commentListView;
    private TextView checkMoreView;

    // 店铺信息区域
    private RelativeLayout storeInfoLayout;
    private ImageView storeImage;
    private TextView enterStoreView;
    private TextView storeNameView;
    private TextView storeGoodsCountView;

    // 额外的区域
    private LinearLayout extraLayout;

    /**
     * Read only by the banner click listener, at click time rather than when the listener is
     * attached, so the value in place at the tap is the one shown.
     */
    private GoodsDetailsBean goodsDetail;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // With a null parent the inflated root is not attached here; the fragment framework adds
        // the returned view to the container itself.
        View root = inflater.inflate(R.layout.fragment_goods_details_head,
                null);
        // Must run before initListeners, because the listener is set on detailBannerImage, which
        // is null until this lookup runs.
        initViews(root);
        initListeners();
        return root;
    }

    /**
     * Each lookup casts to the widget type the layout declares for that id. A mismatch between the
     * layout and these casts throws ClassCastException when the view is created.
     */
    private void initViews(View root) {
        scrollView = (CustomScrollView) root.findViewById(R.id.customScrollView);
        topBannersLayout = (RelativeLayout) root.findViewById(R.id.rl_top_banners);
        bannerPager = (ViewPager) root.findViewById(R.id.vp_banners);
        indexView = (IndexView) root.findViewById(R.id.iv_index);


        oneImgBannerLayout = (RelativeLayout) root.findViewById(R.id.oneImgBanner);
        detailBannerImage = (ImageView) root.findViewById(R.id.detailBannerImg);

        shopInfoLayout = (LinearLayout) root.findViewById(R.id.ll_shopinfo);
        shopTitleView = (TextView) root.findViewById(R.id.tv_shop_title);

        titleLayout = (RelativeLayout) root.findViewById(R.id.rl_title);
        shopPriceView = (TextView) root.findViewById(R.id.tv_shop_price);


        fuDaiJiHuaLayout = (LinearLayout) root.findViewById(R.id.fuDaiJiHua);
        originalPriceLayout = (RelativeLayout) root.findViewById(R.id.yuanJiaLL);
        originalPriceView = (TextView) root.findViewById(R.id.yuanJia);
        shopPolicyLayout = (LinearLayout) root.findViewById(R.id.dianPuZeKo);
        shopPolicyView = (TextView) root.findViewById(R.id.dianPuZeKoTV);

        postageView = (TextView) root.findViewById(R.id.tv_postage);
        popularityView = (TextView) root.findViewById(R.id.tv_popularity);
        likeImage = (ImageView) root.findViewById(R.id.isLikeImg);
        likeCountView = (TextView) root.findViewById(R.id.likeNum);

        labelLayout = (LinearLayout) root.findViewById(R.id.goodLabel);
        tagCloudView = (ProductTypeView) root.findViewById(R.id.goodDetailTagView);
        marqueeText = (MarqueeTextView) root.findViewById(R.id.mt);

        promotionTypeLayout = (LinearLayout) root.findViewById(R.id.typeYouHuiLL);

        productTypeLayout = (RelativeLayout) root.findViewById(R.id.productType);
        productTypeView = (TextView) root.findViewById(R.id.productTypeTv);
        couponLayout = (RelativeLayout) root.findViewById(R.id.youHuiJuanRL);
        couponView = (TextView) root.findViewById(R.id.youHuiJuanTv);
        fullReductionLayout = (RelativeLayout) root.findViewById(R.id.manLiJianRL);
        fullReductionView = (TextView) root.findViewById(R.id.manLiJianTv);

        commentCountView = (TextView) root.findViewById(R.id.tv_commentnum);
        commentLayout = (LinearLayout) root.findViewById(R.id.ll_comment);
        commentListView = (ListViewForScrollView) root.findViewById(R.id.lv_comments);
        checkMoreView = (TextView) root.findViewById(R.id.bt_checkmore);


        storeInfoLayout = (RelativeLayout) root.findViewById(R.id.dianInfo);
        storeImage = (ImageView) root.findViewById(R.id.dianImg);
        enterStoreView = (TextView) root.findViewById(R.id.jinDianKanKanTV);
        storeNameView = (TextView) root.findViewById(R.id.dianName);
        storeGoodsCountView = (TextView) root.findViewById(R.id.dianGoodNum);

        // After this method returns, every field except goodsDetail refers to a view inside root.
        extraLayout = (LinearLayout) root.findViewById(R.id.ll_5);


    }

    private void initListeners() {
        detailBannerImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Without product data there is no image URL, so the tap is ignored rather than
                // opening an empty viewer.
                if (goodsDetail != null) {
                    // The top image URL is wrapped in a one-element list, so the viewer receives
                    // exactly one picture.
                    String imgUrl = goodsDetail.getTop().getImageUrl();
                    ArrayList<String> urls = new ArrayList<String>();
                    urls.add(imgUrl);
                    Intent intent = new Intent(getActivity(),
                            ShowImagesPop.class);
                    intent.putExtra("picList", urls);
                    // Position 0 is the only valid index in the one-element list.
                    intent.putExtra("picPosition", 0);
                    getActivity().startActivity(intent);
                }
            }
        });
    }

    /**
     * Only valid after onCreateView: before that, productTypeView is null and this call throws
     * NullPointerException.
     */
    public void setProductTypeText(String text) {
        productTypeView.setText(text);
    }
}
