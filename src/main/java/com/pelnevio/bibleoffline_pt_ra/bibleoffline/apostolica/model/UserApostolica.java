/*
 * A Realtime Database record of a purchase's details plus this app's tipo, ativado and token
 * fields. The empty constructor serves the mapper, and the full one sets all ten fields.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.apostolica.model;

/** A Play purchase of the Apostólica content, stored under apostolica/<uid>. */
public class UserApostolica {
    public String orderId;
    public String packageName;
    public String productId;
    public long purchaseTime;
    public int purchaseState;
    public String purchaseToken;
    public boolean autoRenewing;
    public String tipo;
    public boolean ativado;
    public String token;

    /**
     * The database mapper needs this no-argument constructor to create the object before filling
     * its public fields.
     */
    public UserApostolica() {
    }

    /**
     * Several arguments share a type, such as the five Strings in a row, so a swapped argument
     * compiles but stores values in the wrong fields.
     */
    public UserApostolica(String orderId, String packageName, String productId, long purchaseTime, int purchaseState,
                          String purchaseToken, boolean autoRenewing, String tipo, boolean ativado, String token) {
        this.orderId = orderId;
        this.packageName = packageName;
        this.productId = productId;
        this.purchaseTime = purchaseTime;
        this.purchaseState = purchaseState;
        this.purchaseToken = purchaseToken;
        this.autoRenewing = autoRenewing;
        this.tipo = tipo;
        this.ativado = ativado;
        this.token = token;
    }
}
