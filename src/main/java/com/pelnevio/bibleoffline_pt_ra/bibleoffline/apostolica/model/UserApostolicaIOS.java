package com.pelnevio.bibleoffline_pt_ra.bibleoffline.apostolica.model;

/** The apostolica/<uid> node as read back: its kind, whether it is on, and when it ends. */
public class UserApostolicaIOS {
    public String tipo;
    public boolean ativado;
    public long expirationDateMs;

    public UserApostolicaIOS() {
    }
}
