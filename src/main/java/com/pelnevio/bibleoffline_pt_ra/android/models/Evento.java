/*
 * Public fields plus an empty constructor let the Realtime Database map a stored event onto this
 * class by field name.
 */
package com.pelnevio.bibleoffline_pt_ra.android.models;

/** A church event as stored in the Realtime Database. */
public class Evento {
    public String nome;
    public String desc;
    public String uid;
    public String endereco;
    /**
     * These are primitive fields, so when a stored event lacks dataini, datafim or freq, the value
     * stays at 0 rather than null.
     */
    public long dataini;
    public long datafim;
    public String place_name;
    public String url_image;
    public String place_id;
    public int freq;

    public Evento() {
    }

    public Evento(String nome, String desc, String uid, String endereco, long dataini, long datafim,
                  String place_name, String url_image, String place_id, int freq) {
        this.nome = nome;
        this.desc = desc;
        this.uid = uid;
        this.endereco = endereco;
        this.dataini = dataini;
        this.datafim = datafim;
        this.place_name = place_name;
        this.url_image = url_image;
        this.place_id = place_id;
        this.freq = freq;
    }
}
