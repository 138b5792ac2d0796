/*
 * Maps an author record in Firebase Realtime Database to Java. The @PropertyName annotations on
 * each field and its getter and setter bind the Java names to short stored keys such as N and
 * imgN, and both reading a snapshot and writing the object use those keys.
 */
package com.privevan.morningkisses.models;

import com.google.firebase.database.PropertyName;

public class AuthorsModel {

    /**
     * The field, getter and setter each carry the same key. If you rename a key, change all three
     * together so the mapping stays on one key.
     */
    @PropertyName("N")
    private String name;
    @PropertyName("imgN")
    private String imageName;
    @PropertyName("Winf")
    private String wikiInfo;
    @PropertyName("Wlin")
    private String wikiLink;
    @PropertyName("fi")
    private String field;

    /**
     * Firebase needs this empty constructor to create the object before filling it through the
     * setters.
     */
    public AuthorsModel(){

    }
    /**
     * Sets all five stored keys. Firebase uses the no-arg constructor instead.
     */
    public AuthorsModel(String name, String imageName, String wikiInfo, String wikiLink, String field) {
        this.name = name;
        this.imageName = imageName;
        this.wikiInfo = wikiInfo;
        this.wikiLink = wikiLink;
        this.field = field;
    }

    @PropertyName("fi")
    public String getField() {
        return field;
    }
    @PropertyName("fi")
    public void setField(String field) {
        this.field = field;
    }

    @PropertyName("imgN")
    public String getImageName() {
        return imageName;
    }
    @PropertyName("imgN")
    public void setImageName(String imageName) {
        this.imageName = imageName;
    }

    @PropertyName("N")
    public String getName() {
        return name;
    }
    @PropertyName("N")
    public void setName(String name) {
        this.name = name;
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
