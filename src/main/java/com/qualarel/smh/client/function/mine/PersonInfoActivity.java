/*
 * Shows the signed-in user's avatar and nickname and lets the user change either. An avatar change
 * follows one chain. An action sheet picks camera or album, a permission check gates the picker,
 * and onActivityResult receives the image; camera shots first go through PreclipActivity for
 * cropping. uploadAvatar then compresses and uploads the image, and updateUserPhoto writes the
 * server's returned name onto the user record. Nickname edits go to PersonalEditActivity and are
 * read back in onActivityResult. photoPath, uploadedPhotoName and photoUrl carry state between
 * these steps, and request codes 1, 3, 4, 5 (results) and 7, 8 (permissions) tie each launch to
 * its handler.
 */
package com.qualarel.smh.client.function.mine;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.qualarel.smh.client.ClientApplication;
import com.qualarel.smh.client.R;
import com.qualarel.smh.client.base.BaseActivity;
import com.qualarel.smh.client.function.purchase.PersonalAddressManagement;
import com.qualarel.smh.client.http.api.DialogCallback;
import com.qualarel.smh.client.http.api.ResultBean;
import com.qualarel.smh.client.http.api.ServiceFactory;
import com.qualarel.smh.client.http.client.MultipartUtil;
import com.qualarel.smh.client.imgloader.ImageLoader;
import com.qualarel.smh.client.photosmanger.PreclipActivity;
import com.qualarel.smh.client.utils.AlertUtil;
import com.qualarel.smh.client.utils.ImageUtil;
import com.qualarel.smh.client.utils.JsonHelper;
import com.qualarel.smh.client.utils.PathUtil;
import com.qualarel.smh.client.views.BasePopupWindow;
import com.qualarel.smh.client.views.CircleImageView;
import com.qualarel.smh.client.views.ConfirmDialog;
import com.qualarel.smh.client.views.SafeClickListener;
import com.qualarel.smh.client.views.TitleBar;
import com.qualarel.smh.client.views.ToastUtil;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

public class PersonInfoActivity extends BaseActivity {

    private RelativeLayout iconView;
    private RelativeLayout nameLayout;
    private RelativeLayout addressLayout;
    private RelativeLayout addressManagerLayout;
    // 选择头像的dialog
    private ConfirmDialog photoActionSheet;
    private CircleImageView userIcon;
    // 用户昵称
    private TextView nicknameText;
    // 照片或头像的本地路径
    private String photoPath = "";
    // 上传头像成功时返回的路径
    private String uploadedPhotoName = "";
    // 请求修改照片时上传的数据
    private String photoUrl = "";
    // 用户昵称
    private String nickname = "";
    // 用户头像
    private String photo = "";
    /**
     * Created in initData; every network request on this screen goes through it.
     */
    private MineApi mineApi;

