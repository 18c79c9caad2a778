// Stand-in for Google Maps' GoogleMap: nothing is drawn; the map keeps its markers, camera, padding
// and listeners, moves the camera at once and works out the visible region from camera and view size.
package com.google.android.gms.maps;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.VisibleRegion;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {
    private static final float MIN_ZOOM = 2f;
    private static final float MAX_ZOOM = 21f;
    /** A map tile is 256 dp wide; at zoom z the world is 256 * 2^z dp wide. */
    private static final double TILE_DP = 256d;

    private final FrameLayout view;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final UiSettings uiSettings = new UiSettings();
    private final List<Marker> markers = new ArrayList<>();
    private CameraPosition camera = CameraPosition.fromLatLngZoom(new LatLng(0d, 0d), MIN_ZOOM);
    private int paddingLeft, paddingTop, paddingRight, paddingBottom;
    private View infoWindow;
    private InfoWindowAdapter infoWindowAdapter;
    private OnMapLoadedCallback onMapLoadedCallback;
    private OnCameraIdleListener onCameraIdleListener;
    private OnCameraMoveListener onCameraMoveListener;
    private boolean loaded;

    GoogleMap(FrameLayout view) {
        this.view = view;
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    public interface OnMapLoadedCallback {
        void onMapLoaded();
    }

    public interface OnCameraIdleListener {
        void onCameraIdle();
    }

    public interface OnCameraMoveListener {
        void onCameraMove();
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public Projection getProjection() {
        return new Projection(visibleRegion());
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    /** Nothing is drawn, so the style always applies. */
    public boolean setMapStyle(MapStyleOptions style) {
        return true;
    }

    /** Pixels on each side that other views cover: the camera target is the centre of the rest. */
    public void setPadding(int left, int top, int right, int bottom) {
        paddingLeft = left;
        paddingTop = top;
        paddingRight = right;
        paddingBottom = bottom;
    }

    /** Called once, when the map has loaded (at once if it already has). */
    public void setOnMapLoadedCallback(OnMapLoadedCallback callback) {
        onMapLoadedCallback = callback;
        if (loaded) {
            onLoaded();
        }
    }

    public void setOnCameraIdleListener(OnCameraIdleListener listener) {
        onCameraIdleListener = listener;
    }

    public void setOnCameraMoveListener(OnCameraMoveListener listener) {
        onCameraMoveListener = listener;
    }

    /** No animation here: the camera moves at once. */
    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    /** Moves the camera, tells the move listener, and the idle listener once the move is over. */
    public void moveCamera(CameraUpdate update) {
        camera = resolve(update);
        if (onCameraMoveListener != null) {
            onCameraMoveListener.onCameraMove();
        }
        handler.post(() -> {
            if (onCameraIdleListener != null) {
                onCameraIdleListener.onCameraIdle();
            }
        });
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options, this::showInfoWindow);
        markers.add(marker);
        return marker;
    }

    /** Removes every marker and the open info window. */
    public void clear() {
        markers.clear();
        closeInfoWindow();
    }

    void onLoaded() {
        loaded = true;
        OnMapLoadedCallback callback = onMapLoadedCallback;
        onMapLoadedCallback = null;
        if (callback != null) {
            callback.onMapLoaded();
        }
    }

    /**
     * Shows the adapter's view for the marker (or its title), centred on the map view: as an image of that view, as a
     * real map draws it, so that the view itself never joins the app's view tree.
     */
    private void showInfoWindow(Marker marker) {
        if (!markers.contains(marker)) {
            return;
        }
        closeInfoWindow();
        View window = infoWindowAdapter != null ? infoWindowAdapter.getInfoWindow(marker) : null;
        if (window == null && infoWindowAdapter != null) {
            window = infoWindowAdapter.getInfoContents(marker);
        }
        if (window == null && marker.getTitle() != null) {
            TextView title = new TextView(view.getContext());
            title.setText(marker.getTitle());
            window = title;
        }
        if (window != null) {
            window.measure(View.MeasureSpec.makeMeasureSpec(viewWidth(), View.MeasureSpec.AT_MOST),
                    View.MeasureSpec.makeMeasureSpec(viewHeight(), View.MeasureSpec.AT_MOST));
            window.layout(0, 0, window.getMeasuredWidth(), window.getMeasuredHeight());
            Bitmap image = Bitmap.createBitmap(Math.max(1, window.getMeasuredWidth()), Math.max(1, window.getMeasuredHeight()),
                    Bitmap.Config.ARGB_8888);
            window.draw(new Canvas(image));
            ImageView shown = new ImageView(view.getContext());
            shown.setImageBitmap(image);
            infoWindow = shown;
            view.addView(shown, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        }
    }

    private void closeInfoWindow() {
        if (infoWindow != null) {
            view.removeView(infoWindow);
            infoWindow = null;
        }
    }

    private CameraPosition resolve(CameraUpdate update) {
        if (update.bounds == null) {
            return CameraPosition.fromLatLngZoom(update.target != null ? update.target : camera.target,
                    Float.isNaN(update.zoom) ? camera.zoom : clampZoom(update.zoom));
        }
        int width = update.width > 0 ? update.width : viewWidth() - paddingLeft - paddingRight;
        int height = update.height > 0 ? update.height : viewHeight() - paddingTop - paddingBottom;
        double density = density();
        double widthDp = Math.max(1, width - 2 * update.padding) / density;
        double heightDp = Math.max(1, height - 2 * update.padding) / density;
        LatLngBounds bounds = update.bounds;
        double lngSpan = bounds.northeast.longitude - bounds.southwest.longitude;
        if (lngSpan < 0) {
            lngSpan += 360d;
        }
        double ySpan = mercatorY(bounds.northeast.latitude) - mercatorY(bounds.southwest.latitude);
        double zoomX = log2(widthDp * 360d / (TILE_DP * lngSpan));
        double zoomY = log2(heightDp * 2d * Math.PI / (TILE_DP * ySpan));
        return CameraPosition.fromLatLngZoom(bounds.getCenter(), clampZoom((float) Math.min(zoomX, zoomY)));
    }

    /** The region around the camera target that the map view shows at the camera's zoom. */
    private VisibleRegion visibleRegion() {
        double density = density();
        double worldDp = TILE_DP * Math.pow(2d, camera.zoom);
        // The target sits in the centre of the view less its padding.
        double targetX = (paddingLeft + (viewWidth() - paddingLeft - paddingRight) / 2d) / density;
        double targetY = (paddingTop + (viewHeight() - paddingTop - paddingBottom) / 2d) / density;
        double westLng = camera.target.longitude - targetX / worldDp * 360d;
        double eastLng = camera.target.longitude + (viewWidth() / density - targetX) / worldDp * 360d;
        if (eastLng - westLng >= 360d) {
            westLng = -180d;
            eastLng = 179.999999d;
        }
        double targetMercator = mercatorY(camera.target.latitude);
        double north = latitude(targetMercator + targetY / worldDp * 2d * Math.PI);
        double south = latitude(targetMercator - (viewHeight() / density - targetY) / worldDp * 2d * Math.PI);
        return new VisibleRegion(new LatLngBounds(new LatLng(south, westLng), new LatLng(north, eastLng)));
    }

    /** The view's size, or the screen's before the view is laid out. */
    private int viewWidth() {
        return view.getWidth() > 0 ? view.getWidth() : displayMetrics().widthPixels;
    }

    private int viewHeight() {
        return view.getHeight() > 0 ? view.getHeight() : displayMetrics().heightPixels;
    }

    private double density() {
        return displayMetrics().density;
    }

    private DisplayMetrics displayMetrics() {
        return view.getResources().getDisplayMetrics();
    }

    private static float clampZoom(float zoom) {
        return Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom));
    }

    private static double log2(double value) {
        return Math.log(value) / Math.log(2d);
    }

    /** Web Mercator y of a latitude, in radians (the world is 2 pi high). */
    private static double mercatorY(double latitude) {
        double lat = Math.toRadians(Math.max(-85.05112878d, Math.min(85.05112878d, latitude)));
        return Math.log(Math.tan(Math.PI / 4d + lat / 2d));
    }

    private static double latitude(double mercatorY) {
        return Math.toDegrees(Math.atan(Math.sinh(mercatorY)));
    }
}
