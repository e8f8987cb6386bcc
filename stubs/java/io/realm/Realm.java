// Stand-in for the Realm database (the served library runs only on devices): one in-memory store per
// configuration name, kept as JSON in a file of that name in the app's files folder, written on commit.
// Like Realm, an instance counts its getInstance calls and closes when as many close calls came, and
// one write transaction at a time is open on it.
package io.realm;

import android.content.Context;

import io.realm.annotations.PrimaryKey;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Realm {
    private static final Map<String, Realm> abertos = new HashMap<>();
    private static File pasta;
    private static RealmConfiguration padrao;

    private final RealmConfiguration config;
    List<RealmObject> objetos = new ArrayList<>();
    private List<RealmObject> antes, copiasAntes;
    private int referencias;
    private boolean fechado;

    public interface Transaction {
        void execute(Realm realm);
    }

    private Realm(RealmConfiguration config) {
        this.config = config;
    }

    public static void init(Context context) {
        pasta = context.getFilesDir();
        abertos.clear();
    }

    public static void setDefaultConfiguration(RealmConfiguration config) {
        padrao = config;
    }

    public static Realm getDefaultInstance() {
        return getInstance(padrao);
    }

    /**
     * One instance per configuration name is shared by every thread here, whereas Realm gives each
     * thread its own instance.
     */
    public static Realm getInstance(RealmConfiguration config) {
        Realm realm = abertos.get(config.nome);
        if (realm == null) {
            realm = new Realm(config);
            realm.le();
            abertos.put(config.nome, realm);
        }
        realm.referencias++;
        return realm;
    }

    public void close() {
        if (referencias > 0 && --referencias == 0) {
            fechado = true;
            abertos.remove(config.nome);
        }
    }

    public boolean isInTransaction() {
        return antes != null;
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> classe) {
        if (fechado) throw new IllegalStateException("This Realm instance has already been closed");
        return new RealmQuery<>(this, classe);
    }

    public void beginTransaction() {
        if (fechado) throw new IllegalStateException("This Realm instance has already been closed");
        if (isInTransaction()) throw new IllegalStateException("The Realm is already in a write transaction");
        antes = new ArrayList<>(objetos);
        copiasAntes = new ArrayList<>();
        for (RealmObject o : objetos) copiasAntes.add(copia(o));
    }

    /**
     * No open transaction is checked for here, so this writes the file anyway, whereas Realm
     * throws IllegalStateException.
     */
    public void commitTransaction() {
        antes = null;
        grava();
    }

    /**
     * Without an open transaction this throws NullPointerException, whereas Realm throws
     * IllegalStateException.
     */
    public void cancelTransaction() {
        objetos = antes;
        for (int i = 0; i < antes.size(); i++) {
            copiaCampos(copiasAntes.get(i), antes.get(i));
            antes.get(i).realm = this;
        }
        antes = null;
    }

    public void executeTransaction(Transaction transaction) {
        beginTransaction();
        try {
            transaction.execute(this);
        } catch (RuntimeException e) {
            cancelTransaction();
            throw e;
        }
        commitTransaction();
    }

    /**
     * No open transaction is required here, whereas Realm throws IllegalStateException for a write
     * outside one.
     */
    public <E extends RealmObject> E copyToRealm(E objeto) {
        return guarda(copia(objeto));
    }

    @SuppressWarnings("unchecked")
    public <E extends RealmObject> E copyToRealmOrUpdate(E objeto) {
        RealmObject existente = comMesmaChave(objeto);
        if (existente == null) return copyToRealm(objeto);
        copiaCampos(objeto, existente);
        return (E) existente;
    }

    public <E extends RealmObject> void createAllFromJson(Class<E> classe, InputStream json) throws IOException {
        try {
            JSONArray lista = new JSONArray(new String(json.readAllBytes(), StandardCharsets.UTF_8));
            for (int i = 0; i < lista.length(); i++) guarda(deJson(classe, lista.getJSONObject(i)));
        } catch (JSONException | ReflectiveOperationException e) {
            throw new IOException(e);
        }
    }

    private <E extends RealmObject> E guarda(E objeto) {
        if (comMesmaChave(objeto) != null)
            throw new IllegalArgumentException("Primary key value already exists: " + objeto.getClass().getSimpleName());
        objeto.realm = this;
        objetos.add(objeto);
        return objeto;
    }

    private RealmObject comMesmaChave(RealmObject objeto) {
        for (Field f : campos(objeto.getClass()))
            if (f.isAnnotationPresent(PrimaryKey.class))
                for (RealmObject o : objetos)
                    if (o.getClass() == objeto.getClass() && Objects.equals(valor(o, f.getName()), valor(objeto, f.getName())))
                        return o;
        return null;
    }

    private File arquivo() {
        return new File(pasta, config.nome);
    }

    private void le() {
        try {
            if (!arquivo().exists()) return;
            JSONObject guardado = new JSONObject(new String(Files.readAllBytes(arquivo().toPath()), StandardCharsets.UTF_8));
            if (guardado.getLong("versao") != config.versao) {
                // Realm throws RealmMigrationNeededException in this case rather than
                // IllegalStateException.
                if (!config.apagaSeMigrar) throw new IllegalStateException("Migration is required: " + config.nome);
                arquivo().delete();
                return;
            }
            JSONArray lista = guardado.getJSONArray("objetos");
            for (int i = 0; i < lista.length(); i++) {
                JSONObject item = lista.getJSONObject(i);
                guarda(deJson(Class.forName(item.getString("classe")).asSubclass(RealmObject.class), item.getJSONObject("campos")));
            }
        } catch (IOException | JSONException | ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private void grava() {
        try {
            JSONArray lista = new JSONArray();
            for (RealmObject o : objetos) {
                JSONObject campos = new JSONObject();
                for (Field f : campos(o.getClass())) campos.put(f.getName(), f.get(o));
                lista.put(new JSONObject().put("classe", o.getClass().getName()).put("campos", campos));
            }
            String texto = new JSONObject().put("versao", config.versao).put("objetos", lista).toString();
            Files.write(arquivo().toPath(), texto.getBytes(StandardCharsets.UTF_8));
        } catch (IOException | JSONException | IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static <E extends RealmObject> E deJson(Class<E> classe, JSONObject json) throws ReflectiveOperationException, JSONException {
        E objeto = classe.getDeclaredConstructor().newInstance();
        for (Field f : campos(classe)) {
            String n = f.getName();
            if (json.isNull(n)) continue;
            Class<?> t = f.getType();
            // Only int, long, double, boolean and String fields load; any other field type is
            // handed a String, and the set throws IllegalArgumentException, whereas Realm supports
            // more field types.
            f.set(objeto, t == int.class ? json.getInt(n) : t == long.class ? json.getLong(n)
                    : t == double.class ? json.getDouble(n) : t == boolean.class ? json.getBoolean(n) : json.getString(n));
        }
        return objeto;
    }

    private static List<Field> campos(Class<?> classe) {
        List<Field> campos = new ArrayList<>();
        for (Field f : classe.getDeclaredFields()) {
            if (Modifier.isStatic(f.getModifiers()) || Modifier.isTransient(f.getModifiers())) continue;
            f.setAccessible(true);
            campos.add(f);
        }
        return campos;
    }

    static Object valor(RealmObject objeto, String campo) {
        try {
            Field f = objeto.getClass().getDeclaredField(campo);
            f.setAccessible(true);
            return f.get(objeto);
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException(e);
        }
    }

    private static void copiaCampos(RealmObject de, RealmObject para) {
        try {
            for (Field f : campos(de.getClass())) f.set(para, f.get(de));
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    @SuppressWarnings("unchecked")
    private static <E extends RealmObject> E copia(E objeto) {
        try {
            E novo = (E) objeto.getClass().getDeclaredConstructor().newInstance();
            copiaCampos(objeto, novo);
            return novo;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
