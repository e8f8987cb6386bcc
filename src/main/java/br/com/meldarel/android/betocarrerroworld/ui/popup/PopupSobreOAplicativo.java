/*
 * Fills the about-the-app popup with the sobre_o_aplicativo string, shown in a justified text view
 * added to linearLayout_content. The R.bool.eh_tablet resource selects JustifiedTextView on
 * tablets and JustifiedSmallTextView otherwise. Both get full width, wrapped height and 30-pixel
 * margins on every side.
 */
package br.com.meldarel.android.betocarrerroworld.ui.popup;

import android.widget.LinearLayout;

import br.com.meldarel.android.betocarrerroworld.R;
import br.com.meldarel.android.betocarrerroworld.ui.JustifiedSmallTextView;
import br.com.meldarel.android.betocarrerroworld.ui.JustifiedTextView;
import br.com.meldarel.android.betocarrerroworld.ui.PrincipalActivity;

public class PopupSobreOAplicativo extends Popup {

    public PopupSobreOAplicativo(PrincipalActivity activity){
        super(activity, R.layout.popup_sobreoaplicativo, true );

        // eh_tablet is read from resources, so different resource folders can give it different
        // values per device configuration.
        if (activity.getResources().getBoolean(R.bool.eh_tablet)) {
            LinearLayout content = popup.findViewById(R.id.linearLayout_content);

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
            );
            // setMargins takes raw pixels, so these margins are not scaled by screen density.
            params.setMargins(30,30,30,30);


            JustifiedTextView justifiedTextView = new JustifiedTextView(activity, activity.getString(R.string.sobre_o_aplicativo));
            justifiedTextView.setLayoutParams(params);

            content.addView(justifiedTextView);
        } else {
            LinearLayout content = popup.findViewById(R.id.linearLayout_content);

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
            );
            params.setMargins(30,30,30,30);

            JustifiedSmallTextView justifiedSmallTextView = new JustifiedSmallTextView(activity, activity.getString(R.string.sobre_o_aplicativo));
            justifiedSmallTextView.setLayoutParams(params);

            content.addView(justifiedSmallTextView);
        }

    }
}
