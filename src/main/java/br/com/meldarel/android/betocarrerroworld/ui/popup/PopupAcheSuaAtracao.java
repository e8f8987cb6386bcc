/*
 * Shows a searchable, alphabetical list of attractions. The constructor fills the activity's
 * shared sorted list, copies it into the shared filtered list and renders it. Each edit of the
 * search field refills the filtered list from the sorted one and renders it again. Tapping a row
 * needs a connection: it logs the tap, pins the attraction on the map and closes the popup.
 */
package br.com.meldarel.android.betocarrerroworld.ui.popup;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.com.meldarel.android.betocarrerroworld.AnalyticService;
import br.com.meldarel.android.betocarrerroworld.R;
import br.com.meldarel.android.betocarrerroworld.model.Atracao;
import br.com.meldarel.android.betocarrerroworld.ui.PrincipalActivity;
import br.com.meldarel.android.betocarrerroworld.util.DialogHelper;
import br.com.meldarel.android.betocarrerroworld.util.NetworkHelper;

import com.google.common.base.Predicate;
import com.google.common.collect.Iterables;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class PopupAcheSuaAtracao extends Popup {

    EditText buscaAtracao;
    LinearLayout listAcheAtracao;
    InputMethodManager mgr;

    public PopupAcheSuaAtracao(final PrincipalActivity activity) {
        super(activity, R.layout.popup_achesuaatracao, true);

        // The activity's list is shared with other popups and is rebuilt on every opening, so it
        // is cleared first to avoid duplicates.
        activity.atracoesOrdenadas.clear();

        for (Atracao atracao : activity.atracoes) {
            // Attractions of type "0" never appear in this list; getTipo must not return null or
            // equals throws.
            if (!atracao.getTipo().equals("0")) {
                activity.atracoesOrdenadas.add(atracao);
            }
        }

        Collections.sort(activity.atracoesOrdenadas, new Comparator<Atracao>() {
            @Override
            public int compare(Atracao o1, Atracao o2) {
                // String.compareTo is case-sensitive by character code, so "Zebra" sorts before
                // "abelha".
                return o1.getNome().compareTo(o2.getNome());
            }
        });

        // The clone is a separate list holding the same attraction objects, so clearing the
        // filtered list on each search leaves the sorted source intact.
        activity.atracoesOrdenadasEFiltradas = (ArrayList<Atracao>) activity.atracoesOrdenadas.clone();

        listAcheAtracao = popup.findViewById(R.id.list_acheatracao);
        buscaAtracao = popup.findViewById(R.id.busca_atracoes);
        mgr = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);

        buscaAtracao.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(final Editable editable) {
                // The filter always restarts from the full sorted list, so results keep
                // alphabetical order and deleting characters brings back earlier matches.
                activity.atracoesOrdenadasEFiltradas.clear();

                Predicate<Atracao> byName = new Predicate<Atracao>() {
                    @Override
                    public boolean apply(Atracao input) {
                        // Case-insensitive substring match: typing "RA" keeps any name containing
                        // "ra", and an empty field matches every attraction.
                        return input.getNome().toLowerCase().contains(editable.toString().toLowerCase());
                    }
                };

                for (Atracao atracao : Iterables.filter(activity.atracoesOrdenadas, byName)) {
                    activity.atracoesOrdenadasEFiltradas.add(atracao);
                }

                povoaLista(activity, activity.atracoesOrdenadasEFiltradas);
            }
        });

        povoaLista(activity, activity.atracoesOrdenadasEFiltradas);
    }

    /**
     * Removes all rows and inflates a fresh row per attraction, so each keystroke rebuilds the
     * whole list.
     */
    public void povoaLista(final PrincipalActivity activity, List<Atracao> atracoes) {
        listAcheAtracao.removeAllViews();

        for (final Atracao atracao : atracoes) {
            View listItem = activity.getLayoutInflater().inflate(R.layout.item_acheatracoes, null);

            TextView name = listItem.findViewById(R.id.item_value);
            TextView detail = listItem.findViewById(R.id.item_detail);
            LinearLayout queueLayout = listItem.findViewById(R.id.linearLayout_temposDeFila);
            View dividerMenu = listItem.findViewById(R.id.divider);
            TextView fastpass = listItem.findViewById(R.id.fast_pass);
            TextView textValuefastpass = listItem.findViewById(R.id.fast_pass_value);
            TextView itemName = listItem.findViewById(R.id.item_name);

            name.setText(atracao.getNome());

            // Queue times appear only when queue data exists, the user is inside the park and the
            // device is online; otherwise the queue area is hidden.
            if(atracao.getFila() != null && activity.usuarioEstaDentroDoParque() && NetworkHelper.isConnected(activity)) {
                // This exact text replaces the queue times: it goes in the name slot while the
                // detail, divider and fast pass views are hidden.
                if(atracao.getFila().contentEquals("VERIFIQUE HORÁRIO")){
                    queueLayout.setVisibility(View.VISIBLE);
                    itemName.setText(atracao.getFila());
                    detail.setVisibility(View.GONE);
                    dividerMenu.setVisibility(View.GONE);
                    fastpass.setVisibility(View.GONE);
                } else {
                    detail.setText(atracao.getFila());
                    queueLayout.setVisibility(View.VISIBLE);

                    // Without a fast pass time, its label, value and divider are all hidden,
                    // leaving only the regular queue time.
                    if(atracao.getFilaFast() != null){
                        textValuefastpass.setText(atracao.getFilaFast());
                    } else {
                        dividerMenu.setVisibility(View.GONE);
                        fastpass.setVisibility(View.GONE);
                        textValuefastpass.setVisibility(View.GONE);
                    }
                }
            } else {
                detail.setText(null);
                queueLayout.setVisibility(View.GONE);
            }

            listItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Offline taps only show an alert; the popup stays open and no pin is placed.
                if(NetworkHelper.isConnected(activity)) {
                    AnalyticService.sendLog(activity.usuarioEstaDentroDoParque() ? "true" : "false", "Clicar no item da lista - Ache sua atração", atracao.getNome());
                    activity.posicionaPinAtracao(atracao);
                    activity.limpaEspacoParaPopup();

                    try {
                        mgr.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0); //fecha o teclado
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    DialogHelper dialogHelper = new DialogHelper();
                    dialogHelper.alert(activity, "Oooooops", "Para acessar esta parte do aplicativo, é necessário conexão com a internet");
                }
            }
        });

            listAcheAtracao.addView(listItem);
        }
    }
}
