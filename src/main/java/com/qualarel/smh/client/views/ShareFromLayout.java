/*
 * A vertical LinearLayout that inflates four tappable rows and, on a tap, builds ShareSDK share
 * parameters from the title, text, links and image kept in its fields, then hands them to the
 * Wechat, WechatMoments, SinaWeibo or QQ platform. Callers set the content through setShareContent
 * before a tap; until then the field defaults are sent. Every platform reports back through
 * platformListener, which turns the callback into a Message carrying a result code and the
 * platform name. ShareHandler handles that message on the thread that created the view: it
 * dismisses any loading dialog, shows a toast and notifies the registered ShareResultListener. For
 * QQ, saveBitmap first writes the bitmap to a file so that it can be shared by path.
 */
package com.qualarel.smh.client.views;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.qualarel.smh.client.ClientApplication;
import com.qualarel.smh.client.R;
import com.qualarel.smh.client.function.login.LoginUtils;
import com.qualarel.smh.client.utils.JsonHelper;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 摘要：分享相关布局
 */
public class ShareFromLayout extends LinearLayout {

    private static final String TAG = ShareFromLayout.class.getSimpleName();

    private Context context;
    private LinearLayout weiXinLayout;

    private LinearLayout pengYouLayout;

    private LinearLayout sinaLayout;

    private LinearLayout qqLayout;

    private LoadingDialog shareTask;
    private Handler handler;

    private ShareResultListener resultListener;

    /**
     * Sent unchanged as the share type of both Wechat rows; nothing in this class reassigns it.
     */
    private int shareType = 2;
    private String shareTitle = "";
    private String shareText = "";
    /**
     * Default link for the SinaWeibo and QQ rows, kept until setShareContent supplies a non-empty
     * "web" value or a login link.
     */
    private String webUrl = "https://www.share-site.example/home/reg/index?fid=";
    /**
     * Default link for both Wechat rows, replaced only by a non-empty "wechat" value or a login
     * link.
     */
    private String wechatUrl = "https://www.share-site.example/home/reg/index?fid=";
    /**
     * Image link sent by the Wechat and Weibo rows only when shareBitmap is null.
     */
    private String imageUrl = "https://img.share-site.example/Upload/image/me_share_icon.png";

    /**
     * When non-null, the Wechat and Weibo rows send these raw pixels instead of imageUrl, and the
     * QQ row sends the path of the file saveBitmap wrote. Every setShareContent call assigns it,
     * so passing null there clears an earlier bitmap.
     */
    public Bitmap shareBitmap = null;
    public String fileSuffix = "";
    public String appName = "神马汇";
    /**
     * picturePath and imageFileName are filled in by saveBitmap; the QQ row rebuilds the same path
     * from imageFileName, so saveBitmap has to run before the QQ parameters are built.
     */
    public String picturePath;
    public String imageFileName = "";

    public ShareFromLayout(Context context) {
        super(context);
        init(context);
    }

    public ShareFromLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ShareFromLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * 初始化视图
     */
    private void init(Context context) {
        this.context = context;
        setOrientation(LinearLayout.VERTICAL);
        // With a null parent, the XML root's layout params are not applied; addView below gives
        // the view this layout's default params instead.
        View view = LayoutInflater.from(context).inflate(R.layout.view_share_from_layout, null);
        // bindViews has to run before setClickListeners, which attaches listeners to the fields
        // filled here.
        bindViews(view);
        createHandler();
        setClickListeners();
        addView(view);
    }

    /**
     * 找到控件
     */
    private void bindViews(View v) {

        weiXinLayout=(LinearLayout)v.findViewById(R.id.weiXinLL);
        pengYouLayout=(LinearLayout)v.findViewById(R.id.pengYouLL);
        sinaLayout=(LinearLayout)v.findViewById(R.id.sinaLL);
        qqLayout=(LinearLayout)v.findViewById(R.id.qqLL);

    }

