package com.pelnevio.bibleoffline_pt_ra.android.models

/** A marker colour chip: its key (nomeCor), colour, shown name, whether it is the "more" chip, and selection. */
class CoresModel(
    var nomeCor: String?,
    var intCor: Int?,
    var name: String?,
    var isMore: Boolean,
    var selButton: Boolean
)
