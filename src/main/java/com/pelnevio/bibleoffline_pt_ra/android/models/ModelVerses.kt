package com.pelnevio.bibleoffline_pt_ra.android.models

import android.graphics.Typeface
import android.text.Spanned
import android.widget.LinearLayout

/** One row of the reader's verse list: a verse, or the read / offer / ad / copyright rows after it. */
class ModelVerses {
    var versiculo: String? = null
    var texto: String? = null
    var textoHTML: Spanned? = null
    var tyfontes: Typeface? = null
    var modo: Int? = null
    var audiobar: Int = 4
    var fonte: Float? = null
    var cap: Int? = null
    var livro: String? = null
    var linguaBan: String? = null
    var visibilidade: Int = 0
    var cores: String? = null
    var anotacoes: String? = null
    var personagens: Boolean? = null
    var estudos: Boolean? = null
    var ofertas: Boolean? = null
    var tup: LinearLayout? = null
    var reels: Boolean = false
    var notc: Int? = null
    var rver: String? = null
    var noti: String? = null
    var notiHTML: Spanned? = null
    var titulo: String? = null
    var copyright: Boolean = false
    var read: Boolean = false
    var nvt: Boolean = false
    var publicidade: Boolean = false
    var audiocopy: Boolean = false
    var corAccent: Int? = null
    var getBookmarkBack: Int? = null
    var getTextColor: Int? = null
    var readkey: String? = null
    var readtotalkey: String? = null
    var readchapter: Boolean? = null
}
