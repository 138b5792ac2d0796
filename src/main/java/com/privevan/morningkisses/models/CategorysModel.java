/*
 * Maps a category record in Firebase Realtime Database. The @PropertyName annotations tie each
 * Java property to a short stored key, C, img, Winf or Wlin, both when reading and when writing.
 */
package com.privevan.morningkisses.models;

import com.google.firebase.database.PropertyName;

public class CategorysModel {

    @PropertyName("C")
    private String category;
    @PropertyName("img")
    private String image;
    @PropertyName("Winf")
    private String wikiInfo;
    @PropertyName("Wlin")
    private String wikiLink;

    /**
     * Sets every stored key, for building a record in code.
     */
    public CategorysModel(String category, String image, String wikiInfo, String wikiLink) {
        this.category = category;
        this.image = image;
        this.wikiInfo = wikiInfo;
        this.wikiLink = wikiLink;
    }
    /**
     * Needed by Firebase, which creates the object empty and then fills it through the annotated
     * setters.
     */
    public CategorysModel(){}


    @PropertyName("C")
    public String getCategory() {
        return category;
    }
    @PropertyName("C")
    public void setCategory(String category) {
        this.category = category;
    }

    @PropertyName("img")
    public String getImage() {
        return image;
    }
    @PropertyName("img")
    public void setImage(String image) {
        this.image = image;
    }

    @PropertyName("Winf")
    public String getWikiInfo() {
        return wikiInfo;
    }
    @PropertyName("Winf")
    public void setWikiInfo(String wikiInfo) {
        this.wikiInfo = wikiInfo;
    }

    @PropertyName("Wlin")
    public String getWikiLink() {
        return wikiLink;
    }
    @PropertyName("Wlin")
    public void setWikiLink(String wikiLink) {
        this.wikiLink = wikiLink;
    }
}
