/*
 * Lists the attractions closest to the user inside the park. The constructor refreshes the user's
 * location and, only when it is known and inside the park, attaches the view and fills the list.
 * Otherwise it clears the popup area and reports a GPS error. Filling measures the distance to
 * each attraction except those of type "0", sorts the activity's shared list by distance and shows
 * at most the first ten. A tap maps the row position back to that shared list.
 */
package br.com.meldarel.android.betocarrerroworld.ui.popup;

import android.location.Location;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import br.com.meldarel.android.betocarrerroworld.AnalyticService;
import br.com.meldarel.android.betocarrerroworld.BCApplication;
import br.com.meldarel.android.betocarrerroworld.R;
import br.com.meldarel.android.betocarrerroworld.model.Atracao;
import br.com.meldarel.android.betocarrerroworld.ui.PrincipalActivity;
import br.com.meldarel.android.betocarrerroworld.ui.adapter.AtracoesProximasAdapter;

import com.mapbox.mapboxsdk.geometry.LatLng;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class PopupAtracoesProximas extends Popup{

    PrincipalActivity activity;
    Realm realm;

    public PopupAtracoesProximas(final PrincipalActivity activity) {
        // Passing false keeps the view detached until the location check below decides whether to
        // show it.
        super(activity, R.layout.popup_atracoesproximas, false);

        this.activity = activity;

        realm = Realm.getInstance(BCApplication.getRealmConfig());

        activity.recebeLocalizacaoAtualDoUsuario();

        if (activity.localizacaoAtualDoUsuario != null && activity.usuarioEstaDentroDoParque()) {
            activity.espacoParaPopups.addView(popup);

            ListView list = popup.findViewById(R.id.list_atracoesproximas);
            abrirAtracoesProximas(list);

            if (activity.localizacaoAtualDoUsuario == null) {
                activity.limpaEspacoParaPopup();
            } else {
                list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                        AnalyticService.sendLog(activity.usuarioEstaDentroDoParque() ? "true" : "false", "Clicar  item da lista - Atrações próximas", activity.atracoesOrdenadas.get(i).getNome());
                        // Position i matches the shared list because the adapter holds the first
                        // entries of that same sorted order.
                        Atracao atracao = activity.atracoesOrdenadas.get(i);

                        activity.posicionaPinAtracao(atracao);
                        activity.limpaEspacoParaPopup();
                    }
                });
            }
        } else {
            activity.limpaEspacoParaPopup();
            activity.erroGPS();
        }
        // The realm opened above is closed before the constructor returns; its only use is the
        // fill call made here.
        realm.close();
    }

    public void abrirAtracoesProximas(ListView list) {
        Location userLocation = activity.localizacaoAtualDoUsuario;
        final int limite = 10; //Número de atrações mostradas.

        if (activity.usuarioEstaDentroDoParque()) {
            activity.atracoesOrdenadas.clear();
            ArrayList<Atracao> atracoesOrdenadasProximas = new ArrayList<>();

            realm.beginTransaction();

            for (Atracao atracao : activity.atracoes) {
                if (!atracao.getTipo().equals("0")) {

                    // LatLng.distanceTo returns meters between the two points.
                    double distance = getDistance(new LatLng(userLocation.getLatitude(), userLocation.getLongitude()), new LatLng(atracao.getLatitude(), atracao.getLongitude()));
                    atracao.setDistancia(distance);
                    activity.atracoesOrdenadas.add(atracao);
                }
            }

            realm.commitTransaction();

            Collections.sort(activity.atracoesOrdenadas, new Comparator<Atracao>() {
                @Override
                public int compare(Atracao atracao1, Atracao atracao2) {
                    // Both distances are cast to int before subtracting, so 12.9 and 12.1 meters
                    // compare as equal and keep their relative order.
                    return (int) atracao1.getDistancia() - (int) atracao2.getDistancia();
                }
            });

            activity.atracoesOrdenadasEFiltradas = (ArrayList<Atracao>) activity.atracoesOrdenadas.clone();

            // Math.min caps the count, so with four eligible attractions all four are shown and
            // with thirty only the nearest ten.
            for (int i = 0; i < Math.min(limite, activity.atracoesOrdenadasEFiltradas.size()); i++) {
                Atracao atracao = activity.atracoesOrdenadasEFiltradas.get(i);

                atracoesOrdenadasProximas.add(atracao);
            }

            list.setAdapter(new AtracoesProximasAdapter(activity, R.layout.item_atracoesproximas, atracoesOrdenadasProximas));
            ((AtracoesProximasAdapter) list.getAdapter()).notifyDataSetChanged();
            ((AtracoesProximasAdapter) list.getAdapter()).notifyDataSetInvalidated();
            list.setSelectionAfterHeaderView();
        } else {
            activity.erroGPS();
        }
    }

    public double getDistance(LatLng myLocation, LatLng attractionLocation) {
        return myLocation.distanceTo(attractionLocation);
    }
}
