/*
 * An immutable menu entry whose three values are set once in the constructor and then only read.
 */
package com.pelnevio.bibleoffline_pt_ra.android.models;

/** A course menu entry: icon resource, title and value text. */
public class SalMainModel {
    /**
     * The int argument is boxed on assignment, so getImageInt never returns null.
     */
    private final Integer imageInt;
    private final String titleLabel;
    private final String valueLabel;

    public SalMainModel(int imageInt, String titleLabel, String valueLabel) {
        this.imageInt = imageInt;
        this.titleLabel = titleLabel;
        this.valueLabel = valueLabel;
    }

    public Integer getImageInt() { return imageInt; }
    public String getTitleLabel() { return titleLabel; }
    public String getValueLabel() { return valueLabel; }
}
