/*
 * Builds the park-services popup. The constructor rebuilds the activity's shared atracoesOrdenadas
 * list with every entry whose tipo is not "1". Inside the park it stamps each entry with its
 * distance from the user and sorts by distance; outside, it sets the distance to -1.0 and sorts by
 * name, ignoring case. A clone of that list becomes atracoesOrdenadasEFiltradas, which backs the
 * ServicosAdapter, and the search box refills it in place on each edit. Tapping a row while online
 * logs the tap, pins the service on the map, clears the popup area and hides the keyboard.
 */
package br.com.meldarel.android.betocarrerroworld.ui.popup;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import br.com.meldarel.android.betocarrerroworld.AnalyticService;
import br.com.meldarel.android.betocarrerroworld.BCApplication;
import br.com.meldarel.android.betocarrerroworld.R;
import br.com.meldarel.android.betocarrerroworld.model.Atracao;
import br.com.meldarel.android.betocarrerroworld.ui.PrincipalActivity;
import br.com.meldarel.android.betocarrerroworld.ui.adapter.ServicosAdapter;
import br.com.meldarel.android.betocarrerroworld.util.DialogHelper;
import br.com.meldarel.android.betocarrerroworld.util.NetworkHelper;

import com.google.common.base.Predicate;
import com.google.common.collect.Iterables;
import com.mapbox.mapboxsdk.geometry.LatLng;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class PopupServicosDoParque extends Popup{

    /**
     * Copy of the in-park flag computed in the constructor, assigned once after the list has been
     * built.
     */
    final boolean dentro;
    Realm realm;

    InputMethodManager mgr;

    EditText buscaServico;

    public PopupServicosDoParque(final PrincipalActivity activity){
        super(activity, R.layout.popup_servicosdoparque, true );

        // Opened only for the distance-writing transaction and closed right after it, so this
        // field is left holding a closed instance.
        realm = Realm.getInstance(BCApplication.getRealmConfig());

        // Refreshes activity.localizacaoAtualDoUsuario before the in-park check below reads it.
        activity.recebeLocalizacaoAtualDoUsuario();

        // A null location counts as outside the park, and the short-circuit keeps
        // usuarioEstaDentroDoParque from running without a location. This local shadows the field
        // of the same name, which is set from it further down.
        final boolean dentro = activity.localizacaoAtualDoUsuario != null && activity.usuarioEstaDentroDoParque();

        // The activity's list is shared with other popups, so it is emptied before refilling
        // rather than appended to.
        activity.atracoesOrdenadas.clear();
        // Realm allows writes to managed objects only inside a write transaction, so the
        // setDistancia calls are bracketed by begin and commit.
        realm.beginTransaction();
        for (Atracao atracao: activity.atracoes){
            // Tipo "1" são atrações; aqui só entram os serviços
            if (atracao.getTipo().equals("1")) {
                continue;
            }
            if (dentro){
                atracao.setDistancia(getDistance(
                        new LatLng(
                                activity.localizacaoAtualDoUsuario.getLatitude(),
                                activity.localizacaoAtualDoUsuario.getLongitude()),
                        new LatLng(atracao.getLatitude(), atracao.getLongitude())));
            }
            else {
                // -1.0 marks an unknown distance, used when the user is outside the park or has no
                // location.
                atracao.setDistancia(-1.0);
            }
            activity.atracoesOrdenadas.add(atracao);
        }
        realm.commitTransaction();
        realm.close();

        if (!dentro) {
            // Outside the park every distance is -1.0, so the list is ordered alphabetically
            // instead, ignoring case.
            Collections.sort(activity.atracoesOrdenadas, new Comparator<Atracao>() {
                public int compare(Atracao o1, Atracao o2) {

                    return o1.getNome().compareToIgnoreCase(o2.getNome());
                }
            });
        }
        else {
            Collections.sort(activity.atracoesOrdenadas, new Comparator<Atracao>() {
                public int compare(Atracao o1, Atracao o2) {

                    // Distances are truncated to whole units before subtracting, so 10.2 and 10.9
                    // compare equal and keep their input order, because Collections.sort is
                    // stable.
                    return (int) o1.getDistancia() - (int) o2.getDistancia();
                }
            });
        }

        // A shallow clone: the filtered list is a separate ArrayList holding the same Atracao
        // objects, so filtering never disturbs the sorted master list.
        activity.atracoesOrdenadasEFiltradas        = (ArrayList<Atracao>) activity.atracoesOrdenadas.clone();

        final ListView listaServicos                = popup.findViewById(R.id.lista);
        buscaServico                                = popup.findViewById(R.id.busca_servicos);

        mgr                                         = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);

        this.dentro                                 = dentro;

        buscaServico.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(final Editable editable) {

                // Cleared and refilled in place because the adapter was given this same list
                // object; assigning a new list would leave the adapter showing the old one.
                activity.atracoesOrdenadasEFiltradas.clear();

                Predicate<Atracao> filtro = new Predicate<Atracao>() {
                    @Override
                    public boolean apply(Atracao atracao) {
                        // Case-insensitive substring match on the name, so an empty query matches
                        // every entry and restores the full sorted list; for example, "ban"
                        // matches "Banheiro Central".
                        return atracao.getNome().toLowerCase().contains(editable.toString().toLowerCase());
                    }
                };

                // Iterables.filter keeps the master list's order, so results stay sorted by
                // distance or by name.
                for (Atracao atracao : Iterables.filter(activity.atracoesOrdenadas, filtro)){
                    activity.atracoesOrdenadasEFiltradas.add(atracao);
                }

                ((ServicosAdapter)listaServicos.getAdapter()).notifyDataSetChanged();
            }
        });

        listaServicos.setAdapter(new ServicosAdapter(activity, R.layout.item_servicos, activity.atracoesOrdenadasEFiltradas));
        ((ServicosAdapter)listaServicos.getAdapter()).notifyDataSetChanged();
        ((ServicosAdapter)listaServicos.getAdapter()).notifyDataSetInvalidated();

        listaServicos.setSelectionAfterHeaderView();

        listaServicos.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Without a connection nothing is pinned; only an alert is shown.
                if (NetworkHelper.isConnected(activity)) {

                    AnalyticService.sendLog(
                            activity.usuarioEstaDentroDoParque() ? "true" : "false",
                            "Clicar no item da lista - Serviços do parque",
                            activity.atracoesOrdenadasEFiltradas.get(position).getNome());

                    // position indexes the filtered list, which is the list the adapter displays.
                    Atracao atracao = activity.atracoesOrdenadasEFiltradas.get(position);
                    activity.posicionaPinAtracao(atracao);
                    activity.limpaEspacoParaPopup();

                    try{
                        // getCurrentFocus can return null when no view has focus; the resulting
                        // exception is caught and printed, and the pinning above has already run.
                        mgr.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
                    } catch (Exception e){
                        e.printStackTrace();
                    }

                }
                else {
                    // Aviso de falta de conexão
                    new DialogHelper().alert(activity, "Oooooops", "Para acessar esta parte do aplicativo, é necessário conexão com a internet");
                }
            }
        });

    }


    /**
     * Straight-line distance in meters, as computed by Mapbox LatLng.distanceTo.
     */
    public double getDistance(LatLng latLng01, LatLng latLng02){
        return latLng01.distanceTo(latLng02);
    }


}
