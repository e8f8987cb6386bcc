// Stand-in for Realm's RealmConfiguration: names a store (its file in the files folder) and its schema version.
package io.realm;

public class RealmConfiguration {
    final String nome;
    final long versao;
    final boolean apagaSeMigrar;

    RealmConfiguration(Builder b) {
        nome = b.nome;
        versao = b.versao;
        apagaSeMigrar = b.apagaSeMigrar;
    }

    public static class Builder {
        private String nome = "default.realm";
        private long versao;
        private boolean apagaSeMigrar;

        /**
         * Real Realm's Builder.name throws IllegalArgumentException on a null or empty name; this
         * stub stores it unchecked.
         */
        public Builder name(String nome) {
            this.nome = nome;
            return this;
        }

        /**
         * Real Realm rejects a negative schema version with IllegalArgumentException; this stub
         * keeps any value.
         */
        public Builder schemaVersion(long versao) {
            this.versao = versao;
            return this;
        }

        public Builder deleteRealmIfMigrationNeeded() {
            apagaSeMigrar = true;
            return this;
        }

        public RealmConfiguration build() {
            return new RealmConfiguration(this);
        }
    }
}
