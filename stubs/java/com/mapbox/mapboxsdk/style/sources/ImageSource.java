// Stand-in for the Mapbox Maps SDK's ImageSource: an image (drawable id or bitmap) placed over four corners; nothing is drawn.
package com.mapbox.mapboxsdk.style.sources;

import android.graphics.Bitmap;

import com.mapbox.mapboxsdk.geometry.LatLngQuad;

public class ImageSource extends Source {
    private final LatLngQuad coordenadas;
    private final int recurso;
    private final Bitmap imagem;

    public ImageSource(String id, LatLngQuad coordenadas, int recurso) {
        super(id);
        this.coordenadas = coordenadas;
        this.recurso = recurso;
        this.imagem = null;
    }

    public ImageSource(String id, LatLngQuad coordenadas, Bitmap imagem) {
        super(id);
        this.coordenadas = coordenadas;
        this.recurso = 0;
        this.imagem = imagem;
    }
}
