/*
 * Lists queue times for attractions, but only when the user's location is known and inside the
 * park; otherwise it clears the popup area, reports a GPS error and stops before building
 * anything. The constructor rebuilds the activity's shared atracoesOrdenadas from every entry
 * whose tipo is not "0", sorts it by name and clones it into atracoesOrdenadasEFiltradas. It then
 * keeps the entries that have a queue value and hands them to povoaLista, which inflates one
 * clickable row per entry into list_acheatracao.
 */
package br.com.meldarel.android.betocarrerroworld.ui.popup;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.com.meldarel.android.betocarrerroworld.AnalyticService;
import br.com.meldarel.android.betocarrerroworld.R;
import br.com.meldarel.android.betocarrerroworld.model.Atracao;
import br.com.meldarel.android.betocarrerroworld.ui.PrincipalActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class PopupTempoDeFila extends Popup{

    LinearLayout listAcheAtracao;

    public PopupTempoDeFila(final PrincipalActivity activity){
        super(activity, R.layout.popup_tempodefila, true);

        activity.recebeLocalizacaoAtualDoUsuario();

        // The early return leaves listAcheAtracao null, so povoaLista must not be called on a
        // popup built outside the park.
        if (activity.localizacaoAtualDoUsuario == null || !activity.usuarioEstaDentroDoParque()) {
            activity.limpaEspacoParaPopup();
            activity.erroGPS();
            return;
        }

        activity.atracoesOrdenadas.clear();

        for (Atracao atracao: activity.atracoes){
            if (atracao.getTipo().equals("0")){
                continue;
            }

            activity.atracoesOrdenadas.add(atracao);
        }

        Collections.sort(activity.atracoesOrdenadas, new Comparator<Atracao>() {
            @Override
            public int compare(Atracao o1, Atracao o2) {
                // Case-sensitive compareTo, so uppercase initials sort before lowercase: "Zorro"
                // comes before "abelha".
                return o1.getNome().compareTo(o2.getNome());
            }
        });

        activity.atracoesOrdenadasEFiltradas        = (ArrayList<Atracao>) activity.atracoesOrdenadas.clone();

        List<Atracao> atracoesDoParque = new ArrayList<>();

        listAcheAtracao                             = popup.findViewById(R.id.list_acheatracao);

        // Entries with a null fila are dropped here, so the constructor never passes povoaLista a
        // row without a queue time.
        for (Atracao atracao : activity.atracoesOrdenadasEFiltradas){
            if (atracao.getFila() != null) {
                atracoesDoParque.add(atracao);
            }

        }

        povoaLista(activity, atracoesDoParque);

    }

    public void povoaLista(final PrincipalActivity activity, List<Atracao> atracoes){

        // Clears earlier rows so that calling povoaLista again replaces the list rather than
        // appending to it.
        listAcheAtracao.removeAllViews();

        for (final Atracao atracao : atracoes){

            // Inflated with a null parent, so the row root's layout params are not resolved
            // against the container.
            View rowView = activity.getLayoutInflater().inflate(R.layout.item_acheatracoes, null);

            TextView titleField = rowView.findViewById(R.id.item_value);
            TextView detailField = rowView.findViewById(R.id.item_detail);
            LinearLayout linearLayoutTemposDeFila = rowView.findViewById(R.id.linearLayout_temposDeFila);
            View divider = rowView.findViewById(R.id.divider);
            TextView fastPass = rowView.findViewById(R.id.fast_pass);
            TextView fastPassValue = rowView.findViewById(R.id.fast_pass_value);
            TextView textViewItemName = rowView.findViewById(R.id.item_name);

            titleField.setText(atracao.getNome());

            if (atracao.getFila() != null) {
                // "VERIFIQUE HORÁRIO" is shown as a label instead of a time, and the detail and
                // fast-pass header are hidden.
                if (atracao.getFila().contentEquals("VERIFIQUE HORÁRIO")){
                    linearLayoutTemposDeFila.setVisibility(View.VISIBLE);
                    textViewItemName.setText(atracao.getFila());
                    detailField.setVisibility(View.GONE);
                    divider.setVisibility(View.GONE);
                    fastPass.setVisibility(View.GONE);
                } else {

                    detailField.setText(atracao.getFila());
                    linearLayoutTemposDeFila.setVisibility(View.VISIBLE);
                    if (atracao.getFilaFast() != null) {
                        fastPassValue.setText(atracao.getFilaFast());
                    } else {
                        divider.setVisibility(View.GONE);
                        fastPass.setVisibility(View.GONE);
                        fastPassValue.setVisibility(View.GONE);
                    }
                }

            }
            else {
                // Reached only for entries with no queue: the text is cleared and the whole queue
                // block is hidden.
                detailField.setText(null);
                linearLayoutTemposDeFila.setVisibility(View.GONE);
            }

            rowView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Logs whether the user is in the park at tap time, then pins the attraction
                    // and closes the popup area.
                    AnalyticService.sendLog(
                            activity.usuarioEstaDentroDoParque() ? "true" : "false",
                            "Clicar no item da lista - Tempo de Fila",
                            atracao.getNome());

                    activity.posicionaPinAtracao(atracao);
                    activity.limpaEspacoParaPopup();

                }
            });

            listAcheAtracao.addView(rowView);
        }
    }
}
