/*
 * Base for the app's activities. onCreate hides the title bar, records the screen size into
 * DisplayUtils once per process, runs the subclass hooks initView, initData and initListener in
 * that order, and registers the activity with ActivityStack; onDestroy removes it again. Static
 * helpers build cache paths from the external storage root, and small instance helpers check
 * strings, clear images and hide the soft keyboard.
 */
package com.qualarel.smh.client.base;

import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;

import com.qualarel.smh.client.ActivityStack;

import java.io.File;

public abstract class BaseActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requested before initComponents runs, because subclasses call setContentView inside
        // initView and a window feature must be requested before content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);// 隐藏标题
        // The size is read only while either dimension is still zero, so the first activity
        // created fills the static fields for every later one.
        if (DisplayUtils.screenHeight == 0 || DisplayUtils.screenWidth == 0) {
            // 显示器转化
            WindowManager wm = (WindowManager) this
                    .getSystemService(Context.WINDOW_SERVICE);

            DisplayUtils.screenWidth = wm.getDefaultDisplay().getWidth();
            DisplayUtils.screenHeight = wm.getDefaultDisplay().getHeight();
        }
        initComponents();
        // Pushed only if absent, so one activity instance never appears twice in the stack.
        if (!ActivityStack.getInstance().isActivityInStack(this)) {
            ActivityStack.getInstance().push(this);
        }
    }

    // 初始化组件
    protected void initComponents() {
        initView();
        initData();
        initListener();
    }

    /**
     * True for null or "", but false for whitespace such as " ".
     */
    protected boolean isEmptyString(String str) {
        return str == null || "".equals(str);
    }

    /**
     * 清空ImageView的ResourceId和Bitmap，同时内存回收
     */
    protected void clearImageView(ImageView imageView) {
        if (imageView != null) {
            imageView.setImageResource(0);
            imageView.setImageBitmap(null);
        }
        System.gc();
    }

    // 初始化视图
    public abstract void initView();

    // 初始化数据
    public abstract void initData();

    // 初始化监听器
    public abstract void initListener();

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityStack.getInstance().removeActivity(this);
        System.gc();
    }

    public String getCacheFilePath(String path) {
        String fileNamePer = "1";
        String[] array = path.split("/");
        // Keeps only the segment after the last slash: "a/b/c.apk" gives "c.apk", and the method
        // returns "<sd root>/didiSmhCache/VersionCache/1c.apk".
        String fileName = array[array.length - 1];
        return getVersionCacheDir() + File.separator + fileNamePer + fileName;
    }

    public static String getVersionCacheDir() {
        return getSdCardPath() + File.separator
                + "didiSmhCache/VersionCache";
    }

    public static boolean isSdCardMounted() {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    /**
     * 返回SD卡的路径. 如果SD卡未挂载且/mnt/sdcard-ext不存在，则返回null.
     *
     * @return SD卡的路径
     */
    public static String getSdCardPath() {
        // When storage is mounted the result is never null: it is the storage directory path, or
        // "/mnt/sdcard" if that directory does not exist.
        String out = null;
        if (isSdCardMounted()) {
            File dir = new File(Environment.getExternalStorageDirectory()
                    .getPath());
            if (dir.exists()) {
                out = Environment.getExternalStorageDirectory().getPath();
            } else {
                out = "/mnt/sdcard";
            }
        } else {
            File dir = new File("/mnt/sdcard-ext");
            if (dir.exists()) {
                out = dir.getAbsolutePath();
            }
        }
        return out;
    }

    public void hideKeyboard(EditText mEditText) {
        if (mEditText != null) {
            InputMethodManager imm = (InputMethodManager) mEditText
                    .getContext().getSystemService(INPUT_METHOD_SERVICE);
            // Hides the keyboard for the window the EditText is attached to, passing no flags.
            imm.hideSoftInputFromWindow(mEditText.getApplicationWindowToken(), 0);
        }
    }
}
