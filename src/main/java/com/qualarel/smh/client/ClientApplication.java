/*
 * Process-wide application object that holds shared login and device state, starts third-party
 * services and persists small user settings. onCreate publishes the instance for getInstance and
 * initializes ShareSDK. It then schedules loading of the bundled city data and sets up the XMPP
 * receiver that onTerminate unregisters. Each saved setting lives in its own SharedPreferences
 * file and is written with a synchronous commit. The login record is stored as a Java-serialized
 * MemberModel encoded in Base64, and loadLoginInfo reverses that encoding.
 */
package com.qualarel.smh.client;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Handler;

import cn.sharesdk.framework.ShareSDK;

import com.qualarel.smh.client.function.login.bean.MemberModel;
import com.qualarel.smh.client.utils.LogUtil;
import com.qualarel.smh.client.xmpp.manager.XmppReceiver;
import com.qualarel.smh.client.xmpp.manager.XmppSessionManager;

import org.apache.commons.codec.binary.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class ClientApplication extends Application {


    public static String loginToken = "";
    /**
     * An empty string means the city data has not been read yet; loadCityDataAsync reads only
     * while it is still empty.
     */
    public static String cityData = "";

    private boolean firstLaunch = false;
    /**
     * Created while the application object is constructed on the main thread, so cityLoader runs
     * on that thread.
     */
    private Handler handler = new Handler();

    public String userId = "0";
    /**
     * 渠道号
     */
    public String channel = "0";

    public String deviceId = "0";

    /**
     * 设置渠道号
     */
	public void setChannel(String channel) {
		this.channel = channel;
	}


    // Context.getDeviceId() (int, API 34) takes the plain name
    public String getAppDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        LogUtil.d("ClientApplication", "ClientApplication is onCreate");
        // Set before anything else, so getInstance returns this object from here on; it is null
        // until onCreate runs.
        instance = this;
        //初始化share sdk
        ShareSDK.initSDK(this.getApplicationContext());
        // After 100 ms, cityLoader reads the raw city resource on the main thread and then starts
        // loadCityDataAsync. That thread finds cityData already filled and does nothing. Only an
        // empty resource would make it read again, and a failed read leaves null, which also skips
        // the read.
        handler.postDelayed(cityLoader, 100);
        XmppSessionManager.configureServer();
        // The returned receiver is kept so onTerminate can unregister the same instance.
        xmppReceiver = XmppSessionManager.registerReceiver(this);
    }

    private XmppReceiver xmppReceiver;

    public ClientApplication() {

    }

    private static ClientApplication instance = null;

    public static ClientApplication getInstance() {
        return instance;
    }

    /**
     * Held in memory only, so a new process starts logged out until setLoggedIn is called.
     */
    boolean loggedIn = false;

    public void setLoggedIn(boolean loggedIn) {
        this.loggedIn = loggedIn;
    }

    public boolean isLoggedIn() {
        return this.loggedIn;
    }

    public static boolean isSdCardMounted() {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    /**
     * When storage is mounted and the directory exists, the external storage path is returned.
     * When it is mounted but the directory is missing, a fixed mount path is used. When it is
     * unmounted, the sdcard-ext path is returned only if it exists, and otherwise null, which
     * callers must handle.
     */
    public static String getSdCardPath() {
        LogUtil.d("ClientApplication", "ExistSDCard=" + isSdCardMounted());
        String sdPath = null;
        if (isSdCardMounted()) {
            File f_sd = new File(Environment.getExternalStorageDirectory().getPath());
            if (f_sd.exists()) {
                sdPath = Environment.getExternalStorageDirectory().getPath();
            } else {
                sdPath = "/mnt/sdcard";
            }
        } else {
            File f_sdcardext = new File("/mnt/sdcard-ext");
            if (f_sdcardext.exists()) {
                sdPath = f_sdcardext.getAbsolutePath();
            }
        }

        return sdPath;
    }


    /**
     * 获取版本号名称
     */
    public String getAppVersionName() {
        // Returned unchanged when the package lookup fails.
        String versionName = "1.0";

        try {
            PackageInfo info = this.getPackageManager().getPackageInfo(
                    this.getPackageName(), 0);
            versionName = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;

    }

    public void saveVersionName(String version_name) {
        // Here and below, the file name and key are the same string, and each file holds one
        // value.
        SharedPreferences spf = getSharedPreferences("version_name", Activity.MODE_PRIVATE);
        Editor editor = spf.edit();
        editor.putString("version_name", version_name);
        editor.commit();
    }

    public String getSavedVersionName() {
        SharedPreferences spf = getSharedPreferences("version_name", Activity.MODE_PRIVATE);
        return spf.getString("version_name", "");
    }

    public void saveLoginInfo(MemberModel info) {
        if (info != null) {
            LogUtil.d("ClientApplication", "存储登录信息info=" + info.toString());
        } else {
            LogUtil.d("ClientApplication", "存储空登录信息");
        }
        // A null info is serialized too, so saving null replaces any stored record, and
        // loadLoginInfo then returns null.
        SharedPreferences spf = getSharedPreferences("base64", Activity.MODE_PRIVATE);
        String base64 = "";
        ObjectOutputStream oos = null;
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            // MemberModel must be serializable; otherwise writeObject throws an IOException, which
            // is caught below, and nothing is stored.
            oos = new ObjectOutputStream(bos);
            oos.writeObject(info);
            byte[] bs = bos.toByteArray();
            // Base64 output is ASCII, so the default charset does not alter it.
            base64 = new String(Base64.encodeBase64(bs));
            Editor editor = spf.edit();

            editor.putString("user_info", base64);
            editor.commit();
        } catch (IOException e) {
            e.printStackTrace();
            LogUtil.d("ClientApplication", "存储登录数据异常e=" + e.toString());
        }

    }

    /**
     * Returns null on any failure. With nothing stored, the empty default decodes to zero bytes
     * and the ObjectInputStream constructor throws, so a fresh install also yields null.
     */
    public MemberModel loadLoginInfo() {
        ByteArrayInputStream bis = null;
        ObjectInputStream ois = null;
        MemberModel info = null;
        try {
            SharedPreferences spf = getSharedPreferences("base64",
                    Activity.MODE_PRIVATE);
            String base64 = new String((spf.getString("user_info", ""))
                    .getBytes());
            byte[] bs = Base64.decodeBase64(base64.getBytes());
            bis = new ByteArrayInputStream(bs);
            ois = new ObjectInputStream(bis);
            info = (MemberModel) ois.readObject();

            return info;
        } catch (Exception ex) {
            ex.printStackTrace();
            return info;
        }
    }


    public void saveLastPhoto(String url) {
        SharedPreferences spf = getSharedPreferences("last_photo",
                Activity.MODE_PRIVATE);
        Editor editor = spf.edit();
        editor.putString("last_photo", url);
        editor.commit();
    }


    public String getLastMobile() {
        SharedPreferences spf = this.getSharedPreferences("last_mobile",
                Activity.MODE_PRIVATE);
        // Returns null when no number was saved, while the password, open id and open type getters
        // default to an empty string.
        return spf.getString("last_mobile", null);
    }

    public void saveLastMobile(String mobile) {
        SharedPreferences spf = getSharedPreferences("last_mobile",
                Activity.MODE_PRIVATE);
        Editor editor = spf.edit();
        editor.putString("last_mobile", mobile);
        editor.commit();
    }



    public String getLoginPwd() {
        SharedPreferences spf = this.getSharedPreferences("login_pwd",
                Activity.MODE_PRIVATE);
        return spf.getString("login_pwd", "");
    }

    public void saveLoginPwd(String pwd) {
        SharedPreferences spf = getSharedPreferences("login_pwd",
                Activity.MODE_PRIVATE);
        Editor editor = spf.edit();
        editor.putString("login_pwd", pwd);
        editor.commit();
    }

    public void saveLoginToken(String token) {
        SharedPreferences spf = getSharedPreferences("logintoken",
                Activity.MODE_PRIVATE);
        Editor editor = spf.edit();
        editor.putString("logintoken", token);
        editor.commit();
    }

    public void saveAvatarUrl(String url) {
        // The file name and key differ here, and getAvatarUrl reads the same pair.
        SharedPreferences spf = getSharedPreferences("last_avatorUrl", Activity.MODE_PRIVATE);
        Editor editor = spf.edit();
        editor.putString("avatorUrl", url);
        editor.commit();
    }

    public String getAvatarUrl() {
        SharedPreferences spf = this.getSharedPreferences("last_avatorUrl", Activity.MODE_PRIVATE);
        return spf.getString("avatorUrl", null);
    }

    public String getOpenId() {
        SharedPreferences spf = getSharedPreferences("openid",
                Activity.MODE_PRIVATE);
        return spf.getString("openid", "");
    }

    public void saveOpenId(String openId) {
        SharedPreferences spf = getSharedPreferences("openid",

                Activity.MODE_PRIVATE);
        Editor editor = spf.edit();
        editor.putString("openid", openId);
        editor.commit();
    }

    public String getOpenType() {
        SharedPreferences spf = getSharedPreferences("openType",
                Activity.MODE_PRIVATE);
        return spf.getString("openType", "");
    }

    public void saveOpenType(String openType) {
        SharedPreferences spf = getSharedPreferences("openType",
                Activity.MODE_PRIVATE);
        Editor editor = spf.edit();
        editor.putString("openType", openType);
        editor.commit();
    }

    public void setLatestVersion(String version) {
        SharedPreferences spf = getSharedPreferences("latest_version", Activity.MODE_PRIVATE);
        Editor editor = spf.edit();
        editor.putString("latest_version", version);
        editor.commit();
    }

    /**
     * True while NewVersionService is downloading a new version.
     */
    private volatile boolean downloading = false;

    public boolean isDownloading() {
        return downloading;
    }

    public void setDownloading(boolean downloading) {
        this.downloading = downloading;
    }

    public void setFirstLaunch(boolean firstLaunch) {
        this.firstLaunch = firstLaunch;
    }

    public boolean isNetworkAvailable() {
        ConnectivityManager mConnectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
        if (mNetworkInfo != null) {
            // True only when an active network exists and is both available and connected.
            return mNetworkInfo.isAvailable() && mNetworkInfo.isConnected();
        }
        return false;
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        XmppSessionManager.unregisterReceiver(this, xmppReceiver);
    }

    public void loadCityDataAsync() {
        // Each call starts a new thread.
        Thread tr = new Thread() {
            @Override
            public void run() {
                // Reads only while the empty-string marker remains; a null left by a failed read
                // also skips the read.
                if ("".equals(cityData)) {
                    cityData = readCityData();
                }
            }
        };
        tr.start();
    }

    final Runnable cityLoader = new Runnable() {
        @Override
        public void run() {
            // Reads synchronously and without checking, then hands off to the background loader,
            // which therefore usually has nothing left to do.
            cityData = readCityData();
            loadCityDataAsync();
        }
    };

    /**
     * Copies the raw resource one byte at a time and decodes it with the platform default charset;
     * returns null if reading fails.
     */
    private String readCityData() {
        InputStream is = getResources().openRawResource(R.raw.city);
        String result = null;
        try {
            ByteArrayOutputStream bis = new ByteArrayOutputStream();
            int i;
            while ((i = is.read()) != -1) {
                bis.write(i);
            }

            byte[] res = bis.toByteArray();
            bis.close();
            is.close();
            result = new String(res);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }


    /**
     * Each flag has its own preferences file and reads false until its setter has run.
     */
    public boolean isReceiveEnabled() {
        SharedPreferences sp = getSharedPreferences("is_receive",
                Activity.MODE_PRIVATE);
        return sp.getBoolean("isReceive", false);
    }

    public boolean isBellEnabled() {
        SharedPreferences sp = getSharedPreferences("is_bell",
                Activity.MODE_PRIVATE);
        return sp.getBoolean("isBell", false);
    }

    public boolean isVibratorEnabled() {
        SharedPreferences sp = getSharedPreferences("is_vibrator",
                Activity.MODE_PRIVATE);
        return sp.getBoolean("isVibrator", false);
    }

    /**
     * commit writes synchronously, and its success result is ignored.
     */
    public void setReceiveEnabled(boolean enabled) {
        SharedPreferences sp = getSharedPreferences("is_receive",
                Activity.MODE_PRIVATE);
        Editor editor = sp.edit();
        editor.putBoolean("isReceive", enabled);
        editor.commit();
    }

    public void setBellEnabled(boolean enabled) {
        SharedPreferences sp = getSharedPreferences("is_bell",
                Activity.MODE_PRIVATE);
        Editor editor = sp.edit();
        editor.putBoolean("isBell", enabled);
        editor.commit();
    }

    public void setVibratorEnabled(boolean enabled) {
        SharedPreferences sp = getSharedPreferences("is_vibrator",
                Activity.MODE_PRIVATE);
        Editor editor = sp.edit();
        editor.putBoolean("isVibrator", enabled);
        editor.commit();
    }
}
