/*
 * Shows a dialog that asks for an image captcha before a code is requested. The constructor
 * inflates the layout and loads a fresh captcha image, and the user can reload the image by
 * tapping the refresh area. On confirm, the trimmed entry is passed to the ImgVerifyListener given
 * through setCodeListener. The listener must be set before the user confirms, since the dialog
 * closes only after handing the code over.
 */
package com.qualarel.smh.client.function.login;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qualarel.smh.client.R;
import com.qualarel.smh.client.imgloader.ImageLoader;
import com.qualarel.smh.client.views.BaseDialog;
import com.qualarel.smh.client.views.ToastUtil;

import java.util.Date;

public class ImgVerifyDialog extends BaseDialog {
    private EditText imgVerifyEdit;
    private ImageView verifyImage;
    private LinearLayout refreshLayout;
    private TextView sureButton;
    private Context context;
    private View contentView;
    private ImgVerifyListener listener;

    public interface ImgVerifyListener{
        void onCodeEntered(String code);
    }

    public void setCodeListener(ImgVerifyListener listener){
        this.listener = listener;
    }

    public ImgVerifyDialog(Context context) {
        super(context);
        init(context);

    }

    @Override
    protected View getContentView() {
        // Returns the view built in init; it is null until init has run in the constructor.
        return contentView;
    }

    private void init(Context context){
        this.context = context;
        contentView = View.inflate(context, R.layout.dialog_for_img_verify,null);
        imgVerifyEdit = (EditText)contentView.findViewById(R.id.imgVerify);
        verifyImage = (ImageView)contentView.findViewById(R.id.verifyImg);
        refreshLayout = (LinearLayout)contentView.findViewById(R.id.imgVerifyWebLL);
        sureButton = (TextView)contentView.findViewById(R.id.sure);
        setContentView(contentView);
        loadVerifyImage();
        bindListeners();


    }

    private void loadVerifyImage(){
        // The current time in milliseconds is appended as a query value so each load uses a new
        // image URL, and loadNoCache keeps an old image from being shown. The same placeholder is
        // used while loading and on error.
        ImageLoader.loadNoCache(context,"https://www.shop-app.example/gold/public/verify?index=" + new Date().getTime(),verifyImage,R.drawable.smdd_place_120,R.drawable.smdd_place_120);
    }

    private void bindListeners(){
        refreshLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 刷新验证码
                ImageLoader.loadNoCache(context,"https://www.shop-app.example/gold/public/verify?index=" + new Date().getTime(),verifyImage,R.drawable.smdd_place_120,R.drawable.smdd_place_120);
            }
        });


        sureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empty input and input shorter than four characters get different toasts. Four or
                // more characters, for example "a1b2", are accepted with no further check here.
                String code = imgVerifyEdit.getText().toString().trim();
                if(TextUtils.isEmpty(code)){
                    ToastUtil.show(sureButton, "请输入验证码",-1);
                }else if(code.length() >= 4){
                    // With no listener set, the code is dropped and the dialog stays open.
                    if(listener != null){
                        listener.onCodeEntered(code);
                        dismiss();
                    }
                }else{
                    ToastUtil.show(sureButton, "图形验证码错误",-1);
                }
            }
        });
    }

}
