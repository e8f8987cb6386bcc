/*
 * Binds a list of timed attraction sessions into RecyclerView rows showing the name, start and end
 * time, plus a pair of alarm toggle icons. Clicks go to the PopupHorarioAtracoes held in popup.
 * Marking adds the session to the itinerary when it is absent and sets an alarm; unmarking only
 * removes the alarm. The popup also reports which sessions are already marked and supplies its
 * dentro flag. The PrincipalActivity supplies the user's location and the park status used in the
 * analytics log.
 */
package br.com.meldarel.android.betocarrerroworld.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import br.com.meldarel.android.betocarrerroworld.AnalyticService;
import br.com.meldarel.android.betocarrerroworld.R;
import br.com.meldarel.android.betocarrerroworld.model.Horario;
import br.com.meldarel.android.betocarrerroworld.ui.PrincipalActivity;
import br.com.meldarel.android.betocarrerroworld.ui.popup.PopupHorarioAtracoes;

import java.util.Calendar;
import java.util.List;

public class HorarioAtracoesAdapter extends RecyclerView.Adapter<HorarioAtracoesAdapter.ViewHolder> {

    private List<Horario> horarios;
    PopupHorarioAtracoes popup;
    PrincipalActivity activity;

    public HorarioAtracoesAdapter(PrincipalActivity activity, List<Horario> horarios, PopupHorarioAtracoes popup){
        this.horarios = horarios;
        this.activity = activity;
        this.popup = popup;
    }

    @Override
    public HorarioAtracoesAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_horariodeatracao, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final HorarioAtracoesAdapter.ViewHolder viewHolder, int position) {
        final Horario horario = horarios.get(position);
        // Holders are not recycled, so the icon visibility set below never carries over from
        // another session's row.
        viewHolder.setIsRecyclable(false);
        viewHolder.nomeAtracao.setText(horario.getNome());
        // Expects times of at least five characters in HH:MM form, e.g. '14:30:00' shows as
        // '14:30'.
        viewHolder.horarioInicio.setText(horario.getHoraini().substring(0, 5));
        viewHolder.horarioFim.setText(horario.getHorafim().substring(0, 5));
        viewHolder.marcarAlarme.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticService.sendLog(activity.usuarioEstaDentroDoParque() ? "true" : "false", "marca_horario_atracao", horario.getNome());

                // Checking first keeps the same session from being added to the itinerary twice on
                // repeated taps.
                if (!popup.jaTemNoRoteiro(horario)) {
                    popup.adicionaARoteiro(horario);
                }
                viewHolder.marcarAlarme.setVisibility(ImageView.GONE);
                viewHolder.desmarcarAlarme.setVisibility(ImageView.VISIBLE);
                popup.marcaAlarme(horario);
            }
        });
        viewHolder.desmarcarAlarme.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticService.sendLog(activity.usuarioEstaDentroDoParque() ? "true" : "false", "desmarca_horario_atracao", horario.getNome());
                viewHolder.marcarAlarme.setVisibility(ImageView.VISIBLE);
                viewHolder.desmarcarAlarme.setVisibility(ImageView.GONE);
                popup.apagaAlarme(horario);
            }
        });
        // Rows for sessions the popup already reports as marked start with the active-alarm icon.
        if (popup.botaoJaFoiMarcado(horario.getId())) {
            viewHolder.marcarAlarme.setVisibility(ImageView.GONE);
            viewHolder.desmarcarAlarme.setVisibility(ImageView.VISIBLE);
        }

        Calendar currentDate = Calendar.getInstance();
        Calendar alarmDate = Calendar.getInstance();

        // Builds today's start time from the HH:MM prefix and moves it 30 minutes earlier, so
        // '14:30' gives 14:00 today. Non-digit characters in those positions make parseInt throw
        // NumberFormatException.
        alarmDate.set(Calendar.HOUR_OF_DAY, Integer.parseInt(horario.getHoraini().substring(0, 2)));
        alarmDate.set(Calendar.MINUTE, Integer.parseInt(horario.getHoraini().substring(3, 5)));

        alarmDate.add(Calendar.MINUTE, -30);

        // This runs after the marked check and overrides it. Both icons are hidden when there is
        // no known location, when the time is past that cutoff, or when the popup's dentro flag is
        // false. At 14:05 a 14:30 session already hides them.
        if (activity.localizacaoAtualDoUsuario == null ||
                currentDate.after(alarmDate) ||
                !popup.dentro) {
            viewHolder.marcarAlarme.setVisibility(ImageView.GONE);
            viewHolder.desmarcarAlarme.setVisibility(ImageView.GONE);
        }

    }

    @Override
    public int getItemCount() {
        return horarios.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView nomeAtracao;
        TextView horarioInicio;
        TextView horarioFim;
        ImageView marcarAlarme;
        ImageView desmarcarAlarme;

        public ViewHolder (View view) {
            super(view);
            nomeAtracao = view.findViewById(R.id.txt_atracao);
            horarioInicio = view.findViewById(R.id.txt_inicio);
            horarioFim = view.findViewById(R.id.txt_termino);
            marcarAlarme = view.findViewById(R.id.botaoAlarme);
            desmarcarAlarme = view.findViewById(R.id.botaoAlarmeAtivado);
        }
    }
}
