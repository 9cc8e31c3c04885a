/*
 * Lets the user pick photos from the device's image store. onCreate reads the single-choice flag,
 * groups all images by folder through loadImages, and shows the first folder; the folder button
 * switches folders through a dialog. Selections are tracked twice: imgPaths holds this visit's
 * picks and is what done() returns, while the static SelectImgAdapter.mSelectedImage holds every
 * path drawn as checked. Going back removes this visit's picks from the shared list, while done()
 * leaves them there.
 */
package com.telvivo.brw.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.telvivo.brw.R;
import com.telvivo.brw.adapter.SelectImgAdapter;
import com.telvivo.brw.base.BaseActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 从相册选图:Bundle里SINGLE_CHOICE_IMG为true时点一张即返回,否则可多选后点"完成"。
 * 结果为extra "imgPaths"(图片路径的ArrayList)
 */
public class SelectImgActivity extends BaseActivity implements View.OnClickListener {
	private boolean singleChoice;
	/** 相册目录 -> 其中的图片文件名 **/
	private Map<String, List<String>> dirs = new LinkedHashMap<String, List<String>>();
	/** 这次选中的图片 **/
	private ArrayList<String> imgPaths = new ArrayList<String>();
	private GridView gridView;
	private SelectImgAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_img);
		// Missing extras mean multi-choice.
		singleChoice = getIntent().getExtras() != null && getIntent().getExtras().getBoolean("SINGLE_CHOICE_IMG");
		setTitleByStr("选择图片");
		TextView left = (TextView) findViewById(R.id.titlebar_left);
		left.setVisibility(View.VISIBLE);
		left.setOnClickListener(this);
		TextView right = (TextView) findViewById(R.id.titlebar_right);
		// In single-choice mode the done button shows no text and its clicks are ignored.
		right.setText(singleChoice ? "" : "完成");
		findViewById(R.id.right_layout).setOnClickListener(this);
		findViewById(R.id.id_choose_dir).setOnClickListener(this);
		gridView = (GridView) findViewById(R.id.id_gridView);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The full path, folder plus file name, e.g. "/a/b.jpg".
				String path = adapter.getPath(position);
				if (singleChoice) {
					// In single-choice mode one tap returns that path at once.
					imgPaths.add(path);
					done();
				} else if (imgPaths.remove(path)) {
					SelectImgAdapter.mSelectedImage.remove(path);
				} else if (!SelectImgAdapter.mSelectedImage.contains(path)) {
					imgPaths.add(path);
					SelectImgAdapter.mSelectedImage.add(path);
				}
				// Redraws the grid so the check marks and dimming follow the shared list.
				adapter.notifyDataSetChanged();
			}
		});
		loadImages();
		// With no images no adapter is set, so the grid has nothing to tap.
		if (!dirs.isEmpty()) {
			showDir(dirs.keySet().iterator().next());
		}
	}

	/** 按目录整理MediaStore里的图片 **/
	private void loadImages() {
		// Sorted newest first, so the LinkedHashMap's first key is the folder of the most recently
		// modified image, and each folder's names are also newest first.
		Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media.DATA }, null, null, MediaStore.Images.Media.DATE_MODIFIED + " desc");
		// A null cursor leaves dirs empty.
		if (cursor == null) {
			return;
		}
		while (cursor.moveToNext()) {
			File file = new File(cursor.getString(0));
			// Groups by parent folder: "/a/x.jpg" adds "x.jpg" under the key "/a".
			List<String> names = dirs.get(file.getParent());
			if (names == null) {
				names = new ArrayList<String>();
				dirs.put(file.getParent(), names);
			}
			names.add(file.getName());
		}
		cursor.close();
	}

	private void showDir(String dir) {
		// Each folder gets a new adapter. Check marks live in the static list, so they survive
		// switching folders.
		adapter = new SelectImgAdapter(this, dirs.get(dir), dir);
		gridView.setAdapter(adapter);
		((TextView) findViewById(R.id.id_choose_dir)).setText(new File(dir).getName());
		((TextView) findViewById(R.id.id_total_count)).setText(dirs.get(dir).size() + "张");
	}

	@Override
	public void onBackPressed() {
		// 放弃这次的选择
		SelectImgAdapter.mSelectedImage.removeAll(imgPaths);
		super.onBackPressed();
	}

	private void done() {
		Intent data = new Intent();
		// The shared list keeps these paths after finishing, so they still show as checked next
		// time.
		data.putStringArrayListExtra("imgPaths", imgPaths);
		setResult(RESULT_OK, data);
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.titlebar_left:
			// The left button goes through onBackPressed, so this visit's picks are discarded the
			// same way.
			onBackPressed();
			break;
		case R.id.right_layout:
			if (!singleChoice) {
				done();
			}
			break;
		case R.id.id_choose_dir:
			// names and items share indexes, so which from the dialog picks the matching folder.
			final String[] names = dirs.keySet().toArray(new String[0]);
			String[] items = new String[names.length];
			for (int i = 0; i < names.length; i++) {
				// The label is the folder name plus its image count, e.g. "Camera (12)".
				items[i] = new File(names[i]).getName() + " (" + dirs.get(names[i]).size() + ")";
			}
			new AlertDialog.Builder(this).setItems(items, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					showDir(names[which]);
				}
			}).show();
			break;
		default:
			break;
		}
	}
}
