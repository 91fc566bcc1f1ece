package com.pelnevio.bibleoffline_pt_ra.android.models

/** Gson forms of a YouTube playlist answer (YTListModelInfo) and of the plain video list (LumoModelInfo). */
class YTListModel {
    class YTListModelInfo(val items: List<Item>? = null)
    class Item(val snippet: Snippet)
    class Snippet(val title: String?, val description: String?, val resourceId: ResourceId, val thumbnails: Thumbnails)
    class ResourceId(val videoId: String?)
    class Thumbnails(val standard: Thumbnail)
    class Thumbnail(val url: String?)

    class LumoModelInfo(val array: List<LumoItem>? = null)
    class LumoItem(val titulo: String?, val video: String?, val img: String?)
}
