package com.pelnevio.bibleoffline_pt_ra.android.models;

/** A church as stored in the Realtime Database. */
public class Igreja {
    public String place_name;
    public String place_adress;
    public String place_locale;
    public String place_id;
    public String place_web;

    public Igreja() {
    }
}
