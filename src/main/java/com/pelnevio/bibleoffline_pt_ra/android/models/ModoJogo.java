package com.pelnevio.bibleoffline_pt_ra.android.models;

/** A quiz question (Realtime Database): text, options a-d, right option, explanation, and its key. */
public class ModoJogo {
    public String titulo;
    public String a;
    public String b;
    public String c;
    public String d;
    public String explicacao;
    public String rcerta;
    public String perguntaid;

    public ModoJogo() {
    }
}
