package br.com.meldarel.android.betocarrerroworld.ui;

import android.content.Context;
import android.widget.FrameLayout;

import br.com.meldarel.android.betocarrerroworld.R;

/**
 * The user's pin on the map: a dot with "Você está aqui".
 */
public class MarcadorOndeEstouView extends FrameLayout {

    public MarcadorOndeEstouView(Context context) {
        super(context);
        inflate(context, R.layout.marcador_ondeestou, this);
    }
}
