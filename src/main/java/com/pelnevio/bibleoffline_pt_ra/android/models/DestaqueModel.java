package com.pelnevio.bibleoffline_pt_ra.android.models;

/** A featured card: caption, comment, image name, link and tipo (which also names its picture). */
public class DestaqueModel {
    public String caption;
    public String comment;
    public String imagem;
    public String link;
    public String tipo;

    public DestaqueModel() {
    }

    public DestaqueModel(String caption, String comment, String imagem, String link, String tipo) {
        this.caption = caption;
        this.comment = comment;
        this.imagem = imagem;
        this.link = link;
        this.tipo = tipo;
    }
}
