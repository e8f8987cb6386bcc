/*
 * Builds the shared base for the app's popups by inflating the given layout into the view the
 * subclasses fill in, and wiring its close button to clear the activity's popup area and hide the
 * keyboard. It also bolds the title when the layout has one. When the third argument is false the
 * view is not attached here, so the subclass must add it to the activity's popup container itself.
 */
package br.com.meldarel.android.betocarrerroworld.ui.popup;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.meldarel.android.betocarrerroworld.R;
import br.com.meldarel.android.betocarrerroworld.ui.PrincipalActivity;

public class Popup {

    View popup;
    InputMethodManager mgr;

    public Popup(final PrincipalActivity activity, int layout, boolean animation) {

        popup = activity.getLayoutInflater().inflate(layout, null);

        ImageView btnSair = popup.findViewById(R.id.but_sair);
        mgr = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);

        btnSair.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.limpaEspacoParaPopup();
                try{
                    // getCurrentFocus returns null when no view has focus, and the catch absorbs
                    // the resulting exception so closing still completes.
                    mgr.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0); //fecha o teclado
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        TextView text = popup.findViewById(R.id.titulo);
        // Not every popup layout has a title view, so findViewById can return null here.
        if (text != null) {
            text.setTypeface(text.getTypeface(), Typeface.BOLD);
        }

        if (animation) {
            activity.espacoParaPopups.addView(popup);
        }
    }
}
