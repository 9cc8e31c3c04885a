/*
 * Shows one folder's images in a grid, built from file names plus the folder path. A cell is
 * checked and darkened with a color filter when its full path is in the static mSelectedImage
 * list, which the select screen updates before redrawing.
 */
package com.telvivo.brw.adapter;

import android.content.Context;
import android.graphics.Color;
import android.widget.ImageView;

import com.telvivo.brw.R;
import com.telvivo.brw.util.ImageUtils;

import java.util.LinkedList;
import java.util.List;

/**
 * 选图页一个相册里的图片,已选的打勾变暗
 */
public class SelectImgAdapter extends CommonAdapter<String> {
	/** 已选图片的路径,发布页与选图页共用 **/
	public static List<String> mSelectedImage = new LinkedList<String>();
	private String dirPath;

	public SelectImgAdapter(Context context, List<String> imgNames, String dirPath) {
		super(context, imgNames, R.layout.select_img_grid_item);
		this.dirPath = dirPath;
	}

	public String getPath(int position) {
		// Builds the path the same way convert does, so clicks and check marks match.
		return dirPath + "/" + getItem(position);
	}

	@Override
	public void convert(ViewHolder helper, String item) {
		String path = dirPath + "/" + item;
		ImageView image = helper.getView(R.id.id_item_image);
		ImageUtils.displayImage("file://" + path, image);
		boolean selected = mSelectedImage.contains(path);
		helper.setImageResource(R.id.id_item_select, selected ? R.drawable.pictures_selected : R.drawable.picture_unselected);
		// Transparent clears any filter left on a recycled cell.
		image.setColorFilter(selected ? Color.parseColor("#77000000") : Color.TRANSPARENT);
	}
}
