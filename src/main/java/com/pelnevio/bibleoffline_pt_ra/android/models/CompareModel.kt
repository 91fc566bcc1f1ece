package com.pelnevio.bibleoffline_pt_ra.android.models

/** One version's text of a compared verse. */
data class CompareModel(
    val livrocod: String?,
    val livrotexto: String?,
    val cap: Int,
    val ver: Int,
    val linguaCod: String?,
    val linguaTexto: String?,
    val linguaNome: String?,
    val texto: String?
)
