package com.pelnevio.bibleoffline_pt_ra.android.models;

/** One answer option of the current quiz question. */
public class ModelPerguntas {
    public String pergunta;
    public String alternativa;
    public String explicacao;
    public String rcerta;
    public String perguntaNumero;
}
