/*
 * Base screen for getting an image from the camera or the album; subclasses receive the outcome
 * through onSingleResult, onMultiResult and onCancelled. openCamera starts the camera with request
 * code 9 and openAlbum starts the album with code 10. onActivityResult compresses each returned
 * image into the avatar, chat or general cache directory chosen by pickMode, under a name from
 * buildFileName. A single-choice album pick goes on to PreclipActivity with code 11, whose saved
 * path comes back as a one-item list. capturePath, pickedPaths and degreeType are static and
 * shared by every instance, and capturePath is also kept in saved state for re-creation.
 */
package com.qualarel.smh.client.photosmanger;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.widget.Toast;

import com.qualarel.smh.client.R;
import com.qualarel.smh.client.base.BaseActivity;
import com.qualarel.smh.client.base.CacheDirs;
import com.qualarel.smh.client.photosmanger.album.PhotoAlbumActivity;
import com.qualarel.smh.client.utils.ImageCompressor;
import com.qualarel.smh.client.utils.LogUtil;
import com.qualarel.smh.client.views.TipsToast;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public abstract class PhotoActivity extends BaseActivity {

    protected final String logTag = "PhotoActivity";

    /**
     * Absolute path the camera was told to write to; openCamera sets it and the handler for result
     * code 9 reads it.
     */
    static String capturePath;
    static ArrayList<String> pickedPaths;
    private static String defaultValue = "1";
    // 根据方向传感器得到的设备方向
    static DegreeType degreeType = DegreeType.DEGREE_ERROR;

    /**
     * Built once from the external storage root; openCamera creates the directory when it is
     * needed.
     */
    private static final File cameraDirectory = new File(Environment.getExternalStorageDirectory() + "/DCIM/Camera");

    OrientationSensorListener picker = null;

    /**
     * Selects the output directory: 1 for avatars, 2 for chats, and any other value for the
     * general image cache.
     */
    protected int pickMode = 0;

    /**
     * Target file name; if it is empty when a result arrives, one is generated, and modes other
     * than 1 replace it for each image anyway.
     */
    protected String photoName = null;

    /**
     * Remembered from openAlbum, so the album result knows whether to crop the first image or
     * return the whole list.
     */
    private boolean singleChoice = false;

    /** True when re-created from saved state, while the camera it opened may still be up. */
    protected boolean restored;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        restored = savedInstanceState != null;
        super.onCreate(savedInstanceState);
        // The static capturePath lasts only as long as the process; if it was lost, the copy saved
        // in onSaveInstanceState is restored so a camera result can still find the file.
        if (restored && capturePath == null) {
            capturePath = savedInstanceState.getString("capturePath");
        }
        // Each instance gets its own sensor listener, but the callback writes the static
        // degreeType shared by all instances.
        picker = new OrientationSensorListener(this);
        picker.setCallback(orientationListener);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("capturePath", capturePath);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any non-OK result, including a cancelled crop from PreclipActivity, ends in onCancelled.
        if (Activity.RESULT_OK == resultCode) {
            switch (requestCode) {
                // 相册返回
                case 10:
                    try {
                        if (data != null) {
                            // A fresh name is generated with no suffix; mode 1 then uses this one
                            // name for every picked image.
                            if (TextUtils.isEmpty(photoName)) {
                                photoName = buildFileName(null, true);
                            }
                            pickedPaths = data.getStringArrayListExtra("");
                            if (pickedPaths != null) {
                                ArrayList<String> pathList = new ArrayList<>();
                                // Each picked path is compressed into the directory for the mode.
                                // Only paths whose compression reports success go into pathList,
                                // so pathList can be shorter than pickedPaths.
                                for (int i = 0; i < pickedPaths.size(); i++) {
                                    String path = pickedPaths.get(i);
                                    String temp = null;
                                    LogUtil.d(logTag, pickMode + " 返回路径=" + path);

                                    if (pickMode == 1) {
                                        temp = CacheDirs.getAvatarsDir().getAbsolutePath() + File.separator + photoName;

                                        if (ImageCompressor.compress(path, photoName, 240)) {
                                            pathList.add(temp);
                                        }
                                    } else if (pickMode == 2) {
                                        // The index suffix keeps names distinct within the same
                                        // second: i = 2 gives IMG_<yyyyMMdd>_<HHmmss>_2.jpg.cache.
                                        photoName = buildFileName(String.valueOf(i), true);
                                        String savePath = CacheDirs.getChatsDir().getAbsolutePath();
                                        temp = savePath + File.separator + photoName;
                                        if (ImageCompressor.compressTo(path, savePath, photoName, 240)) {
                                            pathList.add(temp);
                                        }
                                    } else {
                                        photoName = buildFileName(String.valueOf(i), true);
                                        String savePath = CacheDirs.getImgCacheDir().getAbsolutePath();
                                        temp = savePath + File.separator + photoName;
                                        if (ImageCompressor.compressTo(path, savePath, photoName, 240)) {
                                            pathList.add(temp);
                                        }
                                    }
                                }

                                // Cleared so a later result does not see this batch; with
                                // singleChoice, only the first compressed path goes on to
                                // cropping.
                                pickedPaths = null;
                                if (singleChoice) {
                                    openPreclip(pathList.get(0));
                                } else {
                                    onMultiResult(pathList);
                                }
                            } else {
                                TipsToast.showTips(this, getResources().getString(R.string.notice_info_get_image_failed), Toast.LENGTH_SHORT);
                            }
                        }
                    } catch (Exception e) {
                        // Any exception while handling the album result reports a cancel and
                        // ends the screen.
                        onCancelled();
                        finish();
                        e.printStackTrace();
                    }
                    break;
                // 相机返回
                case 9:
                    try {
                        // A null MIME type lets the scanner infer the type from the file
                        // extension; this registers the new photo in the media store before a
                        // compressed copy is made.
                        MediaScannerConnection.scanFile(this, new String[]{capturePath},
                                new String[]{null}, null /* onScanCompleted */);
                        LogUtil.info(logTag, pickMode + ",capturePath>>" + capturePath);
                        if (TextUtils.isEmpty(photoName)) {
                            photoName = buildFileName(null, true);
                        }
                        String temp = null;
                        if (pickMode == 1) {
                            temp = CacheDirs.getAvatarsDir().getAbsolutePath() + File.separator + photoName;
                            // Mode 1 passes only photoName to compress, while the other modes pass
                            // their directory to compressTo; temp is the path reported in either
                            // case.
                            if (ImageCompressor.compress(capturePath, photoName, 240)) {
                                onSingleResult(temp, null);
                            } else {
                                TipsToast.showTips(this, getResources().getString(R.string.notice_info_get_image_failed), Toast.LENGTH_SHORT);
                            }
                        } else if (pickMode == 2) {
                            // Camera results in modes other than 1 always get a new cache name, so
                            // any name passed in is ignored.
                            photoName = buildFileName(null, true);
                            String savePath = CacheDirs.getChatsDir().getAbsolutePath();
                            temp = savePath + File.separator + photoName;
                            if (ImageCompressor.compressTo(capturePath, savePath, photoName, 240)) {
                                onSingleResult(temp, null);
                            } else {
                                TipsToast.showTips(this, getResources().getString(R.string.notice_info_get_image_failed), Toast.LENGTH_SHORT);
                            }

                        } else {
                            photoName = buildFileName(null, true);
                            String savePath = CacheDirs.getImgCacheDir().getAbsolutePath();
                            temp = savePath + File.separator + photoName;
                            if (ImageCompressor.compressTo(capturePath, savePath, photoName, 240)) {
                                onSingleResult(temp, null);
                            } else {
                                TipsToast.showTips(this, getResources().getString(R.string.notice_info_get_image_failed), Toast.LENGTH_SHORT);
                            }
                        }
                    } catch (Exception e) {
                        // On an exception here System.gc() runs and a failure tip is shown; the
                        // screen stays open.
                        System.gc();
                        TipsToast.showTips(this, getResources().getString(R.string.notice_info_get_image_failed), Toast.LENGTH_SHORT);
                    }
                    break;
                // 裁剪返回
                case 11:
                    // BACK_PATH is the file the crop screen wrote; it is delivered as a one-item
                    // list through onMultiResult rather than through onSingleResult.
                    String backPath = data.getStringExtra("BACK_PATH");
                    ArrayList<String> pathList = new ArrayList<String>();
                    pathList.add(backPath);
                    onMultiResult(pathList);
                    break;
                default:
                    break;
            }
        } else {
            onCancelled();
        }
    }

    protected abstract void onSingleResult(String result, Bitmap filteredBitmap);

    protected abstract void onMultiResult(ArrayList<String> list);

    protected abstract void onCancelled();

    OrientationListener orientationListener = new OrientationListener() {
        @Override
        public void onOrientationChange(float azimuth, float pitch, float roll) {
            // Only pitch and roll feed the device angle; azimuth is ignored.
            DegreeType degreeType = DegreeType.fromAngles(pitch, roll);
            PhotoActivity.degreeType = degreeType;
        }
    };

    protected void openCamera() {
        // The directory is created before the storage check, and the capture starts only when
        // external storage is mounted.
        cameraDirectory.mkdirs();
        String cameraState = Environment.getExternalStorageState();
        if (!cameraState.equals(Environment.MEDIA_MOUNTED)) {
            TipsToast.showTips(this, this.getString(R.string.sdinexist),
                    Toast.LENGTH_LONG);
        } else {
            // The camera file has no .cache suffix, unlike the compressed copies.
            capturePath = new File(cameraDirectory, buildFileName(null, false)).getAbsolutePath();
            startActivityForResult(createCaptureIntent(new File(capturePath)),
                    9);
        }
    }

    /**
     * EXTRA_OUTPUT asks the camera app to write the full image to the given file, so the result
     * relies on capturePath rather than on data in the returned intent.
     */
    public static Intent createCaptureIntent(File f) {
        Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE, null);
        i.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(f));
        return i;
    }

    /**
     * Builds IMG_<yyyyMMdd>_<HHmmss>[_type].jpg[.cache] from the current time in US locale; with
     * type null and isCache false, as in openCamera, the result is IMG_<yyyyMMdd>_<HHmmss>.jpg.
     */
    private String buildFileName(String type, boolean isCache) {
        long ts = System.currentTimeMillis();
        Date date = new Date(ts);
        SimpleDateFormat fmt = new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss",
                Locale.US);
        StringBuilder buffer = new StringBuilder(fmt.format(date));
        if (!TextUtils.isEmpty(type)) {
            buffer.append("_" + type);
        }
        buffer.append(".jpg");
        if (isCache) {
            buffer.append(".cache");
        }
        return buffer.toString();
    }

    /**
     * 打开相册
     *
     * @param singleChoice  为true时选择后进入裁剪
     * @param pictureNumber 要选择的图片张数
     */
    protected void openAlbum(boolean singleChoice, int pictureNumber) {
        this.singleChoice = singleChoice;
        Intent i = new Intent(this, PhotoAlbumActivity.class);
        i.putExtra("pic_number", pictureNumber);//传递过来是要拿的图片张数
        startActivityForResult(i, 10);
    }

    /**
     * An empty path starts nothing, so no result with code 11 will arrive.
     */
    protected void openPreclip(String outPath) {
        if (!TextUtils.isEmpty(outPath)) {
            Intent intent = new Intent(this, PreclipActivity.class);
            intent.putExtra("TO_PATH", outPath);
            startActivityForResult(intent, 11);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
