// Stand-in for Play services' ImageManager: decodes the image behind a Uri through the ContentResolver; not the real library.
package com.google.android.gms.common.images;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import java.io.InputStream;

/**
 * loadImage reads and decodes the image at once and calls the listener before it returns, on the
 * caller's thread, with a BitmapDrawable, or with null when the Uri cannot be opened or decoded.
 */
public final class ImageManager {
	final Context m_context;

	private ImageManager(Context context) {
		Context app = context.getApplicationContext();
		m_context = app != null ? app : context;
	}

	public static ImageManager create(Context context) {
		return new ImageManager(context);
	}

	public void loadImage(OnImageLoadedListener listener, Uri uri) {
		Drawable drawable = null;
		if (uri != null) {
			try (InputStream in = m_context.getContentResolver().openInputStream(uri)) {
				Bitmap bitmap = in == null ? null : BitmapFactory.decodeStream(in);
				if (bitmap != null) {
					drawable = new BitmapDrawable(m_context.getResources(), bitmap);
				}
			} catch (Exception e) {
				drawable = null;
			}
		}
		listener.onImageLoaded(uri, drawable, true);
	}

	public interface OnImageLoadedListener {
		void onImageLoaded(Uri uri, Drawable drawable, boolean isOriginalSize);
	}
}
