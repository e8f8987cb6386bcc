/*
 * Binds the user's itinerary entries into RecyclerView rows with the name, queue and fast-pass
 * times, a visited toggle and a delete icon. Each click logs an analytics event with the user's
 * in-park status from PrincipalActivity. It then hands the change to the PopupMeuRoteiro in popup:
 * marcaItem records the visited flag and removeItem the deletion. The adapter flips the toggle
 * icons itself and does not notify RecyclerView of removals.
 */
package br.com.meldarel.android.betocarrerroworld.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import br.com.meldarel.android.betocarrerroworld.AnalyticService;
import br.com.meldarel.android.betocarrerroworld.R;
import br.com.meldarel.android.betocarrerroworld.model.AtracaoRoteiro;
import br.com.meldarel.android.betocarrerroworld.ui.PrincipalActivity;
import br.com.meldarel.android.betocarrerroworld.ui.popup.PopupMeuRoteiro;

import java.util.List;

public class RoteiroAdapter extends RecyclerView.Adapter<RoteiroAdapter.ViewHolder> {

    private List<AtracaoRoteiro> atracoes;
    PopupMeuRoteiro popup;
    PrincipalActivity activity;

    public RoteiroAdapter(PrincipalActivity activity, List<AtracaoRoteiro> atracoes, PopupMeuRoteiro popup) {
        this.atracoes = atracoes;
        this.activity = activity;
        this.popup = popup;
    }

    @Override
    public RoteiroAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_roteiro, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final RoteiroAdapter.ViewHolder viewHolder, int position) {
        final AtracaoRoteiro atracao = atracoes.get(position);
        // Each holder is bound fresh, which matters because the queue branches below only hide
        // views and never make them visible again.
        viewHolder.setIsRecyclable(false);
        viewHolder.nome.setText(atracao.getNome());

        // With no queue value the whole filas block is hidden. With a queue but no fast-pass
        // value, only the divider and the fast-pass label and value are hidden.
        if (atracao.getFila() != null) {
            viewHolder.fila.setText(atracao.getFila());
            if (atracao.getFilaFast() != null) {
                viewHolder.filaFastValue.setText(atracao.getFilaFast());
            }
            else {
                viewHolder.divider.setVisibility(View.GONE);
                viewHolder.filaFast.setVisibility(View.GONE);
                viewHolder.filaFastValue.setVisibility(View.GONE);
            }
        }
        else{
            viewHolder.filas.setVisibility(View.GONE);
        }

        // Exactly one of the two icons is visible, reflecting getJaFui.
        if (atracao.getJaFui() == true){
            viewHolder.checado.setVisibility(ImageView.VISIBLE);
            viewHolder.naoChecado.setVisibility(ImageView.GONE);
        }else{
            viewHolder.checado.setVisibility(ImageView.GONE);
            viewHolder.naoChecado.setVisibility(ImageView.VISIBLE);
        }


        // Tapping the unchecked icon marks the entry visited through the popup and swaps the icons
        // locally, so the row updates without a rebind; the checked icon does the reverse.
        viewHolder.naoChecado.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The first log argument is the in-park status as the string 'true' or 'false',
                // the second is the event name and the third is the attraction name.
                AnalyticService.sendLog(activity.usuarioEstaDentroDoParque() ? "true" : "false", "marca_atracao_no_roteiro", atracao.getNome());
                popup.marcaItem(atracao, true);
                viewHolder.naoChecado.setVisibility(ImageView.GONE);
                viewHolder.checado.setVisibility(ImageView.VISIBLE);
            }
        });

        viewHolder.checado.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticService.sendLog(activity.usuarioEstaDentroDoParque() ? "true" : "false", "desmarca_atracao_no_roteiro", atracao.getNome());
                popup.marcaItem(atracao, false);
                viewHolder.checado.setVisibility(ImageView.GONE);
                viewHolder.naoChecado.setVisibility(ImageView.VISIBLE);
            }
        });

        // Removal is delegated entirely to popup.removeItem; this adapter does not change atracoes
        // or call any notify method here.
        viewHolder.excluir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticService.sendLog(activity.usuarioEstaDentroDoParque() ? "true" : "false", "remove_atracao_do_roteiro", atracao.getNome());
                popup.removeItem(atracao);
            }
        });
    }

    @Override
    public int getItemCount() {
        return atracoes.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView nome;
        TextView fila;
        TextView filaFast;
        TextView filaFastValue;
        ImageView checado;
        ImageView naoChecado;
        ImageView excluir;
        View divider;
        LinearLayout filas;
        public ViewHolder(View view) {
            super(view);
            nome = view.findViewById(R.id.txt_atracao);
            fila = view.findViewById(R.id.txt_fila);
            filaFast = view.findViewById(R.id.txt_fp);
            filaFastValue = view.findViewById(R.id.txt_fastpass);
            checado = view.findViewById(R.id.imageView_checado);
            naoChecado = view.findViewById(R.id.imageView_nao_checado);
            excluir = view.findViewById(R.id.imageView_excluir);
            divider = view.findViewById(R.id.divider);
            filas = view.findViewById(R.id.filas);
        }
    }
}
