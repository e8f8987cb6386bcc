/*
 * Map marker card for one Atracao, built from a caller-supplied layout inflated into this frame.
 * It shows the name and wires "saiba mais" to open a details popup through the PrincipalActivity.
 * Only when the type is "1" does it also wire itinerary add/remove buttons and fill queue times.
 * All state changes go through the activity's methods and its popupAtual field.
 */
package br.com.meldarel.android.betocarrerroworld.ui;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.TextView;

import br.com.meldarel.android.betocarrerroworld.AnalyticService;
import br.com.meldarel.android.betocarrerroworld.R;
import br.com.meldarel.android.betocarrerroworld.model.Atracao;
import br.com.meldarel.android.betocarrerroworld.ui.popup.PopupSobreAAtracao;
import br.com.meldarel.android.betocarrerroworld.ui.popup.PopupSobreOServico;
import br.com.meldarel.android.betocarrerroworld.util.NetworkHelper;

public class MarcadorAtracaoView extends FrameLayout {

    PrincipalActivity activity;
    Atracao atracao;

    /**
     * The layout must contain every id looked up in init, since findViewById returns null for
     * missing ones and the casts and calls would then throw.
     */
    public MarcadorAtracaoView(Context context, int layout, Atracao atracao, PrincipalActivity activity) {
        super(context);

        this.atracao = atracao;
        this.activity = activity;
        init(context, layout);
    }

    private void init(Context context, int layout) {
        // Attaching the inflated views to this frame lets the findViewById calls below search
        // them.
        inflate(context, layout, this);

        ((TextView)findViewById(R.id.onde_atracao_txt)).setText(atracao.getNome());

        // Both branches log the same event, hide the pins and clear room before storing the new
        // popup in activity.popupAtual. Type "1" gets PopupSobreAAtracao, which also receives this
        // marker; every other type gets PopupSobreOServico.
        findViewById(R.id.textView_saibaMais).setOnClickListener(v -> {
            if (atracao.getTipo().equals("1")) {
                AnalyticService.sendLog(activity.usuarioEstaDentroDoParque() ? "true" : "false", "Clicar no marcador do mapa", "Saiba mais + " + atracao.getNome());

                activity.escondePins();
                activity.limpaEspacoParaPopup();
                activity.popupAtual = new PopupSobreAAtracao(activity, atracao, MarcadorAtracaoView.this );
            } else {
                AnalyticService.sendLog(activity.usuarioEstaDentroDoParque() ? "true" : "false", "Clicar no marcador do mapa", "Saiba mais + " + atracao.getNome());

                activity.escondePins();
                activity.limpaEspacoParaPopup();
                activity.popupAtual = new PopupSobreOServico(activity, atracao);
            }
        });

        // For other types the itinerary buttons and queue block keep whatever visibility the
        // layout gives them, and have no listeners.
        if (atracao.getTipo().contentEquals("1")) {
            // Adding swaps the two buttons so only "remove" is visible; this click is logged, the
            // removal below is not.
            findViewById(R.id.textView_adicionarAMeuRoteiro).setOnClickListener(v -> {
                AnalyticService.sendLog(activity.usuarioEstaDentroDoParque() ? "true" : "false", "Clicar no marcador do mapa", "Adicionar ao meu roteiro + " + atracao.getNome());

                activity.adicionaARoteiro(atracao);
                findViewById(R.id.textView_adicionarAMeuRoteiro).setVisibility(GONE);
                findViewById(R.id.textView_removerDeMeuRoteiro).setVisibility(VISIBLE);
            });

            findViewById(R.id.textView_removerDeMeuRoteiro).setOnClickListener(v -> {
                activity.removeDeRoteiro(atracao);

                findViewById(R.id.textView_adicionarAMeuRoteiro).setVisibility(VISIBLE);
                findViewById(R.id.textView_removerDeMeuRoteiro).setVisibility(GONE);
            });

            // Sets the starting button state from the current itinerary; otherwise the layout's
            // default visibility stands.
            if (activity.jaTemNoRoteiro(atracao)) {
                findViewById(R.id.textView_adicionarAMeuRoteiro).setVisibility(GONE);
                findViewById(R.id.textView_removerDeMeuRoteiro).setVisibility(VISIBLE);
            }

            // The queue is shown only when a value exists, the user is inside the park and a
            // network connection is present; if any of these fails, the whole fila group is
            // hidden.
            if ((atracao.getFila() != null) && activity.usuarioEstaDentroDoParque() && NetworkHelper.isConnected(activity)) {
                // This exact text goes into item_name instead of the queue field, and both
                // fast-pass views are hidden.
                if (atracao.getFila().contentEquals("VERIFIQUE HORÁRIO")) {
                    ((TextView) findViewById(R.id.item_name)).setText(atracao.getFila());
                    findViewById(R.id.fastpass).setVisibility(GONE);
                    findViewById(R.id.onde_atracao_fila_fastpass).setVisibility(GONE);
                } else {
                    ((TextView) findViewById(R.id.onde_atracao_fila)).setText(atracao.getFila());

                    // A missing fast-pass value hides both its label and its value, leaving only
                    // the normal queue.
                    if (atracao.getFilaFast() == null) {
                        findViewById(R.id.fastpass).setVisibility(GONE);
                        findViewById(R.id.onde_atracao_fila_fastpass).setVisibility(GONE);
                    } else {
                        ((TextView) findViewById(R.id.onde_atracao_fila_fastpass)).setText(atracao.getFilaFast());
                    }
                }
            } else
                findViewById(R.id.fila).setVisibility(GONE);

        }
    }



}
