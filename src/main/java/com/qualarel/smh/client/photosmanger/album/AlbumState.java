/*
 * Static selection state shared by the album screens for the life of the process; the grid's
 * confirm step fills selectedPaths, and the album screen clears it after returning its result.
 */
package com.qualarel.smh.client.photosmanger.album;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

public class AlbumState {
	public static int selectedCount = 0;
	public static boolean finishOnDone = true;// 是否立即发送图片，默认是的
	public static List<Bitmap> bitmaps = new ArrayList<Bitmap>();

	public static int defaultPicNumber = 1;
	public static ArrayList<String> selectedPaths = new ArrayList<String>();
}
