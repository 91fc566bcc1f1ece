package com.pelnevio.bibleoffline_pt_ra.android.models;

/** A quiz player's ranking node. */
public class UserJogos {
    public String username;
    public String email;
    public double pontuacaop;

    public UserJogos() {
    }
}
