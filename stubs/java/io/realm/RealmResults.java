// Stand-in for Realm's RealmResults: a plain list of the stored objects a query found.
package io.realm;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;

/**
 * Real RealmResults cannot be changed by add or remove and is not an ArrayList; this stub is an
 * ordinary list.
 */
public class RealmResults<E extends RealmObject> extends ArrayList<E> {

    RealmResults() {
    }

    private RealmResults(Collection<E> itens) {
        super(itens);
    }

    public RealmResults<E> sort(String campo) {
        return sort(campo, Sort.ASCENDING);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public RealmResults<E> sort(String campo, Sort ordem) {
        Comparator<E> c = Comparator.comparing(o -> (Comparable) Realm.valor(o, campo),
                Comparator.nullsFirst(Comparator.naturalOrder()));
        RealmResults<E> ordenado = new RealmResults<>(this);
        ordenado.sort(ordem == Sort.ASCENDING ? c : c.reversed());
        return ordenado;
    }

    /**
     * Real Realm requires an open write transaction here and returns a boolean; this stub has no
     * such check and returns nothing.
     */
    public void deleteAllFromRealm() {
        for (E o : this)
            if (o.realm != null) o.deleteFromRealm();
        clear();
    }
}
