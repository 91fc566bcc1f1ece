package com.pelnevio.bibleoffline_pt_ra.bibleoffline.apostolica.model;

import android.graphics.drawable.Drawable;

/** A card of the Apostólica menu: background image name, icon and title. */
public class ApostolicaInfo {
    public String image_fundo;
    public Drawable image_icon;
    public String string_titulo;
}
