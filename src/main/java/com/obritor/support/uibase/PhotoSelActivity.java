/*
 * Opens an image chooser as soon as it is created. On a pick, it decodes the image, optionally
 * resizes it and saves it as a JPEG in the cache directory, returning the file path. It always
 * finishes once the chooser returns, and on a cancel or any failure the result stays
 * RESULT_CANCELED.
 */
package com.obritor.support.uibase;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import com.obritor.support.utils.UiUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * 选择图片: 从相册取一张图片, 缩放到 extra "W"/"H" 的大小, 存为文件, 以 extra "result"(文件路径)返回.
 */
public class PhotoSelActivity extends BaseActivity {

	static final int PICK = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
		pick.setType("image/*");
		startActivityForResult(Intent.createChooser(pick, "选择图片"), PICK);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == PICK && resultCode == RESULT_OK && data != null && data.getData() != null) {
			try (InputStream in = getContentResolver().openInputStream(data.getData())) {
				Bitmap bitmap = BitmapFactory.decodeStream(in);
				int w = getIntent().getIntExtra("W", 0), h = getIntent().getIntExtra("H", 0);
				// Both W and H must be positive; the image is then stretched to exactly W×H,
				// ignoring its aspect ratio.
				if (w > 0 && h > 0)
					bitmap = Bitmap.createScaledBitmap(bitmap, w, h, true);
				File file = new File(getCacheDir(), "photo_" + System.currentTimeMillis() + ".jpg");
				try (FileOutputStream out = new FileOutputStream(file)) {
					bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
				}
				setResult(RESULT_OK, new Intent().putExtra("result", file.getAbsolutePath()));
			} catch (Exception e) {
				UiUtils.shortM("图片读取失败");
			}
		}
		finish();
	}
}
