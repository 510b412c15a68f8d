package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.baidu.mapapi.BMapManager;
import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Baidu Map SDK 2.x's MapView (no map tiles here): a plain view that holds its
 * centre, zoom and overlays, draws the overlays' markers on a plain background, tells its
 * listeners onMapMoveFinish after each move or zoom, and passes taps to the overlays.
 */
public class MapView extends FrameLayout {

	private GeoPoint center = new GeoPoint(0, 0);
	private int zoom = 12;
	boolean clickable = true;
	private final List<Overlay> overlays = new ArrayList<Overlay>();
	private final List<MKMapViewListener> listeners = new ArrayList<MKMapViewListener>();
	private final MapController controller = new MapController(this);
	private final Handler handler = new Handler(Looper.getMainLooper());

	public MapView(Context context) {
		this(context, null);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setWillNotDraw(false);
		setBackgroundColor(0xFFE9E5DC);
	}

	public MapController getController() {
		return controller;
	}

	public void regMapViewListener(BMapManager manager, MKMapViewListener listener) {
		listeners.add(listener);
	}

	public List<Overlay> getOverlays() {
		return overlays;
	}

	public GeoPoint getMapCenter() {
		return center;
	}

	public int getZoomLevel() {
		return zoom;
	}

	public Point getCenterPixel() {
		return new Point(getWidth() / 2, getHeight() / 2);
	}

	public Projection getProjection() {
		return new Projection(this);
	}

	/** 256-pixel tiles: the world's 360 degrees span 256 * 2^zoom pixels. */
	double degreesPerPixel() {
		return 360.0 / (256.0 * (1 << zoom));
	}

	void moveTo(GeoPoint center, int zoom) {
		this.center = center;
		this.zoom = zoom;
		invalidate();
		// The listeners registered at the move are told once it is done, on the main thread.
		final List<MKMapViewListener> told = new ArrayList<MKMapViewListener>(listeners);
		handler.post(new Runnable() {
			@Override
			public void run() {
				for (MKMapViewListener l : told) {
					l.onMapMoveFinish();
				}
			}
		});
	}

	public void refresh() {
		invalidate();
	}

	public void onResume() {
	}

	public void onPause() {
	}

	public void destroy() {
		listeners.clear();
		handler.removeCallbacksAndMessages(null);
	}

	/** The marker's bounds: centred over its point, its bottom on the point. */
	private Drawable marker(ItemizedOverlay<?> overlay, OverlayItem item) {
		Drawable d = item.getMarker() != null ? item.getMarker() : overlay.defaultMarker;
		if (d != null) {
			Point p = getProjection().toPixels(item.getPoint(), null);
			int w = Math.max(d.getIntrinsicWidth(), 1), h = Math.max(d.getIntrinsicHeight(), 1);
			d.setBounds(p.x - w / 2, p.y - h, p.x - w / 2 + w, p.y);
		}
		return d;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		for (Overlay o : overlays) {
			if (o instanceof ItemizedOverlay) {
				ItemizedOverlay<?> io = (ItemizedOverlay<?>) o;
				for (OverlayItem item : io.items) {
					Drawable d = marker(io, item);
					if (d != null) {
						d.draw(canvas);
					}
				}
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!clickable || event.getAction() != MotionEvent.ACTION_UP) {
			return clickable;
		}
		int x = (int) event.getX(), y = (int) event.getY();
		// The marker drawn last is on top, so it is hit first.
		for (int i = overlays.size() - 1; i >= 0; i--) {
			if (overlays.get(i) instanceof ItemizedOverlay) {
				ItemizedOverlay<?> io = (ItemizedOverlay<?>) overlays.get(i);
				for (int j = io.items.size() - 1; j >= 0; j--) {
					Drawable d = marker(io, io.items.get(j));
					if (d != null && d.getBounds().contains(x, y) && io.onTap(j)) {
						return true;
					}
				}
				if (io.onTap(getProjection().fromPixels(x, y), this)) {
					return true;
				}
			}
		}
		return true;
	}
}
