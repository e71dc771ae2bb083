/*
 * Version update screen: shows the installed version name, the new version text and notes passed
 * in the Intent, and starts a download. A click on the update button shows a tip and does nothing
 * more while ClientApplication reports a download in progress; otherwise it starts
 * NewVersionService with the URL, a target file path built from the URL's last segment, a thread
 * count and the cache directory.
 */
package com.qualarel.smh.client.function.mine.setting;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.qualarel.smh.client.ClientApplication;
import com.qualarel.smh.client.R;
import com.qualarel.smh.client.base.BaseActivity;
import com.qualarel.smh.client.function.download.NewVersionService;
import com.qualarel.smh.client.views.TipsToast;
import com.qualarel.smh.client.views.TitleBar;
import com.ihengtu.xmpp.core.helper.XmppFileHelper;

import java.io.File;

/**
 * 版本更新
 */
public class PersonalSettingUpdate extends BaseActivity {

    private ClientApplication app;
    private TextView versionText, newVersionText, contentText;
    /**
     * URL, release notes and new version text, all read from Intent extras in initView.
     */
    private String verUrl, verIntro, verInfo;
    private Button updateButton;

    @Override
    public void initView() {
        setContentView(R.layout.personal_setting_update);
        TitleBar.addTitle(this, getString(R.string.version_update), new OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        versionText = (TextView) findViewById(R.id.tv_setting_abount_version);
        contentText = (TextView) findViewById(R.id.tv_version_new_content);
        newVersionText = (TextView) findViewById(R.id.tv_version_new);
        updateButton = (Button) findViewById(R.id.btn_update);
        verUrl = getIntent().getStringExtra("verUrl");
        verIntro = getIntent().getStringExtra("verIntro");
        verInfo = getIntent().getStringExtra("verInfo");
    }

    // 根据版本更新，设置保存在本地的同一版本号下载路径
    @Override
    public String getCacheFilePath(String verUrl) {
        // Uses the last "/"-separated part of the URL as the file name, so a URL ending in
        // "a/app.apk" gives the cache directory plus "/1app.apk"; the same URL always maps to the
        // same path.
        String[] elems = verUrl.split("/");
        String newVersion = elems[elems.length - 1];
        return getCacheDirPath() + File.separator + "1" + newVersion;
    }

    // 获取缓存的目录
    public static String getCacheDirPath() {
        // Cache directory under the SD card path, shared by every downloaded version file.
        return (XmppFileHelper.getSDCardPath() + File.separator + "didiSmhCache/VersionCache");
    }

    @Override
    public void initData() {
        app = ClientApplication.getInstance();
        versionText.setText(getResources().getString(R.string.didi_setting_cen_logout_toast4) + getVersionName());
        newVersionText.setText(getResources().getString(R.string.didi_setting_cen_logout_toast5) + verInfo);
        contentText.setText(verIntro);
    }

    @Override
    public void initListener() {
        updateButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Stops a second download from starting while one is already in progress.
                if (app.isDownloading()) {
                    TipsToast.showTips(app, app.getString(R.string.newest_version_download_ing), Toast.LENGTH_SHORT);
                } else {
                    TipsToast.showTips(app, app.getString(R.string.download_now), Toast.LENGTH_SHORT);
                    // 启动下载
                    Intent service = new Intent(PersonalSettingUpdate.this, NewVersionService.class);
                    service.putExtra("url", verUrl);
                    service.putExtra("path", getCacheFilePath(verUrl));
                    // Thread count is passed as the string "4".
                    service.putExtra("threadCound", "4");
                    service.putExtra("mdir", getCacheDirPath());
                    startService(service);
                }
            }
        });
    }

    private String getVersionName() {
        // Falls back to "1.0" if the package lookup fails, so the label then reads "V1.0".
        String version = "1.0";
        try {
            // 获取packagemanager的实例
            PackageManager packageManager = getPackageManager();
            PackageInfo packInfo;
            packInfo = packageManager.getPackageInfo(getPackageName(), 0);
            version = packInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return "V" + version;
    }
}
