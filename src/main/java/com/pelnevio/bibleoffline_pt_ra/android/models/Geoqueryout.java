package com.pelnevio.bibleoffline_pt_ra.android.models;

/** A key found by a GeoFire query and its position. */
public class Geoqueryout {
    public String key;
    public double lat;
    public double lon;
}
