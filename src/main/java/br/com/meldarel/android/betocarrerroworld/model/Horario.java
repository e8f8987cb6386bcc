/*
 * Realm record of one show time, with an int primary key, the attraction's id as an int (Atracao
 * keeps its id as a String) and the start and end kept as text such as "14:00:00".
 */
package br.com.meldarel.android.betocarrerroworld.model;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class Horario extends RealmObject {
    @PrimaryKey
    private int id;
    private int idAtracao;
    private String nome;
    private String horaini;
    private String horafim;

    public int getId() { return id; }
    public void setId(int id) { this.id = id; }

    public int getIdAtracao() { return idAtracao; }
    public void setIdAtracao(int idAtracao) { this.idAtracao = idAtracao; }

    public String getNome() { return nome; }
    public void setNome(String nome) { this.nome = nome; }

    public String getHoraini() { return horaini; }
    public void setHoraini(String horaini) { this.horaini = horaini; }

    public String getHorafim() { return horafim; }
    public void setHorafim(String horafim) { this.horafim = horafim; }
}
