/*
 * Realm record of one park attraction: its ids, name and description, photo link, the wait texts
 * for the regular and fast lines, a type, map coordinates, a distance and an active flag. No field
 * is a primary key, so Realm does not keep ids unique, and lookups take the first match. The tests
 * show fila and filaFast holding display texts such as "15 MINUTOS" or "TEMPORARIAMENTE FECHADO",
 * or null, never bare numbers.
 */
package br.com.meldarel.android.betocarrerroworld.model;

import io.realm.RealmObject;

public class Atracao extends RealmObject {
    /**
     * Kept as text, so lookups compare strings such as "167", not numbers.
     */
    private String id;
    private String codigo;
    private String nome;
    private String sobre;
    private String url_foto;
    /**
     * Wait text for the regular line; null when the attraction has none to show.
     */
    private String fila;
    /**
     * Wait text for the fast line, filled the same way as fila.
     */
    private String filaFast;
    private String tipo;
    private double latitude;
    private double longitude;
    private double distancia;
    private boolean ativo;

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }

    public String getCodigo() { return codigo; }
    public void setCodigo(String codigo) { this.codigo = codigo; }

    public String getNome() { return nome; }
    public void setNome(String nome) { this.nome = nome; }

    public String getSobre() { return sobre; }
    public void setSobre(String sobre) { this.sobre = sobre; }

    public String getUrl_foto() { return url_foto; }
    public void setUrl_foto(String url_foto) { this.url_foto = url_foto; }

    public String getFila() { return fila; }
    public void setFila(String fila) { this.fila = fila; }

    public String getFilaFast() { return filaFast; }
    public void setFilaFast(String filaFast) { this.filaFast = filaFast; }

    public String getTipo() { return tipo; }
    public void setTipo(String tipo) { this.tipo = tipo; }

    public double getLatitude() { return latitude; }
    public void setLatitude(double latitude) { this.latitude = latitude; }

    public double getLongitude() { return longitude; }
    public void setLongitude(double longitude) { this.longitude = longitude; }

    public double getDistancia() { return distancia; }
    public void setDistancia(double distancia) { this.distancia = distancia; }

    public boolean isAtivo() { return ativo; }
    public void setAtivo(boolean ativo) { this.ativo = ativo; }
}
