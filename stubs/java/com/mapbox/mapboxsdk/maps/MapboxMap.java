// Stand-in for the Mapbox Maps SDK's MapboxMap: hands out the style, keeps the last camera position
// and the listeners; a camera move tells the idle listeners when it ends.
package com.mapbox.mapboxsdk.maps;

import android.os.Handler;
import android.os.Looper;

import com.mapbox.mapboxsdk.camera.CameraPosition;
import com.mapbox.mapboxsdk.camera.CameraUpdate;
import com.mapbox.mapboxsdk.geometry.LatLngBounds;
import com.mapbox.mapboxsdk.location.LocationComponent;

import java.util.ArrayList;
import java.util.List;

public class MapboxMap {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final UiSettings uiSettings = new UiSettings();
    private final LocationComponent locationComponent = new LocationComponent();
    private final List<OnFlingListener> onFlingListeners = new ArrayList<>();
    private final List<OnCameraIdleListener> onCameraIdleListeners = new ArrayList<>();
    private Style style;
    private CameraPosition cameraPosition;

    MapboxMap() {
    }

    public void setStyle(String uri, Style.OnStyleLoaded listener) {
        style = new Style();
        Style carregado = style;
        handler.post(() -> listener.onStyleLoaded(carregado));
    }

    public void getStyle(Style.OnStyleLoaded listener) {
        // Before setStyle the listener is dropped, whereas the SDK calls it once the style loads.
        if (style != null)
            listener.onStyleLoaded(style);
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public LocationComponent getLocationComponent() {
        return locationComponent;
    }

    public void setLatLngBoundsForCameraTarget(LatLngBounds limites) {
        // Nothing moves the camera by gesture here, so there is no target to keep inside the bounds.
    }

    public CameraPosition getCameraPosition() {
        // This is null until the first camera move, whereas the SDK always reports a position.
        return cameraPosition;
    }

    public void animateCamera(CameraUpdate update, int durationMs) {
        moveCamera(update, durationMs);
    }

    public void easeCamera(CameraUpdate update, int durationMs) {
        moveCamera(update, durationMs);
    }

    private void moveCamera(CameraUpdate update, int durationMs) {
        cameraPosition = update.getCameraPosition(cameraPosition);
        handler.postDelayed(() -> {
            for (OnCameraIdleListener listener : new ArrayList<>(onCameraIdleListeners))
                listener.onCameraIdle();
        }, durationMs);
    }

    public void addOnFlingListener(OnFlingListener listener) {
        // Fling listeners are kept but never called, as this stub has no gestures.
        onFlingListeners.add(listener);
    }

    public void addOnCameraIdleListener(OnCameraIdleListener listener) {
        onCameraIdleListeners.add(listener);
    }

    public interface OnFlingListener {
        void onFling();
    }

    public interface OnCameraIdleListener {
        void onCameraIdle();
    }
}
