package com.pelnevio.bibleoffline_pt_ra.android.models;

/** A quiz level (Realtime Database) with the player's last question and points. */
public class JogoModel {
    public String id;
    public String titulo;
    public String subtitulo;
    public String foto;
    public String perguntalast;
    public double pontuacaop;
    public double pontuacaopT;

    public JogoModel() {
    }
}
