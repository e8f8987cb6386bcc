/*
 * Renders each attraction as a row with its name and, when a queue value exists, a queue panel.
 * getView reuses a recycled row through the ViewHolder stored in its tag. It then picks one of
 * three layouts from getFila and getFilaFast: a notice when the queue text equals the fixed
 * check-schedule label, a 'FILA:' caption with the wait and an optional fast-pass block, or no
 * panel when getFila is null. The objects field holds the same list reference the constructor
 * received.
 */
package br.com.meldarel.android.betocarrerroworld.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.com.meldarel.android.betocarrerroworld.R;
import br.com.meldarel.android.betocarrerroworld.model.Atracao;

import java.util.ArrayList;
import java.util.List;

public class AcheAtracaoAdapter extends ArrayAdapter<Atracao> {

	private ArrayList<Atracao> objects;

	public AcheAtracaoAdapter(Context context, int textViewResourceId,
			List<Atracao> objects) {
		super(context, textViewResourceId, objects);
		// The cast requires the caller to pass an ArrayList; any other List implementation throws
		// ClassCastException here.
		this.setObjects((ArrayList<Atracao>) objects);
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		final ViewHolder vHolder;

		LayoutInflater vi = (LayoutInflater) getContext().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);

		// A null convertView means there is no row to recycle, so one is inflated and its child
		// views are cached in a ViewHolder tag; later calls then skip findViewById.
		if (v == null) {
			v = vi.inflate(R.layout.item_acheatracoes, null);
			vHolder = new ViewHolder();
			vHolder.value = v.findViewById(R.id.item_value);
			vHolder.detail = v.findViewById(R.id.item_detail);
			vHolder.container = v.findViewById(R.id.linearLayout_temposDeFila);
            vHolder.divider = v.findViewById(R.id.divider);
            vHolder.fastPass = v.findViewById(R.id.fast_pass);
            vHolder.fastPassValue = v.findViewById(R.id.fast_pass_value);
            vHolder.yellowWord = v.findViewById(R.id.item_name);
			v.setTag(vHolder);
		} else {
			vHolder = (ViewHolder) v.getTag();
		}

		final Atracao item = getItem(position);

		vHolder.value.setText(item.getNome());

		if (item.getFila() != null) {
			// contentEquals compares exact characters, so any other casing or spacing falls to the
			// queue branch. Here the label itself goes in the yellow caption and the detail text
			// is hidden.
			if (item.getFila().contentEquals("VERIFIQUE HORÁRIO")) {
				vHolder.yellowWord.setText(item.getFila());
				vHolder.detail.setVisibility(View.GONE);
				vHolder.fastPassValue.setText(null);
				vHolder.container.setVisibility(View.VISIBLE);
			} else {
				vHolder.yellowWord.setText("FILA:");
				vHolder.detail.setVisibility(View.VISIBLE);
				vHolder.detail.setText(item.getFila());
				vHolder.container.setVisibility(View.VISIBLE);
                if (item.getFilaFast() != null) {
                    vHolder.fastPassValue.setText(item.getFilaFast());
                    vHolder.divider.setVisibility(View.VISIBLE);
                    vHolder.fastPass.setVisibility(View.VISIBLE);
                    vHolder.fastPassValue.setVisibility(View.VISIBLE);
                } else {
                    vHolder.divider.setVisibility(View.GONE);
                    vHolder.fastPass.setVisibility(View.GONE);
                    vHolder.fastPassValue.setVisibility(View.GONE);
                }
            }
		} else {
			// With no queue value the whole panel is hidden and the detail cleared, so a recycled
			// row keeps no wait from its previous item.
			vHolder.detail.setText(null);
			vHolder.container.setVisibility(View.GONE);
		}

		return v;
	}

	static class ViewHolder {
		TextView value;
		TextView detail;
		LinearLayout container;
        TextView yellowWord;
        View divider;
        TextView fastPass;
        TextView fastPassValue;
	}

	public ArrayList<Atracao> getObjects() {
		return objects;
	}

	public void setObjects(ArrayList<Atracao> objects) {
		this.objects = objects;
	}
}
