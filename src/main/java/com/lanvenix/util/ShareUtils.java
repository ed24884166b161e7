package com.lanvenix.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.DisplayMetrics;
import android.view.View;

/**
 * Screenshots of views for sharing.
 */
public class ShareUtils {

	/**
	 * The view drawn into a bitmap of its size; a view not laid out yet is laid out at screen size.
	 */
	public static Bitmap loadBitmapFromView(Context context, View view) {
		if (view.getWidth() == 0 || view.getHeight() == 0) {
			DisplayMetrics dm = context.getResources().getDisplayMetrics();
			view.measure(View.MeasureSpec.makeMeasureSpec(dm.widthPixels, View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(dm.heightPixels, View.MeasureSpec.EXACTLY));
			view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
		}
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		return bitmap;
	}
}
