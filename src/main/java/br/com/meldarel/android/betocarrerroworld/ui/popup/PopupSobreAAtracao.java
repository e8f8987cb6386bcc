/*
 * Shows one attraction's name, queue time, photo and description, and lets the user add it to or
 * remove it from a personal itinerary. The itinerary lives in a separate Realm opened from
 * BCApplication.getScriptRealmConfig(). jaTemNoRoteiro, adicionaARoteiro and removeDeRoteiro each
 * open, use and close their own instance. The add and remove buttons swap visibility both in this
 * popup and in the passed marker view, which keeps the map marker's label in step with the
 * itinerary.
 */
package br.com.meldarel.android.betocarrerroworld.ui.popup;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.meldarel.android.betocarrerroworld.AnalyticService;
import br.com.meldarel.android.betocarrerroworld.BCApplication;
import br.com.meldarel.android.betocarrerroworld.R;
import br.com.meldarel.android.betocarrerroworld.model.Atracao;
import br.com.meldarel.android.betocarrerroworld.model.AtracaoRoteiro;
import br.com.meldarel.android.betocarrerroworld.ui.MarcadorAtracaoView;
import br.com.meldarel.android.betocarrerroworld.ui.PrincipalActivity;

import com.android.volley.toolbox.NetworkImageView;

import io.realm.Realm;

public class PopupSobreAAtracao extends Popup {

