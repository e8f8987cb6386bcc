/*
 * Lists nearby attractions, each row showing the name and, when a distance is set, an approximate
 * distance in metres. getView recycles rows through a ViewHolder tag. Before appending the queue
 * text it asks the hosting PrincipalActivity, kept in the activity field, whether the user is
 * inside the park, and asks NetworkHelper whether the device is connected.
 */
package br.com.meldarel.android.betocarrerroworld.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import br.com.meldarel.android.betocarrerroworld.R;
import br.com.meldarel.android.betocarrerroworld.model.Atracao;
import br.com.meldarel.android.betocarrerroworld.ui.PrincipalActivity;
import br.com.meldarel.android.betocarrerroworld.util.NetworkHelper;

import java.util.ArrayList;
import java.util.List;

public class AtracoesProximasAdapter extends ArrayAdapter<Atracao> {

    PrincipalActivity activity;

    private ArrayList<Atracao> objects;

    public AtracoesProximasAdapter(PrincipalActivity context, int textViewResourceId,
                                   List<Atracao> objects) {
        super(context, textViewResourceId, objects);
        this.activity = context;
        // The cast requires an ArrayList; another List type throws ClassCastException.
        this.setObjects((ArrayList<Atracao>) objects);
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        final ViewHolder vHolder;

        LayoutInflater vi = (LayoutInflater) getContext().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);

        if (v == null) {
            v = vi.inflate(R.layout.item_atracoesproximas, null);
            vHolder = new ViewHolder();
            vHolder.value = v.findViewById(R.id.item_value);
            vHolder.detail = v.findViewById(R.id.item_detail);

            v.setTag(vHolder);
        } else {
            vHolder = (ViewHolder) v.getTag();
        }

        final Atracao item = getItem(position);

        vHolder.value.setText(item.getNome());

        // Se o usuario estiver dentro do parque exibe tambem o tempo de fila
        // da atracao
        if (item.getDistancia() >= 0) {
            // Only a distance of zero or more is shown; the int cast truncates, so 123.9 shows as
            // 'Aprox. 123 metros'.
            vHolder.detail.setText("Aprox. " + (int) item.getDistancia()
                    + " metros");
            vHolder.detail.setVisibility(View.VISIBLE);
            if (item.getFila() != null && activity.usuarioEstaDentroDoParque()
                    && NetworkHelper.isConnected(activity)) {
                // Appends to the text set just above rather than to leftover text, so a recycled
                // row never accumulates queue values; the result reads 'Aprox. 123 metros - '
                // followed by the queue text.
                vHolder.detail.setText(vHolder.detail.getText() + " - " + item.getFila());

            }
        } else {
            // Clearing and hiding the detail keeps a recycled row from showing the previous item's
            // distance.
            vHolder.detail.setText(null);
            vHolder.detail.setVisibility(View.GONE);
        }

        return v;
    }

    static class ViewHolder {
        TextView value;
        TextView detail;
    }

    public ArrayList<Atracao> getObjects() {
        return objects;
    }

    public void setObjects(ArrayList<Atracao> objects) {
        this.objects = objects;
    }
}
