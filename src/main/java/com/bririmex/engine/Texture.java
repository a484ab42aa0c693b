/*
 * Turns an Android Bitmap into an OpenGL ES 1.1 texture. The bitmap can come from a raw resource
 * (a file of the same resource name in the app's external files folder is preferred when Core
 * enables that), from a Bitmap passed in, from text drawn by setText, or from an image loaded by
 * URI through ImageManager. Every source ends in convertToTexture, which queues a task on m_view
 * that pushes this texture onto Core.core.m_genImages. loadInternal performs the GL upload, so it
 * needs a current GL context. It recycles the bitmap afterwards, so a new bitmap must be made
 * before another upload.
 */
package com.bririmex.engine;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.opengl.GLES11;
import android.opengl.GLUtils;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.Log;

import com.google.android.gms.common.images.ImageManager;

import java.io.File;

public class Texture implements ImageManager.OnImageLoadedListener {
    /**
     * For the size-only constructor these set the bitmap size used by setText and onImageLoaded.
     * In the other constructors they are overwritten with the decoded image's size.
     */
    int m_width = 1;
    int m_height = 1;
    boolean m_isLoaded = false;
    boolean m_clampToEdge = true;
    /**
     * Holds the single GL texture name, which is valid only while m_isLoaded is true.
     */
    int[] m_textures = new int[1];
    Bitmap m_img = null;

    final static String TAG = "GenImage";

    /**
     * No bitmap is made and nothing is queued; setText or setUrl supplies the image later.
     */
    public Texture(int width, int height) {
        m_width = width;
        m_height = height;
    }

    public Texture(Bitmap img) {
        if (img != null) {
            m_img = img;
            m_width = m_img.getWidth();
            m_height = m_img.getHeight();

            convertToTexture();
        }
    }

    public Texture(String filename) {
        Core.log(TAG, "Load texture '" + filename + "'");
        int location = -1;

        try {

            // Looks up the resource id by name in the "raw" resources of the app's package.
            location = Core.core.context().getResources().getIdentifier(filename,
                    "raw", Core.core.context().getPackageName());

        } catch (Exception e) {
        }

        if (location == -1) {
            Core.logE(TAG, " Texture '" + filename + "'  not found");
        } else {
            System.gc();

            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inScaled = false;   // No pre-scaling
            options.inDither = true;
            // ARGB_8888 keeps the alpha channel and full colour depth for the upload.
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;

            // An external file takes priority, so an asset can be replaced without rebuilding, as
            // long as it decodes.
            if (Core.core.useExternalStorage()) {
                try {
                    File sdCard = new File(Core.core.context().getExternalFilesDir(null).getAbsolutePath());
                    File file = new File(sdCard, Core.core.getResName(location));
                    if (file.exists()) {
                        String absolutePath = file.getAbsolutePath();
                        m_img = BitmapFactory.decodeFile(absolutePath, options);
                        if (m_img != null) {
                            Core.log(TAG, "use external file " + file.getAbsolutePath());
                        }
                    }
                } catch (Exception e) {
                    Core.logE(TAG, "Error while loading external file" + e.getMessage());
                }
            }

            // Falls back to the packaged resource when there is no external file or it could not
            // be decoded.
            if (m_img == null) {
                m_img = BitmapFactory.decodeResource(Core.core.context().getResources(), location, options);
            }

            if (m_img == null) {
                Core.logE(TAG, " Texture '" + filename + "'  not found");
            } else {
                if (m_img.getWidth() < 0) {
                    Log.v(TAG, " image error: the image is empty");
                }
                convertToTexture();
            }
        }
    }

    public void setClampToEdge(boolean value) {
        m_clampToEdge = value;
    }

    /**
     * Returns silently when the core or its view is missing. Otherwise ImageManager is started
     * from the view's handler, and the result arrives in onImageLoaded.
     */
    public void setUrl(final String uri) {
        if (Core.core == null || Core.core.m_view == null) {
            return;
        }

        final Texture handler = this;

        Core.core.m_view.getHandler().post(new Runnable() {
            @Override
            public void run() {
                Core.imageManager.loadImage(handler, Uri.parse(uri));
            }
        });
    }

    public void setText(String text) {
        setText(text, 12);
    }

