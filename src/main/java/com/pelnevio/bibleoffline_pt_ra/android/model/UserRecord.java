/*
 * Plain holder of six public string fields that the database mapper fills by name.
 */
package com.pelnevio.bibleoffline_pt_ra.android.model;

/** A signed-in user's record under users/<uid> (Realtime Database). */
public class UserRecord {
    public String name;
    public String email;
    public String userLanguage;
    public String fcmToken;
    public String countryCode;
    public String language;

    /**
     * The empty constructor lets the mapper create an instance before it sets the fields; the
     * other constructor fills all six in one call.
     */
    public UserRecord() {
    }

    public UserRecord(String name, String email, String userLanguage, String fcmToken, String countryCode, String language) {
        this.name = name;
        this.email = email;
        this.userLanguage = userLanguage;
        this.fcmToken = fcmToken;
        this.countryCode = countryCode;
        this.language = language;
    }
}
