package com.pelnevio.bibleoffline_pt_ra.android.models

/** Gson form of the compare server's answer: {"master":[{"versao":…,"text":…}]}. */
class CompareJsonModel {
    class CompareJsonModelInfo(val master: List<CompareJsonItem> = emptyList())
    class CompareJsonItem(val versao: String? = null, val text: String? = null)
}
