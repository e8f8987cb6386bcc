/*
 * Lists service points as rows with their name and, when a distance of zero or more is set, an
 * approximate distance in metres. getView recycles rows through a ViewHolder kept in the view tag.
 * The objects field keeps the same list reference the constructor received.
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

import java.util.ArrayList;
import java.util.List;

public class ServicosAdapter extends ArrayAdapter<Atracao> {

    private ArrayList<Atracao> objects;

    static class ViewHolder {
        TextView value;
        TextView detail;
    }

    public ServicosAdapter(Context context, int textViewResourceId,
                           List<Atracao> objects) {
        super(context, textViewResourceId, objects);
        // The list must be an ArrayList, or this cast throws ClassCastException.
        this.setObjects((ArrayList<Atracao>) objects);
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        final ViewHolder vHolder;

        LayoutInflater vi = (LayoutInflater) getContext().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);

        // Views are inflated and cached only when no row is offered for reuse.
        if (v == null) {
            v = vi.inflate(R.layout.item_servicos, null);
            vHolder = new ViewHolder();
            vHolder.value = v.findViewById(R.id.item_value);
            vHolder.detail = v.findViewById(R.id.item_detail);
            v.setTag(vHolder);
        } else {
            vHolder = (ViewHolder) v.getTag();
        }

        Atracao item = getItem(position);

        vHolder.value.setText(item.getNome());

        if (item.getDistancia() >= 0) {
            // The cast truncates the distance, so 57.8 shows as 'Aprox. 57 metros'.
            vHolder.detail.setText("Aprox. " + (int) item.getDistancia()
                    + " metros");
            vHolder.detail.setVisibility(View.VISIBLE);
        } else {
            // Clearing and hiding the detail stops a recycled row from showing the previous item's
            // distance.
            vHolder.detail.setText(null);
            vHolder.detail.setVisibility(View.GONE);
        }

        return v;
    }

    public ArrayList<Atracao> getObjects() {
        return objects;
    }

    public void setObjects(ArrayList<Atracao> objects) {
        this.objects = objects;
    }
}
