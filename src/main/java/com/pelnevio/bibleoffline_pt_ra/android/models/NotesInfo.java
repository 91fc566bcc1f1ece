package com.pelnevio.bibleoffline_pt_ra.android.models;

/** A list entry of the study, theme, dictionary, prayer and inbox screens. */
public class NotesInfo {
    public String title;
    public String nota;
    public String verses;
    public String subtitle;
    public String livro;
    public int cap;
    public int ver;
    public boolean lida;

    public String getTitle() {
        return title;
    }

    public String getNota() {
        return nota;
    }
}
