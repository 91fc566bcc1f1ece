package com.pelnevio.bibleoffline_pt_ra.bibleoffline.apostolica.model;

/** A prayer request under oracao/<uid>/<push id>; data is the negated time so the newest sorts first. */
public class OracaoInfo {
    public String oracao;
    public String email;
    public String nome;
    public long data;
    public boolean lida;
    public String token;
    public boolean respondida;

    public OracaoInfo() {
    }

    public OracaoInfo(String oracao, String email, String nome, long data, boolean lida, String token, boolean respondida) {
        this.oracao = oracao;
        this.email = email;
        this.nome = nome;
        this.data = data;
        this.lida = lida;
        this.token = token;
        this.respondida = respondida;
    }
}
