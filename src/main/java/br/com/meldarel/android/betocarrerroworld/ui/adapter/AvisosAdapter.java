/*
 * Shows each notice as a row with its message and its timestamp formatted as day/month/two-digit
 * year. The constructor receives an array. The objects field is a new ArrayList built from that
 * array, so later changes to that list do not change what the adapter shows. getView recycles rows
 * through a ViewHolder tag.
 */
package br.com.meldarel.android.betocarrerroworld.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import br.com.meldarel.android.betocarrerroworld.R;
import br.com.meldarel.android.betocarrerroworld.model.Aviso;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

public class AvisosAdapter extends ArrayAdapter<Aviso> {

    private ArrayList<Aviso> objects;

    public AvisosAdapter(Context context, int textViewResourceId,
                         Aviso[] objects) {
        super(context, textViewResourceId, objects);

        this.setObjects(new ArrayList<Aviso>(Arrays.asList(objects)));
    }

    static class ViewHolder {
        TextView value;
        TextView date;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        final ViewHolder vHolder;

        LayoutInflater vi = (LayoutInflater) getContext().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);

        if (v == null) {
            v = vi.inflate(R.layout.item_avisos, null);
            vHolder = new ViewHolder();
            vHolder.value = v.findViewById(R.id.item_value);
            vHolder.date = v.findViewById(R.id.item_date);
            v.setTag(vHolder);
        } else {
            vHolder = (ViewHolder) v.getTag();
        }

        // The long literal 1000L makes the seconds-to-milliseconds product use long arithmetic; 90
        // seconds becomes 90000 ms.
        Date date = new Date();
        // datahora vem em segundos
        date.setTime(getItem(position).getDatahora() * 1000L);

        String strFormat = "dd/MM/yy";
        // A new SimpleDateFormat is built for each row, using the default locale and time zone;
        // 'yy' keeps only the last two digits of the year.
        DateFormat formatter = new SimpleDateFormat(strFormat);
        formatter.setLenient(false);
        String horario = formatter.format(date);
        String notificacao = getItem(position).getMensagem();

        vHolder.value.setText(notificacao);
        vHolder.date.setText(horario);

        return v;
    }

    public ArrayList<Aviso> getObjects() {
        return objects;
    }

    public void setObjects(ArrayList<Aviso> objects) {
        this.objects = objects;
    }
}
