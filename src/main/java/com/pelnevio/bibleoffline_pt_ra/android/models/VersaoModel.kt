package com.pelnevio.bibleoffline_pt_ra.android.models

/** A Bible version row of the compare screens ("code;…;…;…" from R.array.versoes). */
data class VersaoModel(
    val linguaCod: String?,
    val linguaCodTexto: String?,
    val linguaTexto: String?,
    val linguaInfo: String?,
    val isHeader: Boolean,
    var isChecked: Boolean,
    val isLinguaBan: Boolean
) {
    /** The version's language, shown on header rows and searched by the version filter. */
    val idioma: String? get() = linguaInfo
}
