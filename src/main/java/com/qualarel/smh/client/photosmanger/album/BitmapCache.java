/*
 * Holds a process-wide static map from string keys to softly referenced bitmaps; keys are held
 * weakly, so an entry can vanish once its key is unreferenced, and a bitmap can be reclaimed under
 * memory pressure.
 */
package com.qualarel.smh.client.photosmanger.album;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Handler;

import java.lang.ref.SoftReference;
import java.util.WeakHashMap;

public class BitmapCache extends Activity {

	public static interface BitmapCacheListener {
	}

	public final String tag = getClass().getSimpleName();
	public Handler handler = new Handler();

	// 影像缓存
	public static WeakHashMap<String, SoftReference<Bitmap>> bitmapCache = new WeakHashMap<String, SoftReference<Bitmap>>();

}
