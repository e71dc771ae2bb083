/*
 * Shows a supplier's command card (avatar, name, six-character code and QR image) and feeds a
 * picture of that card to the share panel. start packs every value into intent extras, initData
 * reads them back under the same keys and fills the views, and initListener installs a pre-draw
 * hook. On the first pre-draw, once layout has measured the card frame, the frame is rendered into
 * a bitmap that is then handed to ShareFromLayout with the title, text, image URL and code.
 */
package com.qualarel.smh.client.function.mine.supplier;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.qualarel.smh.client.R;
import com.qualarel.smh.client.base.BaseActivity;
import com.qualarel.smh.client.imgloader.ImageLoader;
import com.qualarel.smh.client.views.CircleImageView;
import com.qualarel.smh.client.views.ShareFromLayout;
import com.qualarel.smh.client.views.TitleBar;

/**
 * 供应商口令-分享界面
 */

public class SupplierCommandSharp extends BaseActivity {

    private ImageView shareImage;
    private FrameLayout shareFrame;
    /**
     * Rendered card picture; null until the first pre-draw, then reused for every later pass.
     */
    private Bitmap shareBitmap;
    private ShareFromLayout shareLayout;
    private String shareTitle;
    private String shareText;
    private String shareLink;
    private String imageUrl;
    private String commandImageUrl;
    private String commandName;
    private String commandCode;
    private String commandQrcode;
    private CircleImageView headImage;
    private TextView commandNameText;
    private TextView commandCodeText;
    private ImageView qrcodeImage;


    @Override
    public void initView() {
        setContentView(R.layout.activity_suppliser_command_sharp);
        shareLayout = (ShareFromLayout) findViewById(R.id.supplier_command_sharp);
        headImage = (CircleImageView) findViewById(R.id.supplier_command_head);
        commandNameText = (TextView) findViewById(R.id.supplier_command_name);
        shareFrame = (FrameLayout) findViewById(R.id.supplier_command_sharp_fl);
        commandCodeText = (TextView) findViewById(R.id.numb1);
        qrcodeImage = (ImageView) findViewById(R.id.supplier_command_img);
        shareImage = (ImageView) findViewById(R.id.imageView);
        TitleBar.addTitle(SupplierCommandSharp.this, "分享口令",
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        SupplierCommandSharp.this.onBackPressed();
                    }
                });
    }

    @Override
    public void initData() {
        Intent intent = getIntent();
        commandImageUrl = intent.getStringExtra("commandImg");
        commandName = intent.getStringExtra("commandName");
        commandCode = intent.getStringExtra("commandCode");
        commandQrcode = intent.getStringExtra("commandQrcode");
        shareTitle = intent.getStringExtra("shareTitle");
        shareText = intent.getStringExtra("shareText");
        imageUrl = intent.getStringExtra("imageUrl");
        shareLink = intent.getStringExtra("shareLink");
        if (!TextUtils.isEmpty(commandImageUrl)) {
            ImageLoader.loadWithPlaceholder(SupplierCommandSharp.this, commandImageUrl, headImage,
                    R.drawable.login_default_head, R.drawable.login_default_head);
        }
        if (!TextUtils.isEmpty(commandQrcode)) {
            ImageLoader.loadWithPlaceholder(SupplierCommandSharp.this, commandQrcode, qrcodeImage,
                    R.drawable.smdd_place_120, R.drawable.smdd_place_120);
        }
        if (!TextUtils.isEmpty(commandName)) {
            commandNameText.setText(commandName);
        }
        if (!TextUtils.isEmpty(commandCode)){
            // Spreads the first six characters with two spaces between each, e.g. "AB1234" shows
            // as "A  B  1  2  3  4"; the code needs at least six characters, and any beyond the
            // sixth are not shown.
            commandCodeText.setText(commandCode.substring(0, 1) + "  " + commandCode.substring(1, 2)
                    + "  " + commandCode.substring(2, 3) + "  " + commandCode.substring(3, 4) + "  "
                    + commandCode.substring(4, 5) + "  " + commandCode.substring(5, 6));
        }
    }

    @Override
    public void initListener() {
        // Only registers a hook here; the capture itself waits until the first draw pass.
        prepareShare();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void prepareShare() {
        // Pre-draw runs after measure and layout, so getMeasuredWidth and getMeasuredHeight hold
        // real sizes by then; the listener stays registered and fires before every frame.
        shareFrame.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // Captures only once; later passes reuse the bitmap but still hand the content to
                // the share panel again.
                if (shareBitmap == null) {
                    shareBitmap = captureView(shareFrame, shareFrame.getMeasuredWidth(), shareFrame.getMeasuredHeight());
                }
                // The link slot receives null, and the code is passed alongside the card image.
                shareLayout.setShareContent(shareTitle, shareText, null,
                        imageUrl, shareBitmap, commandCode);
                // Returning true lets the current draw go ahead.
                return true;
            }
        });
    }

    public Bitmap captureView(View textEditView, int width, int height) {
        // RGB_565 uses two bytes per pixel and has no alpha channel, so transparent areas of the
        // view come out black; width and height must be positive for createBitmap.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bitmap);
        // Draws the view as it currently looks into the bitmap without attaching it anywhere.
        textEditView.draw(canvas);
        return bitmap;
    }

    /**
     * 进入该页面
     */
    public static void start(Context context, String commandImageUrl, String commandName,
                             String commandCode, String commandQrcode,
                             String shareTitle, String shareText,
                             String shareLink, String imageUrl) {
        // The extra keys here must match the ones read in initData.
        Intent intent = new Intent();
        intent.setClass(context, SupplierCommandSharp.class);
        intent.putExtra("commandImg", commandImageUrl);
        intent.putExtra("commandName", commandName);
        intent.putExtra("commandCode", commandCode);
        intent.putExtra("commandQrcode", commandQrcode);
        intent.putExtra("shareTitle", shareTitle);
        intent.putExtra("shareText", shareText);
        intent.putExtra("shareLink", shareLink);
        intent.putExtra("imageUrl", imageUrl);
        context.startActivity(intent);
    }
}
