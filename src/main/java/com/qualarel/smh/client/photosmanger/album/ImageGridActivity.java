/*
 * Shows the images of one album, received as the serialized "imagelist" extra, in a grid driven by
 * ImageGridAdapter, and lets the user pick some. The pick limit comes from the "pic_number" extra
 * and is kept in the static maxPicNumber. Confirming copies the adapter's selected paths into
 * AlbumState.selectedPaths and rejects the batch with a tip if it goes over the limit. Otherwise,
 * when AlbumState.finishOnDone is set, the paths go back as the activity result.
 */
package com.qualarel.smh.client.photosmanger.album;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.qualarel.smh.client.R;
import com.qualarel.smh.client.base.BaseActivity;
import com.qualarel.smh.client.views.TipsToast;
import com.qualarel.smh.client.views.TitleBar;

import java.util.ArrayList;
import java.util.List;

/**
 * 这个是进入相册显示所有图片的界面
 * 外部调用
 *      Intent intent = new Intent(PhotoAlbumActivity.this, ImageGridActivity.class);
 *      intent.putExtra("pic_number", pic_number);//pic_number为你最多能选择多少张图片
 */
public class ImageGridActivity extends BaseActivity {
	// 显示手机里的所有图片的列表控件
	private GridView gridView;

	private LinearLayout pickLayout;
	private ImageGridAdapter adapter;

	private AlbumHelper albumHelper;
	private Intent intent;
	private Intent resultIntent;

	/**
	 * Overwritten by each initView from the "pic_number" extra, falling back to
	 * AlbumState.defaultPicNumber; being static, the value outlives this activity.
	 */
	public static int maxPicNumber = 1;

	private List<ImageItem> imageList;

	// 完成按钮
	Button confirmButton;

	/**
	 * Handed to the adapter; a message with what == 0 shows a tip containing the current
	 * maxPicNumber.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what)
			{
				case 0:
				{
					TipsToast.showTips(ImageGridActivity.this, maxPicNumber + "", Toast.LENGTH_LONG);
					break;
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void initView() {

		setContentView(R.layout.activity_image_grid);

		// step1 初始化相册分析类
		albumHelper = AlbumHelper.getInstance();
		albumHelper.init(getApplicationContext());


		// step2 findviewbyId
		imageList=(List<ImageItem>) getIntent().getSerializableExtra("imagelist");
		pickLayout = (LinearLayout) findViewById(R.id.pic_chooose_linear1);
		confirmButton = (Button) findViewById(R.id.bt);
		gridView = (GridView) findViewById(R.id.gridview);
		gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		
		

		adapter = new ImageGridAdapter(ImageGridActivity.this, imageList, handler);
		gridView.setAdapter(adapter);
		// listener
		gridView.setOnScrollListener(adapter);


		intent = getIntent();
		// The result goes back on the same Intent object that launched this activity, with the
		// selected paths added as an extra.
		resultIntent=getIntent();
		maxPicNumber = intent.getIntExtra("pic_number", AlbumState.defaultPicNumber);
		adapter.setSelectionListener(new ImageGridAdapter.SelectionListener() {

			@Override
			public void onSelectionChanged(int selectedCount) {

			}
		});

		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, final View view, int position,
			                        long id) {

				// 点击时通知GridView列表刷新
				adapter.notifyDataSetChanged();
			}
		});
		TitleBar.addTitle(this, "");
		TextView mTextView = new TextView(this);
		mTextView.setText(getString(R.string.gallary));
		mTextView.setTextSize(20);
		mTextView.setTextColor(0xffffffff);
		// The title text is added as a white 20sp TextView in the title bar's middle section, next
		// to the empty title set above.
		TitleBar.findMidLayout(this).addView(mTextView);
	}

	@Override
	public void initData() {

	}

	@Override
	public void initListener()
	{
		// confirmButton is assigned in initView, so initView has to run before this listener is
		// attached.
		confirmButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				confirmSelection();
			}
		});
	}

	// 确认按钮点击方法
	private void confirmSelection() {
		// 在PickedImageList中加入所有选择的图片
		AlbumState.selectedPaths.clear();

		@SuppressWarnings("unchecked")
		ArrayList<String> selectedImages = new ArrayList<String>();
		// Only the values of the adapter's selectedPaths, the chosen paths, are collected.
		for (String path : adapter.selectedPaths.values()) {
			selectedImages.add(path);
		}
		if(selectedImages.size()!= 0) {
			for (int i = 0; i < selectedImages.size(); i++) {
				// Checked before each add: with maxPicNumber 3 and four picks, three paths are
				// added, then the fourth pass shows the limit tip and returns without finishing;
				// the three paths stay in AlbumState until the next confirm clears them.
				if (AlbumState.selectedPaths.size() >= maxPicNumber) {
					TipsToast.showTips(this, getResources().getString(R.string.not_select_picture_number) + maxPicNumber + getResources().getString(R.string.number_picture), Toast.LENGTH_LONG);
					return;
				}
				AlbumState.selectedPaths.add(selectedImages.get(i));

			}
			// When finishOnDone is false, the paths stay in AlbumState.selectedPaths and the
			// screen stays open.
			if (AlbumState.finishOnDone) {
				resultIntent.putExtra("", AlbumState.selectedPaths);
				setResult(RESULT_OK, resultIntent);
				finish();
			}
		}else {
			// With nothing selected, a tip is shown and the screen stays open.
			TipsToast.showTips(this, getResources().getString(R.string.select_picture), Toast.LENGTH_LONG);
		}
	}




	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
