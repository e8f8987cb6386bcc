/*
 * Shows the user's itinerary as a popup list built from the AtracaoRoteiro records in the script
 * Realm, which stays open in arquivoRoteiro for the popup's lifetime. The constructor runs povoa
 * once. Each row shows the name, queue times, a visited toggle and a delete button; tapping the
 * row asks the activity to position the attraction's pin. Toggles and deletes write through the
 * same Realm and change only that row's views rather than rebuilding the list.
 */
package br.com.meldarel.android.betocarrerroworld.ui.popup;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.com.meldarel.android.betocarrerroworld.AnalyticService;
import br.com.meldarel.android.betocarrerroworld.BCApplication;
import br.com.meldarel.android.betocarrerroworld.R;
import br.com.meldarel.android.betocarrerroworld.model.Atracao;
import br.com.meldarel.android.betocarrerroworld.model.AtracaoRoteiro;
import br.com.meldarel.android.betocarrerroworld.ui.PrincipalActivity;

import io.realm.Realm;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.List;

public class PopupMeuRoteiro extends Popup {
    PrincipalActivity activity;

    List<AtracaoRoteiro> atracoes = new ArrayList<>();
    LinearLayout listaRoteiro;

    /**
     * Every managed AtracaoRoteiro bound to a row comes from this instance, so marcaItem and
     * removeItem write through it.
     */
    Realm arquivoRoteiro;

    public PopupMeuRoteiro(PrincipalActivity activity) {
        super(activity, R.layout.popup_meuroteiro, true);
        this.activity = activity;
        arquivoRoteiro = Realm.getInstance(BCApplication.getScriptRealmConfig());
        listaRoteiro = popup.findViewById(R.id.list_atracoes);

        povoa();
    }

