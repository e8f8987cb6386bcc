/*
 * Park notice stored in Realm and keyed by codigo. Its times are Unix seconds, and the tests read
 * data_fim as the last second of the notice's end day. apenasparque marks a notice that is meant
 * only for users inside the park.
 */
package br.com.meldarel.android.betocarrerroworld.model;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class Aviso extends RealmObject {
    @PrimaryKey
    private String codigo;
    private String mensagem;
    /**
     * Send time; the notices list sorts on it, newest first.
     */
    private long datahora;
    private long data_ini;
    private long data_fim;
    private boolean apenasparque;
    /**
     * Only a setter here; the tests query the field by name to check that every notice was marked
     * as seen.
     */
    private boolean visualizado;
    private boolean veioDeNotificacao;

    public String getCodigo() { return codigo; }
    public void setCodigo(String codigo) { this.codigo = codigo; }

    public String getMensagem() { return mensagem; }
    public void setMensagem(String mensagem) { this.mensagem = mensagem; }

    public long getDatahora() { return datahora; }
    public void setDatahora(long datahora) { this.datahora = datahora; }

    public long getData_ini() { return data_ini; }
    public void setData_ini(long data_ini) { this.data_ini = data_ini; }

    public long getData_fim() { return data_fim; }
    public void setData_fim(long data_fim) { this.data_fim = data_fim; }

    public boolean isApenasparque() { return apenasparque; }
    public void setApenasparque(boolean apenasparque) { this.apenasparque = apenasparque; }

    public void setVisualizado(boolean visualizado) { this.visualizado = visualizado; }

    public void setVeioDeNotificacao(boolean veioDeNotificacao) { this.veioDeNotificacao = veioDeNotificacao; }
}
