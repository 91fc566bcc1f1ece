package com.pelnevio.bibleoffline_pt_ra.android.models;

/** A day card of the share / memorize screens: id, day label, unlocked flag and picture file. */
public class Data {
    public int id;
    public String name;
    public boolean ativo;
    public String url;

    public Data(int id, String name, boolean ativo, String url) {
        this.id = id;
        this.name = name;
        this.ativo = ativo;
        this.url = url;
    }
}