    public void removeItem(AtracaoRoteiro atracao) {
        // Re-queried by id in this Realm so the delete runs on a current managed object.
        final AtracaoRoteiro atracaoNoRoteiro = arquivoRoteiro.where(AtracaoRoteiro.class).equalTo("id", atracao.getId()).findFirst();
        arquivoRoteiro.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                atracaoNoRoteiro.deleteFromRealm();
            }
        });
    }

    public void marcaItem(final AtracaoRoteiro atracao, final boolean jaFui) {
        // atracao is a managed object from povoa's results, so its setter has to run inside a
        // transaction on this same Realm.
        arquivoRoteiro.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                atracao.setJaFui(jaFui);
            }
        });
    }

    /**
     * Clears only the list field; views already added to listaRoteiro are not removed here, so
     * calling this alone can show items twice.
     */
    public void povoaDeNovo() {
        atracoes.clear();
        povoa();
    }

    public void povoa() {

        // The empty-state text is shown here and after the last delete; nothing in this class
        // hides it again.
        if (arquivoRoteiro.where(AtracaoRoteiro.class).findFirst() == null) {
            TextView texto_sem_roteiro = popup.findViewById(R.id.texto_sem_roteiro);
            texto_sem_roteiro.setVisibility(View.VISIBLE);
        }

        // No sort is applied; rows are added in the query's result order.
        RealmResults<AtracaoRoteiro> resultados = arquivoRoteiro.where(AtracaoRoteiro.class).findAll();

        for (final AtracaoRoteiro atracao : resultados) {
            final View item_roteiro = activity.getLayoutInflater().inflate(R.layout.item_roteiro, null);

            TextView textView_atracao = item_roteiro.findViewById(R.id.txt_atracao);
            TextView txt_fila = item_roteiro.findViewById(R.id.txt_fila);
            TextView txt_fp = item_roteiro.findViewById(R.id.txt_fp);
            TextView txt_fastpass = item_roteiro.findViewById(R.id.txt_fastpass);

            ImageView imageView_checado = item_roteiro.findViewById(R.id.imageView_checado);
            ImageView imageView_nao_checado = item_roteiro.findViewById(R.id.imageView_nao_checado);
            ImageView imageView_excluir = item_roteiro.findViewById(R.id.imageView_excluir);

            View divider = item_roteiro.findViewById(R.id.divider);
            LinearLayout lista_filas = item_roteiro.findViewById(R.id.filas);

            textView_atracao.setText(atracao.getNome());

            // A null fila hides the whole queue block. The literal "VERIFIQUE HORÁRIO" moves that
            // text into item_name and hides the queue and fast-pass views. Otherwise the queue is
            // shown, and the fast-pass part only when filaFast is set.
            if (atracao.getFila() != null) {
                if (atracao.getFila().contentEquals("VERIFIQUE HORÁRIO")) {
                    TextView item_name = item_roteiro.findViewById(R.id.item_name);
                    item_name.setText(atracao.getFila());
                    txt_fila.setVisibility(View.GONE);
                    divider.setVisibility(View.GONE);
                    txt_fp.setVisibility(View.GONE);
                    txt_fastpass.setVisibility(View.GONE);
                } else {
                    txt_fila.setText(atracao.getFila());
                    if (atracao.getFilaFast() != null) {
                        txt_fastpass.setText(atracao.getFilaFast());
                    } else {
                        divider.setVisibility(View.GONE);
                        txt_fp.setVisibility(View.GONE);
                        txt_fastpass.setVisibility(View.GONE);
                    }
                }
            } else {
                lista_filas.setVisibility(View.GONE);
            }

            // The icons reflect the stored jaFui flag so the visited state survives reopening the
            // popup.
            if (atracao.getJaFui()) {
                imageView_checado.setVisibility(View.VISIBLE);
                imageView_nao_checado.setVisibility(View.GONE);
            } else {
                imageView_checado.setVisibility(View.GONE);
                imageView_nao_checado.setVisibility(View.VISIBLE);
            }

            // Each toggle stores the new flag first, then swaps the two icons in place.
            imageView_nao_checado.setOnClickListener(v -> {
                AnalyticService.sendLog(activity.usuarioEstaDentroDoParque() ? "true" : "false", "Clicar no checkbox - lista meu roteiro", "Marcar + " + atracao.getNome());
                marcaItem(atracao, true);
                imageView_nao_checado.setVisibility(View.GONE);
                imageView_checado.setVisibility(View.VISIBLE);
            });

            imageView_checado.setOnClickListener(v -> {
                AnalyticService.sendLog(activity.usuarioEstaDentroDoParque() ? "true" : "false", "Clicar no checkbox - lista meu roteiro", "Desmarcar + " + atracao.getNome());
                marcaItem(atracao, false);
                imageView_checado.setVisibility(View.GONE);
                imageView_nao_checado.setVisibility(View.VISIBLE);
            });

            imageView_excluir.setOnClickListener(v -> {
                AnalyticService.sendLog(activity.usuarioEstaDentroDoParque() ? "true" : "false", "Clicar no remover - lista meu roteiro", "Remover + " + atracao.getNome());
                removeItem(atracao);
                // Only this row's view is removed; the other rows are left as they are.
                listaRoteiro.removeView(item_roteiro);

                // Checked after the delete so that removing the last entry shows the empty-state
                // text.
                if (arquivoRoteiro.where(AtracaoRoteiro.class).findFirst() == null) {
                    TextView texto_sem_roteiro = popup.findViewById(R.id.texto_sem_roteiro);
                    texto_sem_roteiro.setVisibility(View.VISIBLE);
                }
            });

            item_roteiro.setOnClickListener(view -> abrePin(atracao));

            listaRoteiro.addView(item_roteiro);
        }

    }

    public void abrePin(AtracaoRoteiro atracao) {
        activity.limpaEspacoParaPopup();

        Realm realm = Realm.getDefaultInstance();
        // Catalog ids are strings, so the int id is converted. The Realm is closed right after,
        // and the result is only compared with null.
        Atracao atracaoDoCatalogo = realm.where(Atracao.class).equalTo("id", String.valueOf(atracao.getId())).findFirst();
        realm.close();
        if (atracaoDoCatalogo != null) {
            // Each attraction in activity.atracoes with a matching id gets its pin positioned.
            // Entries with no catalog match, such as ones keyed by a Horario id, open nothing.
            for (Atracao atracaoAtiva : activity.atracoes) {
                if (atracaoAtiva.getId().contentEquals(String.valueOf(atracao.getId()))) {
                    activity.posicionaPinAtracao(atracaoAtiva);
                }
            }
        }

    }
}
