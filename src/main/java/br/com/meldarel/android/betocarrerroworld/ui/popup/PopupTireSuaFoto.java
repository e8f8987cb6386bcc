/*
 * Shows the photo tip popup. Tapping its confirm button records in the primeira_foto preferences
 * that the tip was seen and opens ActivityPermissaoArmazenamento with the current in-park flag. It
 * then tears down the popup, the pins and the submenu on the map screen.
 */
package br.com.meldarel.android.betocarrerroworld.ui.popup;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.TextView;

import br.com.meldarel.android.betocarrerroworld.R;
import br.com.meldarel.android.betocarrerroworld.ui.ActivityPermissaoArmazenamento;
import br.com.meldarel.android.betocarrerroworld.ui.PrincipalActivity;

public class PopupTireSuaFoto extends Popup {

    public PopupTireSuaFoto(final PrincipalActivity activity){
        super(activity, R.layout.popup_tiresuafoto, true);

        final TextView botaoEntendi = popup.findViewById(R.id.botao_entendi);

        // Runs once per completed tap.
        botaoEntendi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                SharedPreferences prefs = activity.getSharedPreferences("primeira_foto", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean( "primeira_vez", false );
                // apply writes the flag to disk asynchronously, but the value is already in memory
                // for later reads of the same preferences.
                editor.apply();

                Intent permissaoStorage     = new Intent(activity, ActivityPermissaoArmazenamento.class);
                permissaoStorage.putExtra("usuario_dentro_do_parque", activity.usuarioEstaDentroDoParque());
                activity.startActivity(permissaoStorage);

                // The map is cleared after the activity starts, and submenuAtivado is reset
                // together with emptying espacoParaSubmenu so the flag matches the empty
                // container.
                activity.limpaEspacoParaPopup();
                activity.escondePins();
                activity.espacoParaSubmenu.removeAllViews();
                activity.submenuAtivado = false;
            }
        });

    }
}