    public PopupSobreAAtracao(final PrincipalActivity activity, final Atracao atracao, final MarcadorAtracaoView marcador){
        super(activity, R.layout.popup_sobreatracao, true);

        final TextView titulo               = popup.findViewById(R.id.titulo_sobreatracao);
        final TextView fila                 = popup.findViewById(R.id.fila_sobreatracao);
        final NetworkImageView imagem       = popup.findViewById(R.id.imagem_sobreatracao);
        final TextView sobre                = popup.findViewById(R.id.conteudo_sobreatracao);
        final ImageView adicionarARoteiro   = popup.findViewById(R.id.imageView_adicionar_a_roteiro);
        final ImageView removerDeRoteiro    = popup.findViewById(R.id.imageView_remover_de_roteiro);

        titulo.setText(atracao.getNome());
        fila.setText(atracao.getFila());

        // A null or empty photo URL hides the image view instead of leaving an empty frame;
        // otherwise NetworkImageView loads the photo through the app's shared ImageLoader.
        if (atracao.getUrl_foto() == null || atracao.getUrl_foto().isEmpty()){
            imagem.setVisibility(View.GONE);
        }
        else {
            imagem.setImageUrl(atracao.getUrl_foto(), BCApplication.getInstance().getImageLoader());
            imagem.setVisibility(View.VISIBLE);
        }

        sobre.setText(atracao.getSobre());

        adicionarARoteiro.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The record is written before the buttons swap, so a parse or Realm failure
                // leaves the add button showing.
                adicionaARoteiro(atracao);

                AnalyticService.sendLog(
                        activity.usuarioEstaDentroDoParque() ? "true" : "false",
                        "Clicar na opção - Sobre atração",
                        "Adicionar ao meu roteiro + " + atracao.getNome());

                adicionarARoteiro.setVisibility(View.GONE);
                removerDeRoteiro.setVisibility(View.VISIBLE);
                // The marker's own add and remove labels mirror the popup's buttons.
                marcador.findViewById(R.id.textView_adicionarAMeuRoteiro).setVisibility(View.GONE);
                marcador.findViewById(R.id.textView_removerDeMeuRoteiro).setVisibility(View.VISIBLE);
            }
        });

        removerDeRoteiro.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removeDeRoteiro(atracao);

                removerDeRoteiro.setVisibility(View.GONE);
                adicionarARoteiro.setVisibility(View.VISIBLE);
                marcador.findViewById(R.id.textView_adicionarAMeuRoteiro).setVisibility(View.VISIBLE);
                marcador.findViewById(R.id.textView_removerDeMeuRoteiro).setVisibility(View.GONE);
            }
        });

        // Sets the starting state from the stored itinerary; when the attraction is absent, the
        // buttons keep the visibility given by the layout.
        if (jaTemNoRoteiro(atracao)){
            adicionarARoteiro.setVisibility(View.GONE);
            removerDeRoteiro.setVisibility(View.VISIBLE);
        }

        // There are three queue cases. A null queue hides the whole queue block. The literal
        // "VERIFIQUE HORÁRIO" is shown as a label in item_name, and the queue-value and fast-pass
        // fields are hidden. Any other value shows the queue time, plus the fast-pass time when
        // one is present.
        if (atracao.getFila() == null) {
            popup.findViewById(R.id.filas).setVisibility(View.GONE);
        } else if (atracao.getFila().contentEquals("VERIFIQUE HORÁRIO")) {
            popup.findViewById(R.id.filas).setVisibility(View.VISIBLE);
            ((TextView) popup.findViewById(R.id.item_name)).setText(atracao.getFila());
            popup.findViewById(R.id.fila_sobreatracao).setVisibility(View.GONE);
            popup.findViewById(R.id.divider).setVisibility(View.GONE);
            popup.findViewById(R.id.textView_fila_fast).setVisibility(View.GONE);
            popup.findViewById(R.id.textView_fila_fast_value).setVisibility(View.GONE);

        } else {
            fila.setText(atracao.getFila());
            if (atracao.getFilaFast() != null) {
                ((TextView) popup.findViewById(R.id.textView_fila_fast_value)).setText(atracao.getFilaFast());
            } else {
                popup.findViewById(R.id.divider).setVisibility(View.GONE);
                popup.findViewById(R.id.textView_fila_fast).setVisibility(View.GONE);
                popup.findViewById(R.id.textView_fila_fast_value).setVisibility(View.GONE);
            }
        }
    }

    /**
     * Looks up the itinerary by the attraction's id parsed as an int, so a non-numeric id throws
     * NumberFormatException. After close, only the result's nullness is used, which stays valid
     * once the Realm is closed.
     */
    public boolean jaTemNoRoteiro(Atracao atracao){

        Realm realm = Realm.getInstance(BCApplication.getScriptRealmConfig());

        AtracaoRoteiro temNoRealm = realm
                .where(AtracaoRoteiro.class)
                .equalTo("id", Integer.parseInt(atracao.getId()))
                .findFirst();
        realm.close();

        return temNoRealm != null;
    }

    public void adicionaARoteiro(Atracao atracao){

        final Realm realm = Realm.getInstance(BCApplication.getScriptRealmConfig());

        // Built as an unmanaged object and then copied in; jaFui starts as false for a newly added
        // entry.
        final AtracaoRoteiro novaAtracao = new AtracaoRoteiro();
        novaAtracao.setId(Integer.parseInt(atracao.getId()));
        novaAtracao.setNome(atracao.getNome());
        novaAtracao.setFila(atracao.getFila());
        novaAtracao.setFilaFast(atracao.getFilaFast());
        novaAtracao.setJaFui(false);

        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {

                // copyToRealm stores a managed copy, and the unmanaged novaAtracao is not tracked
                // afterwards.
                realm.copyToRealm(novaAtracao);

            }
        });
        realm.close();

    }

    public void removeDeRoteiro(Atracao atracao){

        final Realm realm = Realm.getInstance(BCApplication.getScriptRealmConfig());

        // Queried outside the transaction on the same Realm instance, so the managed result can be
        // deleted inside it; only the first match is removed.
        final AtracaoRoteiro atracaoRoteiro = realm.where(AtracaoRoteiro.class)
                .equalTo("id", Integer.parseInt(atracao.getId()))
                .findFirst();

        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                atracaoRoteiro.deleteFromRealm();
            }
        });
        realm.close();


    }
}