    /**
     * 主线程Handler
     */
    private void createHandler() {
        //消息处理
        handler = new ShareHandler();
    }

    /**
     * 设置控件点击监听
     */
    private void setClickListeners() {

        // Friends-chat share. When isClientValid reports false, only a toast is shown and no share
        // starts, so no platform callback and no ShareResultListener call follow.
        weiXinLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                Wechat.ShareParams sp = new Wechat.ShareParams();
                sp.setShareType(shareType);
                sp.setUrl(wechatUrl);
                sp.setTitle(shareTitle);
                sp.setText(shareText);
                if (shareBitmap != null) {
                    sp.setImageData(shareBitmap);
                }else{
                    sp.setImageUrl(imageUrl);
                }
                Platform weChat = ShareSDK.getPlatform(context, Wechat.NAME);
                boolean isValid = weChat.isClientValid();
                if (isValid) {
                    weChat.setPlatformActionListener(platformListener);
                    weChat.share(sp);
                } else {
                    Toast.makeText(context, context.getResources().getString(R.string.personal_info_update_toast3), Toast.LENGTH_SHORT).show();
                }

            }
        });

        pengYouLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                Wechat.ShareParams sp = new Wechat.ShareParams();
                sp.setShareType(shareType);
                sp.setUrl(wechatUrl);
                sp.setTitle(shareTitle);
                sp.setText(shareText);
                if (shareBitmap != null) {
                    sp.setImageData(shareBitmap);
                }else {
                    sp.setImageUrl(imageUrl);
                }
                // Client validity is checked on the Wechat platform, while the listener is set and
                // the share is sent on the WechatMoments platform, so result callbacks name the
                // Moments platform.
                Platform weChat = ShareSDK.getPlatform(context, WechatMoments.NAME);
                Platform weChat1 = ShareSDK.getPlatform(context, Wechat.NAME);
                boolean isValid = weChat1.isClientValid();
                if (isValid) {
                    weChat.setPlatformActionListener(platformListener);
                    weChat.share(sp);
                } else {
                    Toast.makeText(context, context.getResources().getString(R.string.personal_info_update_toast3), Toast.LENGTH_SHORT).show();
                }

            }
        });

        sinaLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Unlike the other rows, there is no client-validity check, so the share is always
                // attempted; the bitmap-or-link image choice matches the Wechat rows.
                Wechat.ShareParams sp = new Wechat.ShareParams();
                sp.setTitle(shareTitle);
                sp.setText(shareText);
                sp.setUrl(webUrl);
                if (shareBitmap != null) {
                    sp.setImageData(shareBitmap);
                }else {
                    sp.setImageUrl(imageUrl);
                }
                Platform qq = ShareSDK.getPlatform(context, SinaWeibo.NAME);
                qq.SSOSetting(false);
                qq.setPlatformActionListener(platformListener);
                qq.share(sp);
            }
        });

        qqLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                //任何时候保存图片
                saveBitmap(context, shareBitmap);
                // saveBitmap has just run even with a null bitmap; in that case it only creates
                // the folder and sets imageFileName.
                Wechat.ShareParams sp = new Wechat.ShareParams();
                sp.setTitleUrl(webUrl);
                // With a bitmap, the image path points at the file just saved, built from the same
                // folder as picturePath. Without one, only the title and the link are set, and
                // shareText is never sent to QQ.
                if (shareBitmap != null) {
                    sp.setImagePath(ClientApplication.getSdCardPath()+ File.separator + "didiclient/picture" + "/" + imageFileName);
                }else {
                    sp.setTitle(shareTitle);
                }
                Platform qq = ShareSDK.getPlatform(context, QQ.NAME);
                boolean isValid = qq.isClientValid();
                if (isValid) {
                    qq.setPlatformActionListener(platformListener);
                    qq.share(sp);
                } else {
                    Toast.makeText(context, context.getResources().getString(R.string.personal_info_update_toast4), Toast.LENGTH_SHORT).show();
                }
            }
        });

    }

    /**
     * 设置分享内容
     */
    public void setShareContent(String shareTitle,String shareText,String shareUrl,String shareImage,Bitmap imageBitmap,String fileSuffix){
        // Title, text and image link are overwritten only by non-empty arguments, so a null or
        // empty argument keeps the previous or default value.
        if(!TextUtils.isEmpty(shareTitle)){
            this.shareTitle = shareTitle;
        }
        if (!TextUtils.isEmpty(shareText)) {
            this.shareText = shareText;
        }
        if(!TextUtils.isEmpty(shareUrl)){
            try {
                // shareUrl is read as a JSON object with optional "wechat" and "web" keys, each
                // updating its own link when its value is non-empty. For example, a "wechat" value
                // of "a" with an empty "web" changes only wechatUrl. Text that is not valid JSON
                // is logged, and both links stay as they were.
                JSONObject json = new JSONObject(shareUrl);
                JsonHelper jsonHelper = new JsonHelper(json);
                String temp_wechatUrl = jsonHelper.getString("wechat");
                String temp_webUrl = jsonHelper.getString("web");

                if(!TextUtils.isEmpty(temp_wechatUrl)){
                    this.wechatUrl = temp_wechatUrl;
                }
                if(!TextUtils.isEmpty(temp_webUrl)){
                    this.webUrl = temp_webUrl;
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }else{
            // With no shareUrl, the logged-in user's link, when there is one, replaces both links
            // at once.
            if (ClientApplication.getInstance().loadLoginInfo()!=null) {
                String temp_webAndWeixinUrl = ClientApplication.getInstance().loadLoginInfo().getLink();
                if(!TextUtils.isEmpty(temp_webAndWeixinUrl)){
                    this.webUrl = temp_webAndWeixinUrl;
                    this.wechatUrl = temp_webAndWeixinUrl;
                }
            }
        }
        if(!TextUtils.isEmpty(shareImage)){
            this.imageUrl = shareImage;
        }
        // Assigned without checks, so later QQ shares use this fileSuffix in the saved file's
        // name.
        this.shareBitmap = imageBitmap;
        this.fileSuffix = fileSuffix;
    }

    /**
     * 作用:保存图片到本地相册
     */
    public void saveBitmap(Context context, Bitmap mBitmap) {
        picturePath = ClientApplication.getSdCardPath() + File.separator + "didiclient/picture";

        File dirFile = new File(picturePath);
        // The result of mkdirs is not checked; if the folder cannot be created, opening the stream
        // fails below and is only logged.
        if (!dirFile.exists() || !dirFile.isDirectory()) {
            dirFile.mkdirs();
        }
        // When logged in, the name is the user id, then "_", then the suffix, then ".jpg", e.g.
        // "42_abc.jpg". When logged out, the name is the suffix, then ".jpg".
        if(LoginUtils.isLoggedIn()){
            imageFileName = ClientApplication.getInstance().loadLoginInfo().getUserId() + "_" + fileSuffix + ".jpg";
        } else {
            imageFileName = fileSuffix + ".jpg";
        }
        File f = new File(picturePath, imageFileName);
        // The file is written only when no file with that name exists yet and there is a bitmap.
        // An earlier file with the same user id and suffix is therefore reused unchanged.
        if (!f.exists() && mBitmap != null) {
            FileOutputStream out = null;
            try {
                out = new FileOutputStream(f);
                // PNG is lossless, so the quality argument of 90 has no effect on the output.
                mBitmap.compress(Bitmap.CompressFormat.PNG, 90, out);
                out.flush();
                out.close();
                Uri uri = Uri.fromFile(f);
                // Asks the media scanner to index the new file so that it shows up in the device
                // gallery.
                context.sendBroadcast(new Intent(
                        Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));

            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // Closes the stream again on the exception paths, where the first close in the try
                // block was skipped.
                if (out != null) {
                    try {
                        out.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * 分享监听
     */
    private PlatformActionListener platformListener = new PlatformActionListener() {

        // All three callbacks send the same kind of message: arg1 holds 0 for success, 1 for error
        // or 2 for cancel, and obj holds the platform name. Handing it to handler moves the toast
        // and listener work onto the handler's thread.
        @Override
        public void onError(Platform arg0, int arg1, Throwable arg2) {
            // 操作失败的处理代码
            arg2.printStackTrace();
            if (handler != null) {
                Message msg = handler.obtainMessage();
                msg.arg1 = 1;
                msg.obj = arg0.getName();
                handler.sendMessage(msg);
            }
        }

        @Override
        public void onComplete(Platform arg0, int arg1,
                               HashMap<String, Object> arg2) {
            // 成功的处理代码
            if (handler != null) {
                Message msg = handler.obtainMessage();
                msg.arg1 = 0;
                msg.obj = arg0.getName();
                handler.sendMessage(msg);
            }
        }

        @Override
        public void onCancel(Platform arg0, int arg1) {
            // 取消操作的处理代码
            if (handler != null) {
                Message msg = handler.obtainMessage();
                msg.arg1 = 2;
                msg.obj = arg0.getName();
                handler.sendMessage(msg);
            }
        }
    };

    /**
     * 分享结果消息处理
     */
    private class ShareHandler extends Handler {

        /**
         * Any loading dialog is dismissed first. A toast and the listener call follow only when
         * LoginUtils.getPlatformTitle finds a title for the platform name; for an unknown name
         * nothing else happens.
         */
        @Override
        public void handleMessage(Message msg) {
            // 关闭对话框
            cancelShare();
            switch (msg.arg1) {
                case 0: {
                    // Success is the only case that reports true; errors and cancels both report
                    // false.
                    if (LoginUtils.getPlatformTitle(String.valueOf(msg.obj)) != null) {
                        showToast(LoginUtils.getPlatformTitle(String.valueOf(msg.obj))+context.getString(R.string.share_success));
                        if (resultListener != null) {
                            resultListener.onResult(true);
                        }
                    }
                }
                    break;
                case 1: {
                    if (LoginUtils.getPlatformTitle(String.valueOf(msg.obj)) != null) {
                        showToast(LoginUtils.getPlatformTitle(String.valueOf(msg.obj))+context.getString(R.string.share_fail));
                        if (resultListener != null) {
                            resultListener.onResult(false);
                        }
                    }
                }
                    break;
                case 2: {
                    if (LoginUtils.getPlatformTitle(String.valueOf(msg.obj)) != null) {
                        // The cancel toast is the cancel string, then the platform title, then the
                        // share_text string.
                        showToast(context.getString(R.string.share_cancel)+LoginUtils.getPlatformTitle(String.valueOf(msg.obj))+context.getString(R.string.share_text));
                        if (resultListener != null) {
                            resultListener.onResult(false);
                        }
                    }
                }
                    break;
            }

        }

    }

    /**
     * 取消分享
     */
    public void cancelShare() {
        // Clearing the reference makes repeated calls do nothing.
        if (shareTask != null) {
            shareTask.dismiss();
            shareTask = null;
        }
    }

    /**
     * 短暂显示Toast消息
     *
     * @param text text
     */
    private void showToast(String text) {
        TipsToast.showTips(context, text, Toast.LENGTH_SHORT);
    }

    /**
     * 设置分享回调监听
     *
     * @param listener 回调监听
     */
    public void setShareResult(ShareResultListener listener) {
        // Replaces any earlier listener; passing null stops result callbacks.
        this.resultListener = listener;
    }

    /**
     * 分享结果回调接口
     */
    public interface ShareResultListener {

        /**
         * Receives true only when a share completed, and false after an error or a cancel.
         */
        void onResult(boolean isSuccess);
    }

}
