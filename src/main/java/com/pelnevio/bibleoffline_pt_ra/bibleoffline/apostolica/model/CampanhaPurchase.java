/*
 * A Realtime Database record whose public fields are mapped by name. The empty constructor serves
 * the mapper, and the full one fills all seven fields.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.apostolica.model;

/** A campaign grant of the Apostólica content, stored under apostolica/<uid>. */
public class CampanhaPurchase {
    public String tipo;
    public boolean ativado;
    public String token;
    public long expirationDateMs;
    public String campanhaTexto;
    public long campanhaValor;
    public String campanhaKey;

    /**
     * DataSnapshot.getValue(Class) needs a no-argument constructor to build the object before
     * setting its fields.
     */
    public CampanhaPurchase() {
    }

    /**
     * The arguments are assigned in their declared order, so swapping two arguments of the same
     * type silently swaps the stored values.
     */
    public CampanhaPurchase(String tipo, boolean ativado, String token, long expirationDateMs, String campanhaTexto,
                            long campanhaValor, String campanhaKey) {
        this.tipo = tipo;
        this.ativado = ativado;
        this.token = token;
        this.expirationDateMs = expirationDateMs;
        this.campanhaTexto = campanhaTexto;
        this.campanhaValor = campanhaValor;
        this.campanhaKey = campanhaKey;
    }
}