    @Override
    public void initView() {
        // 绑定布局
        setContentView(R.layout.activity_personal_info);
        // 绑定点击布局
        iconView = (RelativeLayout) findViewById(R.id.icon_view);
        nameLayout = (RelativeLayout) findViewById(R.id.name_rl);
        addressLayout = (RelativeLayout) findViewById(R.id.address_rl);
        addressManagerLayout = (RelativeLayout) findViewById(R.id.address_manager_rl);
        // 绑定信息文本
        nicknameText = (TextView) findViewById(R.id.tv_nickname);
        userIcon = (CircleImageView) findViewById(R.id.user_icon);

        // The title bar's back action behaves like the system back button.
        TitleBar.addTitle(this, "", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    /**
     * Opens this screen. The photo and nickname travel as extras that initData reads back, and
     * either one may be null or empty.
     */
    public static void start(Context context, String photo, String nickname) {
        Intent intent = new Intent();
        intent.putExtra("photo", photo);
        intent.putExtra("nickname", nickname);
        intent.setClass(context, PersonInfoActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void initData() {
        mineApi = ServiceFactory.createService(MineApi.class);

        // Relies on initView having already bound nicknameText and userIcon. A null or empty
        // nickname shows blank text, and a null or empty photo shows the default head drawable,
        // which is also handed to ImageLoader for its fallback images.
        nickname = getIntent().getStringExtra("nickname");
        photo = getIntent().getStringExtra("photo");
        if (nickname != null && !nickname.equals("")) {
            nicknameText.setText(nickname);
        } else {
            nicknameText.setText("");
        }
        if (photo != null && !photo.equals("")) {
            ImageLoader.loadWithFallback(this,photo,userIcon,R.drawable.login_default_head,R.drawable.login_default_head);
        } else {
            userIcon.setImageResource(R.drawable.login_default_head);
        }

    }

    @Override
    public void initListener() {

        // 点击修改头像
        iconView.setOnClickListener(new SafeClickListener() {

            @Override
            public void onSafeClick(View v) {

                // Anchored on the personal_info root view; the three items added below are camera,
                // album and cancel, in that order.
                photoActionSheet = new ConfirmDialog(PersonInfoActivity.this, 0, findViewById(R.id.personal_info));
                // Camera item: requestCameraPermission either starts takePhoto at once or asks for
                // CAMERA with code 8; the sheet is dismissed in both cases.
                photoActionSheet.addItem(
                        getResources().getString(R.string.personal_info_choose_camera),
                        new BasePopupWindow.ActionListener() {

                            @Override
                            public void onAction(View v) {
                                // 如果拍照
                                requestCameraPermission();
                                photoActionSheet.dismiss();
                            }
                        }, false);

                // Album item: the same pattern with both storage permissions and code 7.
                photoActionSheet.addItem(
                        getResources().getString(R.string.personal_info_choose_album),
                        new BasePopupWindow.ActionListener() {

                            @Override
                            public void onAction(View v) {
                                requestStoragePermission();

                                photoActionSheet.dismiss();
                            }
                        }, false);

                photoActionSheet.addItem(
                        getResources().getString(R.string.personal_info_choose_cancle),
                        new BasePopupWindow.ActionListener() {

                            @Override
                            public void onAction(View v) {
                                photoActionSheet.dismiss();
                            }
                        }, true);

                photoActionSheet.showMenu();
            }
        });

        // 点击进入昵称
        nameLayout.setOnClickListener(new SafeClickListener() {

            @Override
            public void onSafeClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("name", nicknameText.getText().toString());
                intent.setClass(PersonInfoActivity.this, PersonalEditActivity.class);
                // The current text goes to PersonalEditActivity as "name" so it can prefill the
                // box and compare against it. Request code 4 brings the edited nickname back to
                // onActivityResult.
                startActivityForResult(intent, 4);

            }
        });

        // 点击进入地址
        addressLayout.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
            }
        });

        // 点击进入收货地址管理
        addressManagerLayout.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                Intent intent = new Intent();
                intent.setClass(PersonInfoActivity.this, PersonalAddressManagement.class);
                intent.putExtra("from", 3);
                startActivity(intent);
            }
        });

    }

    /**
     * 权限回调
     * @param requestCode 权限请求码
     * @param permissions 被授权的权限
     * @param grantResults 权限是否授权成功
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Each case reruns the launch that requestCameraPermission or requestStoragePermission
        // deferred; a denial shows a settings alert instead.
        switch (requestCode) {
            // 储存权限
            case 7:
                // Storage needs both write and read granted, in the order they were requested. An
                // interrupted dialog can return an empty grantResults, which also lands in the
                // alert branch.
                if (grantResults.length > 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                    pickFromAlbum();
                } else {
                    AlertUtil.showPermissionAlert(this, "启用手机SDCard权限", false);
                }
                break;
            // 相机权限
            case 8:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    takePhoto();
                } else {
                    AlertUtil.showPermissionAlert(this, "启用手机相机权限", false);
                }
                break;
            default:
                break;
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    // 请求调用摄像机权限
    private void requestCameraPermission() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 8);
        } else {
            takePhoto();
        }
    }

    // 请求调用储存权限
    private void requestStoragePermission() {
        // Asks for both storage permissions if either one is missing, so the check in case 7
        // receives two results.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE}, 7);
        } else {
            pickFromAlbum();
        }
    }

    // 从相册选择图片
    private void pickFromAlbum() {
        Intent intent = new Intent();
        // The target name is the image directory plus one of only 100 random names, e.g. the
        // directory followed by "42".
        String name = PathUtil.getImageDir() + generatePhotoName();
        // Starts the app's own photo picker through this custom action. getphoto.key selects the
        // source, and the result returns under request code 1.
        intent.setAction("smh_client_photo");
        intent.putExtra("getphoto.key", 2);//相册
        intent.putExtra("pictrue_number", 1);
        intent.putExtra("getphoto.type", 1);
        intent.putExtra("photo.name", name);
        startActivityForResult(intent, 1);
    }

    // 进入相机调用拍照程序
    private void takePhoto() {
        Intent intent = new Intent();
        String name = PathUtil.getImageDir() + generatePhotoName();
        intent.setAction("smh_client_photo");
        intent.putExtra("getphoto.key", 0);//相机
        intent.putExtra("getphoto.type", 1);
        intent.putExtra("photo.name", name);
        // The captured path returns under request code 3, which passes it on to cropping.
        startActivityForResult(intent, 3);
    }

    /**
     * 生成随机的图片文件名
     */
    public String generatePhotoName() {
        Random random = new Random();
        random.nextInt();
        // Yields a value from 0 to 99 as a bare decimal string with no extension, e.g. 7 becomes
        // "7".
        int i = random.nextInt(100);
        return String.valueOf(i);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results that are not RESULT_OK are ignored for every request code.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // 相册返回
                case 1:
                    // The picker returns a list, and only its first path is used, matching the
                    // pictrue_number of 1 sent in pickFromAlbum.
                    ArrayList<String> paths = data.getStringArrayListExtra("getphoto.pathkey");
                    if (paths != null) {
                        photoPath = paths.get(0);
                        ImageLoader.loadResized(this, photoPath, userIcon, 100, 100);
                    }
                    // Runs even when paths is null; photoPath then keeps its earlier value, and
                    // uploadAvatar returns early only if that value is empty.
                    uploadAvatar();
                    break;
                // 相机返回
                case 3:
                    // Camera shots are not uploaded here. The path goes to PreclipActivity as
                    // TO_PATH, and the cropped file comes back as BACK_PATH under code 5.
                    photoPath = data.getStringExtra("getphoto.pathkey");
                    Intent intent = new Intent(this, PreclipActivity.class);
                    intent.putExtra("TO_PATH", photoPath);
                    startActivityForResult(intent, 5);
                    break;
                // 更换昵称成功
                case 4:
                    String name = data.getStringExtra(PersonalEditActivity.MODIFY_NICKNAME_KEY);
                    // A missing or empty name leaves the shown nickname unchanged.
                    if (name != null && name.length() > 0) {
                        nicknameText.setText(name);
                    }
                    break;
                // 裁剪返回
                case 5:
                    // Camera images reach the upload only through this case, after cropping.
                    photoPath = data.getStringExtra("BACK_PATH");
                    ImageLoader.loadResized(this, photoPath, userIcon, 100, 100);
                    uploadAvatar();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 压缩头像图片并上传到服务器
     */
    private void uploadAvatar() {
        // Nothing is uploaded until an image has been chosen.
        if (photoPath == null || photoPath.equals("")) {
            return;
        }
        //获取图片的缩略图
        byte[] in = ImageUtil.compressToBytes(photoPath, 25, 128, 128);
        //获取需要上传图片的用户参数
        List<MultipartUtil.UploadFile> list = new ArrayList<>();
        // saveBytesToFile writes the compressed bytes over photoPath itself, so the file sent in
        // the "name" part is the compressed copy.
        list.add(new MultipartUtil.UploadFile("name", saveBytesToFile(in, photoPath), null));

        // Each UploadFile becomes one RequestBody entry for the @PartMap, while the "1" fills the
        // separate type part.
        Map<String, RequestBody> map = MultipartUtil.buildParts(list);
        mineApi.uploadImage("1", map).enqueue(new DialogCallback<ResultBean>(this, true) {
            @Override
            public void onSuccess(ResultBean result) {
                try {
                    JSONObject object = new JSONObject(result.getJsonStr());
                    // getString also returns non-string values as their JSON text, which the
                    // replacements below then clean up. For example, ["img\/x.jpg"] loses its
                    // quotes, then its backslash, then its brackets, leaving img/x.jpg.
                    uploadedPhotoName = object.getString("data");
                    //将路径中的"",\\,[],都删除
                    uploadedPhotoName = uploadedPhotoName.replace("\"", "");
                    uploadedPhotoName = uploadedPhotoName.replace("\\", "");
                    uploadedPhotoName = uploadedPhotoName.replace("[", "");
                    uploadedPhotoName = uploadedPhotoName.replace("]", "");
                    //提交给服务端
                    photoUrl = uploadedPhotoName;
                    // Chains the second request; the avatar counts as changed on the server only
                    // after updateUser succeeds.
                    updateUserPhoto();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFail(final ResultBean result) {
                // Posts the toast to the UI thread. If the body is not valid JSON, the parse
                // throws, the exception is logged and no toast appears.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            new JsonHelper(new JSONObject(result.getJsonStr()));
                            ToastUtil.show(iconView, result.getInfo(), -1);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        });
    }


    /**
     * 请求修改用户头像信息
     */
    private void updateUserPhoto() {

        Map<String, String> map = new HashMap<>();
        map.put("photo", photoUrl);
        // Sends only photo and userid, taking the user id from the saved login info.
        map.put("userid", ClientApplication.getInstance().loadLoginInfo().getUserId());
        mineApi.updateUser(map).enqueue(new DialogCallback<ResultBean>(this, true) {
            @Override
            public void onSuccess(final ResultBean result) {
                //更新本地保存的用户图片路径
                ClientApplication.getInstance().saveLastPhoto(photoUrl);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // The body is parsed before the toast, so a non-JSON response skips
                            // the message; the local photo has already been saved by then.
                            new JsonHelper(new JSONObject(result.getJsonStr()));
                            ToastUtil.show(iconView, result.getInfo(), Toast.LENGTH_SHORT);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }

            @Override
            public void onFail(final ResultBean result) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // The failure path shows the server's info message the same way, and a
                            // non-JSON body likewise skips it.
                            new JsonHelper(new JSONObject(result.getJsonStr()));
                            ToastUtil.show(iconView, result.getInfo(), Toast.LENGTH_SHORT);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        });
    }

    /**
     * 将bytes保存到文件中
     *
     * @param bytes 字节
     * @param path  保存路径
     * @return 保存的文件
     */
    public static File saveBytesToFile(byte[] bytes, String path) {
        BufferedOutputStream bos = null;
        File file = null;
        // Any failure, including a null byte array, is only logged, and the File is still
        // returned, possibly empty or partly written. Only a null path makes the result null,
        // because File's constructor throws before file is assigned.
        try {
            file = new File(path);
            // Opening without append truncates whatever was at path before the new bytes are
            // written.
            FileOutputStream fos = new FileOutputStream(file);
            bos = new BufferedOutputStream(fos);
            bos.write(bytes);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Closing bos also closes the wrapped fos. If opening fos failed, bos is still null
            // and there is nothing to close.
            if (bos != null) {
                try {
                    bos.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
        }
        return file;
    }
}
