// Stand-in for mapsforge's Android module class org.mapsforge.map.android.graphics.AndroidGraphicFactory
// at the 0.4.3 API, which is not served by any repository. Written for this app; it holds only the
// members the app calls.
package org.mapsforge.map.android.graphics;

import android.graphics.drawable.Drawable;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;

import org.mapsforge.core.graphics.Bitmap;
import org.mapsforge.core.graphics.Canvas;
import org.mapsforge.core.graphics.Color;
import org.mapsforge.core.graphics.GraphicFactory;
import org.mapsforge.core.graphics.Matrix;
import org.mapsforge.core.graphics.Paint;
import org.mapsforge.core.graphics.Path;
import org.mapsforge.core.graphics.ResourceBitmap;
import org.mapsforge.core.graphics.TileBitmap;
import org.mapsforge.map.awt.AwtGraphicFactory;

/**
 * Graphic factory of the Android map classes. Every graphic object is made by
 * {@link AwtGraphicFactory#INSTANCE}, so bitmaps, paints and canvases are AWT ones that run on
 * the JVM.
 */
public final class AndroidGraphicFactory implements GraphicFactory {

    /**
     * The one instance, used wherever mapsforge asks for a {@link GraphicFactory}.
     */
    public static final AndroidGraphicFactory INSTANCE = new AndroidGraphicFactory();

    /**
     * Width and height given to a drawable that has no intrinsic size, such as a ColorDrawable.
     */
    private static final int DEFAULT_SIZE = 16;

    /**
     * AwtGraphicFactory.getBufferedImage(Bitmap) is package-private in 0.4.3, so it is reached
     * through reflection.
     */
    private static final Method GET_BUFFERED_IMAGE = findGetBufferedImage();

    /**
     * mapsforge's AndroidGraphicFactory makes Android-backed bitmaps, canvases and paints. This
     * stub hands every call to the AWT factory instead, so the results are AWT objects.
     */
    private static final GraphicFactory AWT = AwtGraphicFactory.INSTANCE;

    private AndroidGraphicFactory() {
    }

    /**
     * Draws the drawable at its intrinsic size (or {@value #DEFAULT_SIZE} pixels for a side
     * without one) and copies the pixels into a new bitmap. The drawable's bounds are set to the
     * drawn area.
     *
     * @param drawable
     *            the drawable to convert.
     * @return a new bitmap holding the drawable's pixels.
     */
    public static Bitmap convertToBitmap(Drawable drawable) {
        int width = drawable.getIntrinsicWidth();
        int height = drawable.getIntrinsicHeight();
        if (width <= 0) {
            width = DEFAULT_SIZE;
        }
        if (height <= 0) {
            height = DEFAULT_SIZE;
        }

        android.graphics.Bitmap androidBitmap = android.graphics.Bitmap.createBitmap(width, height,
                android.graphics.Bitmap.Config.ARGB_8888);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(new android.graphics.Canvas(androidBitmap));
        int[] pixels = new int[width * height];
        androidBitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        androidBitmap.recycle();

        Bitmap bitmap = AWT.createBitmap(width, height);
        getBufferedImage(bitmap).setRGB(0, 0, width, height, pixels, 0, width);
        return bitmap;
    }

    private static Method findGetBufferedImage() {
        try {
            Method method = AwtGraphicFactory.class.getDeclaredMethod("getBufferedImage", Bitmap.class);
            method.setAccessible(true);
            return method;
        } catch (NoSuchMethodException e) {
            throw new IllegalStateException("mapsforge-map-awt 0.4.3 is required", e);
        }
    }

    private static BufferedImage getBufferedImage(Bitmap bitmap) {
        try {
            return (BufferedImage) GET_BUFFERED_IMAGE.invoke(null, bitmap);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot reach the AWT image of a bitmap", e);
        }
    }

    @Override
    public Bitmap createBitmap(int width, int height) {
        return AWT.createBitmap(width, height);
    }

    @Override
    public Bitmap createBitmap(int width, int height, boolean isTransparent) {
        return AWT.createBitmap(width, height, isTransparent);
    }

    @Override
    public Canvas createCanvas() {
        return AWT.createCanvas();
    }

    @Override
    public int createColor(Color color) {
        return AWT.createColor(color);
    }

    @Override
    public int createColor(int alpha, int red, int green, int blue) {
        return AWT.createColor(alpha, red, green, blue);
    }

    @Override
    public Matrix createMatrix() {
        return AWT.createMatrix();
    }

    @Override
    public Paint createPaint() {
        return AWT.createPaint();
    }

    @Override
    public Path createPath() {
        return AWT.createPath();
    }

    @Override
    public ResourceBitmap createResourceBitmap(InputStream inputStream, int hash) throws IOException {
        return AWT.createResourceBitmap(inputStream, hash);
    }

    @Override
    public TileBitmap createTileBitmap(InputStream inputStream, int tileSize, boolean isTransparent)
            throws IOException {
        return AWT.createTileBitmap(inputStream, tileSize, isTransparent);
    }

    @Override
    public TileBitmap createTileBitmap(int tileSize, boolean isTransparent) {
        return AWT.createTileBitmap(tileSize, isTransparent);
    }

    @Override
    public InputStream platformSpecificSources(String relativePathPrefix, String src) throws IOException {
        return AWT.platformSpecificSources(relativePathPrefix, src);
    }

    @Override
    public ResourceBitmap renderSvg(InputStream inputStream, float scaleFactor, int hash) throws IOException {
        return AWT.renderSvg(inputStream, scaleFactor, hash);
    }
}
