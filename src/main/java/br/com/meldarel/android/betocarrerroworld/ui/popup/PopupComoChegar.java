/*
 * Shows the how-to-get-there text as justified text and a button that opens a route menu. The text
 * view class depends on whether the device is a tablet. The button logs an analytics event and
 * shows the context menu the activity registers for it, so the menu's items come from the
 * activity.
 */
package br.com.meldarel.android.betocarrerroworld.ui.popup;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import br.com.meldarel.android.betocarrerroworld.AnalyticService;
import br.com.meldarel.android.betocarrerroworld.R;
import br.com.meldarel.android.betocarrerroworld.ui.JustifiedSmallTextView;
import br.com.meldarel.android.betocarrerroworld.ui.JustifiedTextView;
import br.com.meldarel.android.betocarrerroworld.ui.PrincipalActivity;

public class PopupComoChegar extends Popup {
    Button tracarRota;

    public PopupComoChegar(final PrincipalActivity activity) {
        super(activity, R.layout.popup_comochegar, true);

        tracarRota = popup.findViewById(R.id.tracar_rota);

        // Tablets get JustifiedTextView and other devices JustifiedSmallTextView; both branches
        // use the same 45 by 30 margins.
        if (activity.getResources().getBoolean(R.bool.eh_tablet)) {
            LinearLayout llcontainer = popup.findViewById(R.id.linearLayout_content);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.setMargins(45, 30, 45, 30);
            JustifiedTextView text = new JustifiedTextView(activity,activity.getString(R.string.como_chegar));
            text.setLayoutParams(params);
            llcontainer.addView(text);
        } else {
            LinearLayout llcontainer = popup.findViewById(R.id.linearLayout_content);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.setMargins(45, 30, 45, 30);
            JustifiedSmallTextView text = new JustifiedSmallTextView(activity, activity.getString(R.string.como_chegar));
            text.setLayoutParams(params);
            llcontainer.addView(text);
        }

        tracarRota.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticService.sendLog(activity.usuarioEstaDentroDoParque() ? "true" : "false", "Clicar no botão - Como Chegar","Traçar a Minha Rota até o Parque");
                openMaps();
            }
        });

        // Registering with the activity routes the menu's creation and item selection through the
        // activity's context menu callbacks.
        activity.registerForContextMenu(tracarRota);
    }

    protected void openMaps() {
        // Opening the menu on the button itself makes the activity's registered menu appear for
        // this view.
        tracarRota.showContextMenu();
    }
}
