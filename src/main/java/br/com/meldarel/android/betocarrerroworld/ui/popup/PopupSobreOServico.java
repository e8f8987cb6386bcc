/*
 * Shows one service's name, queue text and description, reusing the attraction popup's view ids;
 * each field is set straight from the Atracao, with no photo, itinerary buttons or queue-case
 * handling.
 */
package br.com.meldarel.android.betocarrerroworld.ui.popup;

import android.widget.TextView;

import br.com.meldarel.android.betocarrerroworld.R;
import br.com.meldarel.android.betocarrerroworld.model.Atracao;
import br.com.meldarel.android.betocarrerroworld.ui.PrincipalActivity;

public class PopupSobreOServico extends Popup {

    public PopupSobreOServico(PrincipalActivity activity, final Atracao atracao){
        super(activity, R.layout.popup_sobreservico, true);

        final TextView titulo   = popup.findViewById(R.id.titulo_sobreatracao);
        final TextView fila     = popup.findViewById(R.id.fila_sobreatracao);
        final TextView sobre    = popup.findViewById(R.id.conteudo_sobreatracao);

        titulo.setText(atracao.getNome());
        fila.setText(atracao.getFila());
        sobre.setText(atracao.getSobre());
    }
}