    public void setText(String text, int size) {
        if (text == null || text.length() == 0) {
            return;
        }

        // A new bitmap is used each time, because an earlier one was recycled after its upload.
        m_img = Bitmap.createBitmap(m_width, m_height, Bitmap.Config.ARGB_8888);


        Canvas canvas = new Canvas(m_img);

        TextPaint textPaint = new TextPaint();
        textPaint.setAntiAlias(true);
        textPaint.setColor(0xFFFFFFFF);
        textPaint.setTextSize(size);
        textPaint.setTypeface(Typeface.DEFAULT_BOLD);

        // Text wider than m_width wraps onto new lines inside the bitmap.
        StaticLayout sl = new StaticLayout(text, textPaint, m_width, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0, true);

        // Centres the text block vertically. With a height of 64 and a layout 20 high, it is
        // shifted down by 22.
        canvas.translate(0, (m_height - sl.getHeight()) / 2);

        sl.draw(canvas);
        convertToTexture();
    }


    public boolean loaded() {
        return m_isLoaded;

    }


    public void delete() {
        // Deleting only while loaded makes repeated calls harmless.
        if (m_isLoaded) {
            GLES11.glDeleteTextures(1, m_textures, 0);
            m_isLoaded = false;
        }
    }

    void loadInternal() {
        if (m_img == null) {
            Core.logE(TAG, "gen image is empty");
        } else {
            // Frees any earlier texture before creating a name, so reloading does not leak GL
            // textures.
            delete();
            GLES11.glGenTextures(1, m_textures, 0);
            GLES11.glBindTexture(GLES11.GL_TEXTURE_2D, m_textures[0]);
            GLES11.glTexParameterf(GLES11.GL_TEXTURE_2D, GLES11.GL_TEXTURE_MIN_FILTER,
                    GLES11.GL_LINEAR_MIPMAP_LINEAR);
            GLES11.glTexParameterf(GLES11.GL_TEXTURE_2D, GLES11.GL_TEXTURE_MAG_FILTER,
                    GLES11.GL_LINEAR);
            if (m_clampToEdge) {
                GLES11.glTexParameterf(GLES11.GL_TEXTURE_2D, GLES11.GL_TEXTURE_WRAP_S, GLES11.GL_CLAMP_TO_EDGE);
                GLES11.glTexParameterf(GLES11.GL_TEXTURE_2D, GLES11.GL_TEXTURE_WRAP_T, GLES11.GL_CLAMP_TO_EDGE);
            } else {
                GLES11.glTexParameterf(GLES11.GL_TEXTURE_2D, GLES11.GL_TEXTURE_WRAP_S, GLES11.GL_REPEAT);
                GLES11.glTexParameterf(GLES11.GL_TEXTURE_2D, GLES11.GL_TEXTURE_WRAP_T, GLES11.GL_REPEAT);
            }
            // Automatic mipmap generation is turned on before texImage2D, so the levels needed by
            // the mipmapped minification filter are built by the upload.
            GLES11.glTexParameterf(GLES11.GL_TEXTURE_2D, GLES11.GL_GENERATE_MIPMAP,
                    GLES11.GL_TRUE);
            GLUtils.texImage2D(GLES11.GL_TEXTURE_2D, 0, m_img, 0);
            // The bitmap's pixels now live in GL, so it is recycled to free memory; m_img must not
            // be drawn or uploaded again.
            m_img.recycle();
            System.gc();
            m_isLoaded = true;
        }
    }

    @Override
    public void onImageLoaded(Uri uri, Drawable drawable, boolean isOriginalSize) {
        if (drawable != null) {
            // The drawable is stretched over the full m_width × m_height, whatever its own size.
            m_img = Bitmap.createBitmap(m_width, m_height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(m_img);
            drawable.setBounds(0, 0, m_width, m_height);
            drawable.draw(canvas);
            convertToTexture();
        }
    }

    void convertToTexture() {
        final Texture texture = this;
        // Exceptions from push_back are swallowed, so a texture that fails to be queued is simply
        // never uploaded.
        Core.core.m_view.queueEvent(new Runnable() {
            @Override
            public void run() {
                try {
                    Core.core.m_genImages.push_back(texture);
                } catch (Exception e) {
                }
            }
        });
    }

    private void setTextSize(Paint textPaint, int size) {
        textPaint.setTextSize(size);
        textPaint.setTypeface(Typeface.DEFAULT_BOLD);
    }

    private int getTextHeight(String text, Paint textPaint) {
        Rect bounds = new Rect();
        textPaint.getTextBounds(text, 0, text.length(), bounds);
        // Adds 20% to the measured bounds as line spacing, so bounds 20 high give 24.
        int height = (int) (bounds.height() * 1.2);
        return height;
    }
}
