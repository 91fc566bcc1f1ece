/*
 * Holds one lesson or video card: four texts and a cover URL, fixed at construction, and two
 * Boolean flags. Only viewAtivo can change afterwards, through its setter.
 */
package com.pelnevio.bibleoffline_pt_ra.android.models;

/** A lesson / video card: label, comment, title, video id, cover URL, switch state and whether it opens. */
public class ProModel {
    private String label;
    private String commentLabel;
    private String tituloLabel;
    private String videoID;
    private String capaImageURL;
    /**
     * Both flags are boxed Booleans and may hold null if null is passed in, so unboxing them in a
     * condition would throw NullPointerException.
     */
    private Boolean playImage;
    private Boolean viewAtivo;

    public ProModel(String label, String commentLabel, String tituloLabel, String videoID, String capaImageURL, Boolean playImage) {
        // The six-argument form passes true for viewAtivo, so a card built this way starts active.
        this(label, commentLabel, tituloLabel, videoID, capaImageURL, playImage, true);
    }

    public ProModel(String label, String commentLabel, String tituloLabel, String videoID, String capaImageURL, Boolean playImage, Boolean viewAtivo) {
        this.label = label;
        this.commentLabel = commentLabel;
        this.tituloLabel = tituloLabel;
        this.videoID = videoID;
        this.capaImageURL = capaImageURL;
        this.playImage = playImage;
        this.viewAtivo = viewAtivo;
    }

    public String getLabel() { return label; }
    public String getCommentLabel() { return commentLabel; }
    public String getTituloLabel() { return tituloLabel; }
    public String getVideoID() { return videoID; }
    public String getCapaImageURL() { return capaImageURL; }
    public Boolean getPlayImage() { return playImage; }
    public Boolean getViewAtivo() { return viewAtivo; }
    /**
     * This is the only mutator, so every other field keeps its constructor value.
     */
    public void setViewAtivo(Boolean viewAtivo) { this.viewAtivo = viewAtivo; }
}
