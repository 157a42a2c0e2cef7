// Stand-in for mapsforge's Android module class org.mapsforge.map.android.view.MapView at the 0.4.3
// API, which is not served by any repository. Written for this app; it holds only the members the
// app calls, plus those mapsforge's MapView interface requires.
package org.mapsforge.map.android.view;

import android.content.Context;
import android.graphics.Bitmap.Config;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

import org.mapsforge.core.graphics.Bitmap;
import org.mapsforge.core.graphics.Canvas;
import org.mapsforge.core.model.BoundingBox;
import org.mapsforge.core.model.Dimension;
import org.mapsforge.core.model.LatLong;
import org.mapsforge.core.model.MapPosition;
import org.mapsforge.core.model.Point;
import org.mapsforge.map.android.graphics.AndroidGraphicFactory;
import org.mapsforge.map.awt.AwtGraphicFactory;
import org.mapsforge.map.layer.Layer;
import org.mapsforge.map.layer.LayerManager;
import org.mapsforge.map.layer.Layers;
import org.mapsforge.map.model.Model;
import org.mapsforge.map.model.common.Observer;
import org.mapsforge.map.scalebar.MapScaleBar;
import org.mapsforge.map.util.MapPositionUtil;
import org.mapsforge.map.util.MapViewProjection;
import org.mapsforge.map.view.FpsCounter;
import org.mapsforge.map.view.FrameBuffer;

/**
 * Android view showing a mapsforge map. It holds the map's model, its layers and a scale bar, and
 * hands taps to the layers. Each {@link #onDraw(android.graphics.Canvas)} draws a plain light
 * background and then every visible layer in layer order, as mapsforge's layer manager does, on a
 * mapsforge (AWT) canvas of the view's size whose pixels are then put on the Android canvas. The
 * frame buffer model always holds the current map position, as if each position were drawn at once.
 * <p>
 * The view is clickable from the start; a view made non-clickable ignores touches. A touch that
 * ends without moving further than the touch slop is a tap. The tap goes to the layers from the
 * topmost (last) down, as {@link Layer#onTap(LatLong, Point, Point)} with the tap's position on
 * the map, the layer's position in view pixels and the tap's position in view pixels, until one
 * returns true. {@link MapViewProjection} turns positions into view pixels and back.
 * <p>
 * The layer manager's drawing thread is not started: {@link LayerManager#redrawLayers()} and a
 * change of the map position invalidate the view instead, so it is drawn again.
 */
public class MapView extends View implements org.mapsforge.map.view.MapView {

    /**
     * Colour of the map area under the layers (the bundled map is empty, so its tiles hold nothing).
     */
    private static final int BACKGROUND = 0xFFF2EFE9;

    private final Model model = new Model();

    private final FrameBuffer frameBuffer = new FrameBuffer(model.frameBufferModel, model.displayModel,
            AndroidGraphicFactory.INSTANCE);

    private final FpsCounter fpsCounter = new FpsCounter(AndroidGraphicFactory.INSTANCE);

    private final LayerManager layerManager;

    private final MapScaleBar mapScaleBar;

    private final MapViewProjection projection;

    private final int touchSlop;

    private float downX;

    private float downY;

    private boolean moved;

    /**
     * @param context
     *            the context the view runs in.
     */
    public MapView(Context context) {
        super(context);
        layerManager = new LayerManager(this, model.mapViewPosition, AndroidGraphicFactory.INSTANCE) {
            @Override
            public void redrawLayers() {
                super.redrawLayers();
                postInvalidate();
            }
        };
        mapScaleBar = new MapScaleBar(model.mapViewPosition, model.mapViewDimension,
                AndroidGraphicFactory.INSTANCE, model.displayModel);
        projection = new MapViewProjection(this);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        setClickable(true);

        model.frameBufferModel.setMapPosition(model.mapViewPosition.getMapPosition());
        model.mapViewPosition.addObserver(new Observer() {
            @Override
            public void onChange() {
                model.frameBufferModel.setMapPosition(model.mapViewPosition.getMapPosition());
                postInvalidate();
            }
        });
    }

