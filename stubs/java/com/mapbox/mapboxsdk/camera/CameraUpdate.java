// Stand-in for the Mapbox Maps SDK's CameraUpdate: the camera position a move ends at.
package com.mapbox.mapboxsdk.camera;

public class CameraUpdate {
    private final CameraPosition posicao;

    CameraUpdate(CameraPosition posicao) {
        this.posicao = posicao;
    }

    // With no rendering the zoom that fits a bounds is unknown, so a bounds move keeps the current zoom.
    public CameraPosition getCameraPosition(CameraPosition atual) {
        if (!Double.isNaN(posicao.zoom) || atual == null)
            return posicao;
        return new CameraPosition(posicao.target, atual.zoom);
    }
}
