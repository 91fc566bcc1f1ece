package com.pelnevio.bibleoffline_pt_ra.android.models;

/** A marker colour chip: its key (nomeCor), colour, shown name, whether it is the "more" chip, and selection. */
public class CoresModel {
    private final String nomeCor;
    private final Integer intCor;
    private final String name;
    private final boolean more;
    private boolean selButton;

    public CoresModel(String nomeCor, Integer intCor, String name, boolean more, boolean selButton) {
        this.nomeCor = nomeCor;
        this.intCor = intCor;
        this.name = name;
        this.more = more;
        this.selButton = selButton;
    }

    public String getNomeCor() { return nomeCor; }
    public Integer getIntCor() { return intCor; }
    public String getName() { return name; }
    public boolean isMore() { return more; }
    public boolean getSelButton() { return selButton; }
    public void setSelButton(boolean selButton) { this.selButton = selButton; }
}
