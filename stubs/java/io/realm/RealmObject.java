// Stand-in for Realm's RealmObject: base of the stored model classes; remembers the store holding it.
package io.realm;

public abstract class RealmObject {
    transient Realm realm;

    public final void deleteFromRealm() {
        realm.objetos.remove(this);
        realm = null;
    }
}
