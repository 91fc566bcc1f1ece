/*
 * A plain bag of public fields, where each row sets only the fields its kind needs. Boxed fields
 * stay null until set, and primitive ones stay false or 0.
 */
package com.pelnevio.bibleoffline_pt_ra.android.models;

import android.graphics.Typeface;
import android.text.Spanned;
import android.widget.LinearLayout;

/** One row of the reader's verse list: a verse, or the read / offer / ad / copyright rows after it. */
public class ModelVerses {
    public String versiculo;
    public String texto;
    public Spanned textoHTML;
    public Typeface tyfontes;
    public Integer modo;
    /**
     * The only field with an initial value: a row that never sets audiobar carries 4, not 0.
     */
    public int audiobar = 4;
    public Float fonte;
    public Integer cap;
    public String livro;
    public String linguaBan;
    public int visibilidade;
    public String cores;
    public String anotacoes;
    public Boolean personagens;
    public Boolean estudos;
    public Boolean ofertas;
    /**
     * Stores a view object directly in the row model.
     */
    public LinearLayout tup;
    public boolean reels;
    public Integer notc;
    public String rver;
    public String noti;
    public Spanned notiHTML;
    public String titulo;
    public boolean copyright;
    public boolean read;
    public boolean nvt;
    public boolean publicidade;
    public boolean audiocopy;
    public Integer corAccent;
    public Integer getBookmarkBack;
    public Integer getTextColor;
    public String readkey;
    public String readtotalkey;
    public Boolean readchapter;
}
