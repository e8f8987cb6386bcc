/*
 * Realm record of an attraction the user added to "Meu roteiro": its name and both line waits
 * copied for display, and whether the user has been there.
 */
package br.com.meldarel.android.betocarrerroworld.model;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class AtracaoRoteiro extends RealmObject {
    /**
     * Realm rejects a second object with an id already stored, so each attraction is in the route
     * at most once.
     */
    @PrimaryKey
    private int id;
    private String nome;
    private String fila;
    private String filaFast;
    private boolean jaFui;

    public int getId() { return id; }
    public void setId(int id) { this.id = id; }

    public String getNome() { return nome; }
    public void setNome(String nome) { this.nome = nome; }

    public String getFila() { return fila; }
    public void setFila(String fila) { this.fila = fila; }

    public String getFilaFast() { return filaFast; }
    public void setFilaFast(String filaFast) { this.filaFast = filaFast; }

    public boolean getJaFui() { return jaFui; }
    public void setJaFui(boolean jaFui) { this.jaFui = jaFui; }
}
