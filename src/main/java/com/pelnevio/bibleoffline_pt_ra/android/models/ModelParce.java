/*
 * Carries a plan step's texts, progress image and checkbox state between screens. The Parcel
 * constructor reads the fields in exactly the order writeToParcel writes them, and Android uses
 * CREATOR to rebuild the object on the receiving side. The fields are private, so an instance
 * built with the empty constructor is filled through the setters.
 */
package com.pelnevio.bibleoffline_pt_ra.android.models;

import android.os.Parcel;
import android.os.Parcelable;

/** One step of a reading plan, handed between the plan screens as a Parcelable. */
public class ModelParce implements Parcelable {
    private String name;
    private String nota;
    private String namecod;
    private String linkbtn;
    private String titulobtn;
    private String title;
    private String header;
    private Integer imgprogress;
    private Boolean checkboxClick;
    private String checkboxTAG;

    public ModelParce() {
    }

    /**
     * The reads must match writeToParcel field for field: seven strings, then imgprogress,
     * checkboxClick and checkboxTAG. Moving or adding a field on only one side shifts every later
     * value.
     */
    protected ModelParce(Parcel in) {
        name = in.readString();
        nota = in.readString();
        namecod = in.readString();
        linkbtn = in.readString();
        titulobtn = in.readString();
        title = in.readString();
        header = in.readString();
        // readValue pairs with writeValue, which writes a type tag first. A null Integer or
        // Boolean therefore comes back as null instead of failing to unbox.
        imgprogress = (Integer) in.readValue(Integer.class.getClassLoader());
        checkboxClick = (Boolean) in.readValue(Boolean.class.getClassLoader());
        checkboxTAG = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(nota);
        dest.writeString(namecod);
        dest.writeString(linkbtn);
        dest.writeString(titulobtn);
        dest.writeString(title);
        dest.writeString(header);
        dest.writeValue(imgprogress);
        dest.writeValue(checkboxClick);
        dest.writeString(checkboxTAG);
    }

    @Override
    public int describeContents() {
        // 0 means the parcel holds no file descriptors.
        return 0;
    }

    /**
     * Android looks this field up by the exact name CREATOR, so it must stay public, static and
     * named that way.
     */
    public static final Creator<ModelParce> CREATOR = new Creator<ModelParce>() {
        @Override
        public ModelParce createFromParcel(Parcel in) {
            return new ModelParce(in);
        }

        @Override
        public ModelParce[] newArray(int size) {
            return new ModelParce[size];
        }
    };

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getNota() { return nota; }
    public void setNota(String nota) { this.nota = nota; }
    public String getNamecod() { return namecod; }
    public void setNamecod(String namecod) { this.namecod = namecod; }
    public String getLinkbtn() { return linkbtn; }
    public void setLinkbtn(String linkbtn) { this.linkbtn = linkbtn; }
    public String getTitulobtn() { return titulobtn; }
    public void setTitulobtn(String titulobtn) { this.titulobtn = titulobtn; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getHeader() { return header; }
    public void setHeader(String header) { this.header = header; }
    public Integer getImgprogress() { return imgprogress; }
    public void setImgprogress(Integer imgprogress) { this.imgprogress = imgprogress; }
    public Boolean getCheckboxClick() { return checkboxClick; }
    public void setCheckboxClick(Boolean checkboxClick) { this.checkboxClick = checkboxClick; }
    public String getCheckboxTAG() { return checkboxTAG; }
    public void setCheckboxTAG(String checkboxTAG) { this.checkboxTAG = checkboxTAG; }
}