    /**
     * @return the model of this map.
     */
    @Override
    public Model getModel() {
        return model;
    }

    /**
     * @return the layer manager holding the layers of this map.
     */
    @Override
    public LayerManager getLayerManager() {
        return layerManager;
    }

    /**
     * @return the scale bar of this map.
     */
    public MapScaleBar getMapScaleBar() {
        return mapScaleBar;
    }

    /**
     * Stops the model's zoom animation thread and releases the scale bar and the frame buffer.
     */
    @Override
    public void destroy() {
        model.mapViewPosition.destroy();
        mapScaleBar.destroy();
        frameBuffer.destroy();
    }

    @Override
    public Dimension getDimension() {
        return new Dimension(getWidth(), getHeight());
    }

    @Override
    public FpsCounter getFpsCounter() {
        return fpsCounter;
    }

    @Override
    public FrameBuffer getFrameBuffer() {
        return frameBuffer;
    }

    @Override
    public void repaint() {
        postInvalidate();
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);
        model.mapViewDimension.setDimension(new Dimension(width, height));
    }

    @Override
    protected void onDraw(android.graphics.Canvas androidCanvas) {
        Dimension dimension = getDimension();
        if (dimension.width == 0 || dimension.height == 0) {
            return;
        }
        Bitmap frame = AndroidGraphicFactory.INSTANCE.createBitmap(dimension.width, dimension.height);
        Canvas canvas = AndroidGraphicFactory.INSTANCE.createCanvas();
        canvas.setBitmap(frame);
        canvas.fillColor(BACKGROUND);
        MapPosition mapPosition = model.mapViewPosition.getMapPosition();
        int tileSize = model.displayModel.getTileSize();
        BoundingBox boundingBox = MapPositionUtil.getBoundingBox(mapPosition, dimension, tileSize);
        Point topLeftPoint = MapPositionUtil.getTopLeftPoint(mapPosition, dimension, tileSize);
        for (Layer layer : layerManager.getLayers()) {
            if (layer.isVisible()) {
                layer.draw(boundingBox, mapPosition.zoomLevel, canvas, topLeftPoint);
            }
        }
        canvas.destroy();

        BufferedImage image = new BufferedImage(dimension.width, dimension.height, BufferedImage.TYPE_INT_ARGB);
        Graphics2D graphics = image.createGraphics();
        AwtGraphicFactory.createGraphicContext(graphics).drawBitmap(frame, 0, 0);
        graphics.dispose();
        frame.decrementRefCount();
        int[] pixels = image.getRGB(0, 0, dimension.width, dimension.height, null, 0, dimension.width);
        android.graphics.Bitmap androidBitmap = android.graphics.Bitmap.createBitmap(pixels, dimension.width,
                dimension.height, Config.ARGB_8888);
        androidCanvas.drawBitmap(androidBitmap, 0, 0, null);
        androidBitmap.recycle();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isClickable()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                moved = false;
                break;
            // A move only marks the touch as no tap; the map is neither dragged nor pinch-zoomed
            // here, unlike mapsforge's MapView, which moves and zooms the map position on such
            // gestures.
            case MotionEvent.ACTION_MOVE:
                if (Math.abs(event.getX() - downX) > touchSlop || Math.abs(event.getY() - downY) > touchSlop) {
                    moved = true;
                }
                break;
            case MotionEvent.ACTION_UP:
                if (!moved) {
                    tap(new Point(event.getX(), event.getY()));
                }
                moved = false;
                break;
            case MotionEvent.ACTION_CANCEL:
                moved = false;
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * Hands a tap to the layers from the topmost down until one takes it.
     */
    private void tap(Point tapXY) {
        LatLong tapLatLong = projection.fromPixels(tapXY.x, tapXY.y);
        if (tapLatLong == null) {
            // the view has no size yet
            return;
        }
        Layers layers = layerManager.getLayers();
        for (int i = layers.size() - 1; i >= 0; i--) {
            Layer layer = layers.get(i);
            Point layerXY = projection.toPixels(layer.getPosition());
            if (layer.onTap(tapLatLong, layerXY, tapXY)) {
                return;
            }
        }
    }
}
