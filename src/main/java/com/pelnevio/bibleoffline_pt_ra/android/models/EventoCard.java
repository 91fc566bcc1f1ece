package com.pelnevio.bibleoffline_pt_ra.android.models;

/** An event or church card: name, date text, icon resource, church and address. */
public class EventoCard {
    public String name;
    public String age;
    public int photoId;
    public String igreja;
    public String endereco;

    public EventoCard(String name, String age, int photoId, String igreja, String endereco) {
        this.name = name;
        this.age = age;
        this.photoId = photoId;
        this.igreja = igreja;
        this.endereco = endereco;
    }
}
