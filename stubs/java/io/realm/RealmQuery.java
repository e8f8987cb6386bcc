// Stand-in for Realm's RealmQuery: filters a store's objects of one class on field values.
package io.realm;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class RealmQuery<E extends RealmObject> {
    private final Realm realm;
    private final Class<E> classe;
    private final List<String> campos = new ArrayList<>();
    private final List<Object> valores = new ArrayList<>();

    RealmQuery(Realm realm, Class<E> classe) {
        this.realm = realm;
        this.classe = classe;
    }

    /**
     * Real Realm's equalTo throws at once for a field name the class does not have; this stub only
     * records the pair.
     */
    public RealmQuery<E> equalTo(String campo, Object valor) {
        campos.add(campo);
        valores.add(valor);
        return this;
    }

    @SuppressWarnings("unchecked")
    public RealmResults<E> findAll() {
        RealmResults<E> resultado = new RealmResults<>();
        proximo:
        for (RealmObject o : realm.objetos) {
            if (o.getClass() != classe) continue;
            for (int i = 0; i < campos.size(); i++)
                if (!Objects.equals(Realm.valor(o, campos.get(i)), valores.get(i))) continue proximo;
            resultado.add((E) o);
        }
        return resultado;
    }

    public E findFirst() {
        RealmResults<E> resultado = findAll();
        return resultado.isEmpty() ? null : resultado.get(0);
    }
}
