/*
 * Shows the important-tips text as a justified block inside the popup's content container, using
 * the larger view class on tablets and the smaller one elsewhere.
 */
package br.com.meldarel.android.betocarrerroworld.ui.popup;

import android.widget.LinearLayout;

import br.com.meldarel.android.betocarrerroworld.R;
import br.com.meldarel.android.betocarrerroworld.ui.JustifiedSmallTextView;
import br.com.meldarel.android.betocarrerroworld.ui.JustifiedTextView;
import br.com.meldarel.android.betocarrerroworld.ui.PrincipalActivity;

public class PopupDicasImportantes extends Popup {

    public PopupDicasImportantes(PrincipalActivity activity) {
        super(activity, R.layout.popup_dicasimportantes, true);

        // The boolean resource chooses the view class; margins are 30 on every side in both
        // branches.
        if (activity.getResources().getBoolean(R.bool.eh_tablet)) {
            LinearLayout llcontainer = popup.findViewById(R.id.linearLayout_content);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.setMargins(30, 30, 30, 30);
            JustifiedTextView text = new JustifiedTextView(activity,activity.getString(R.string.dicas_importantes));
            text.setLayoutParams(params);
            llcontainer.addView(text);
        } else {
            LinearLayout llcontainer = popup.findViewById(R.id.linearLayout_content);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.setMargins(30, 30, 30, 30);
            JustifiedSmallTextView text = new JustifiedSmallTextView(activity, activity.getString(R.string.dicas_importantes));
            text.setLayoutParams(params);
            llcontainer.addView(text);
        }
    }
}
