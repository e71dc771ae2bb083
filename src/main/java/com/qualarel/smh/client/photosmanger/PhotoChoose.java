/*
 * Concrete photo screen driven by intent extras. getphoto.key chooses the camera, a single pick
 * with cropping, or a multi pick. The resulting path or path list goes back to the caller inside
 * the launching intent under getphoto.pathkey, and then the screen finishes.
 */
package com.qualarel.smh.client.photosmanger;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;

import com.qualarel.smh.client.utils.LogUtil;

import java.util.ArrayList;

public class PhotoChoose extends PhotoActivity{

	int requestKey = -1;
	
	int pictureNumber = 1;

	@Override
	protected void onSingleResult(String result, Bitmap filteredBitmap) {
		Intent intent = getIntent();
		// The same key carries a String here and an ArrayList in onMultiResult, so the caller must
		// know which form to read.
		intent.putExtra("getphoto.pathkey", result);
		setResult(Activity.RESULT_OK, intent);
		finish();
	}
	
	@Override
	protected void onMultiResult(ArrayList<String> list) {
		Intent intent = getIntent();
		intent.putExtra("getphoto.pathkey", list);
		setResult(Activity.RESULT_OK, intent);
		finish();
	}

	@Override
	protected void onCancelled() {
		LogUtil.info("zyx", "finish");
		this.setResult(Activity.RESULT_CANCELED);
		finish();
	}

	/**
	 * getphoto.key：0 打开相机；2 选择单张图片并裁剪；其他 选择图片
	 */
	@Override
	public void initView() {
		requestKey = getIntent().getIntExtra("getphoto.key", -1);
		pictureNumber = getIntent().getIntExtra("pictrue_number", 1);
		// In PhotoActivity, pickMode 1 and 2 select the avatar and chat directories.
		pickMode = getIntent().getIntExtra("getphoto.type", 0);
		photoName = getIntent().getStringExtra("photo.name");
		if(requestKey == -1) finish();
		if(requestKey == 0 ){
			// A re-created screen waits for the camera it opened before.
			if (!restored) openCamera();
		}else if(requestKey == 2 ){
			openAlbum(true,pictureNumber);
		}else{
			openAlbum(false,pictureNumber);
		}
	}

	@Override
	public void initData() {
		
	}

	@Override
	public void initListener() {

	}
}
