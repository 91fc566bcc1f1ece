package com.pelnevio.bibleoffline_pt_ra.android.models

import android.content.res.TypedArray

/** A plan day still to read: its date (checkbox text), day label, pref key, plan code, plan data and day index. */
data class CheckPlanoModel(
    val checkBoxTitle: String?,
    val dayTitle: String?,
    val checkBoxId: String?,
    val cod_plano: String?,
    val plano_data: TypedArray?,
    val dia_plano: Int
)
