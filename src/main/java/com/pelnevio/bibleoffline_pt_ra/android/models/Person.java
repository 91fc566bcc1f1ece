package com.pelnevio.bibleoffline_pt_ra.android.models;

/** A nearby place card: name, address line and icon resource. */
public class Person {
    public String name;
    public String age;
    public int photoId;

    public Person(String name, String age, int photoId) {
        this.name = name;
        this.age = age;
        this.photoId = photoId;
    }
}
