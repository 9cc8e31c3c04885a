/*
 * Drives the image picker activity under Robolectric against Gallery, then taps grid cells and
 * checks the result intent's imgPaths list and the adapter's static mSelectedImage list. Gallery
 * is registered under the media store authority before each launch. mSelectedImage is static, so
 * it outlives one launch or test. The multiple-choice test therefore seeds and clears it itself,
 * and the single-choice test expects it to be empty when it ends.
 */
package com.telvivo.brw.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.GridView;
import android.widget.TextView;

import com.telvivo.brw.AppTest;
import com.telvivo.brw.R;
import com.telvivo.brw.adapter.SelectImgAdapter;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;

import start.Start;

public class SelectImgTest extends AppTest {

	/** the device's gallery: two folders, the first with two images; a camera's photo goes in as the first */
	public static class Gallery extends ContentProvider {
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
			// Uri, projection, selection and sort order are all ignored, so every query answers
			// the same three rows in one DATA column, in this order.
			MatrixCursor images = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
			for (String path : new String[] { "/sdcard/DCIM/a.jpg", "/sdcard/DCIM/b.jpg", "/sdcard/Download/c.jpg" }) {
				images.addRow(new Object[] { path });
			}
			return images;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			// The returned uri is the given one with a "1" segment appended, so a stored photo
			// always gets a non-null uri back.
			return Uri.withAppendedPath(uri, "1");
		}

		@Override
		public int delete(Uri uri, String selection, String[] selectionArgs) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
			return 0;
		}
	}

	private Activity select(Intent intent) {
		// The provider must be bound before the launch, because the total-count label is already
		// filled in when launch returns.
		Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
		return Start.launch(intent);
	}

	private static void tap(Activity select, int position) {
		GridView grid = (GridView) select.findViewById(R.id.id_gridView);
		// A null view and id 0 are enough to fire the grid's item-click listener for a position;
		// position 1 maps to b.jpg, as the single-choice assertion shows.
		grid.performItemClick(null, position, 0);
	}

	@Test
	public void aSingleChoiceReturnsTheTappedImage() {
		Activity select = select(new Intent(app, SelectImgActivity.class).putExtra("SINGLE_CHOICE_IMG", true));
		assertEquals("2张", ((TextView) select.findViewById(R.id.id_total_count)).getText().toString());
		tap(select, 1);
		// In single-choice mode one tap finishes the pick at once with RESULT_OK, and leaves
		// mSelectedImage empty.
		assertEquals(Activity.RESULT_OK, shadowOf(select).getResultCode());
		assertEquals(Arrays.asList("/sdcard/DCIM/b.jpg"), shadowOf(select).getResultIntent().getStringArrayListExtra("imgPaths"));
		assertEquals(0, SelectImgAdapter.mSelectedImage.size());
	}

	@Test
	public void aMultipleChoiceReturnsTheNewlyPickedImagesAndKeepsThemSelected() {
		// Seeding a.jpg as picked before launch shows the split between the two lists: the result
		// names only paths picked in this launch, while mSelectedImage keeps the earlier path and
		// the new one. The final clear stops the static list from leaking into other tests.
		SelectImgAdapter.mSelectedImage.clear();
		SelectImgAdapter.mSelectedImage.add("/sdcard/DCIM/a.jpg");
		Activity select = select(new Intent(app, SelectImgActivity.class));
		tap(select, 0);
		tap(select, 1);
		// In multiple-choice mode a tap alone sets no result; the click on right_layout is what
		// hands back the picked paths.
		select.findViewById(R.id.right_layout).performClick();
		assertEquals(Arrays.asList("/sdcard/DCIM/b.jpg"), shadowOf(select).getResultIntent().getStringArrayListExtra("imgPaths"));
		assertEquals(Arrays.asList("/sdcard/DCIM/a.jpg", "/sdcard/DCIM/b.jpg"), SelectImgAdapter.mSelectedImage);
		SelectImgAdapter.mSelectedImage.clear();
	}
}
