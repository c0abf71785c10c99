/*
 * A Drawable that paints its bitmap through a clamped shader into an oval filling its current
 * bounds, so only pixels inside the oval show. Alpha and colour filter changes go to the one paint
 * and trigger a redraw.
 */
package com.ixnenex.online.in;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

/** Draws a bitmap cut to the oval of its bounds, a circle on square bounds. */
public class RoundImage extends Drawable {
	private final Bitmap bitmap;
	private final Paint paint;
	private final RectF oval = new RectF();

	public RoundImage(Bitmap bitmap) {
		this.bitmap = bitmap;
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		// With no shader matrix, the bitmap sits at the canvas origin at its own size. CLAMP
		// repeats edge pixels wherever the bounds reach past the bitmap.
		paint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
	}

	@Override
	public void draw(Canvas canvas) {
		oval.set(getBounds());
		canvas.drawOval(oval, paint);
	}

	@Override
	public void setAlpha(int alpha) {
		paint.setAlpha(alpha);
		invalidateSelf();
	}

	@Override
	public void setColorFilter(ColorFilter colorFilter) {
		paint.setColorFilter(colorFilter);
		invalidateSelf();
	}

	@Override
	public int getOpacity() {
		// Translucent, because the corners outside the oval are left unpainted.
		return PixelFormat.TRANSLUCENT;
	}

	@Override
	public int getIntrinsicWidth() {
		return bitmap.getWidth();
	}

	@Override
	public int getIntrinsicHeight() {
		return bitmap.getHeight();
	}
}
