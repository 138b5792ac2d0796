/*
 * Maps a quote record in Firebase Realtime Database. @PropertyName binds each property to a short
 * key, such as Q for the text, aID for the author and L for likes. Design, tags and like hold
 * nested maps, and they start as empty HashMaps, so a record read without those keys still returns
 * an empty map rather than null. NodeKey has no short key and is filled only through setNodeKey or
 * a nodeKey child.
 */
package com.privevan.morningkisses.models;

import com.google.firebase.database.PropertyName;

import java.util.HashMap;
import java.util.Map;

public class QuotesModel {

    /**
     * Not annotated, so Firebase maps it by the bean name nodeKey taken from its getter and
     * setter.
     */
    private String NodeKey;
    /**
     * The Java name author_key and the accessor name getaID differ, and only the annotation aID
     * ties them together.
     */
    @PropertyName("aID")
    private String author_key;
    @PropertyName("UID")
    private String UID;
    @PropertyName("T")
    private String Type;
    /**
     * Stored as a String, not a number. Any ordering on it compares text, so 10 sorts before 9.
     */
    @PropertyName("inx")
    private String index;
    @PropertyName("la")
    private String lang;
    /**
     * Boxed Long, so it is null when CA is missing from the record.
     */
    @PropertyName("CA")
    private Long creationDate;
    /**
     * Starts empty so that getDesign is non-null for new objects and for snapshots without DES. A
     * snapshot that has DES replaces the whole map through setDesign.
     */
    @PropertyName("DES")
    private Map<String, Object> Design = new HashMap<>();
    @PropertyName("tg")
    private Map<String, Object> tags = new HashMap<>();
    @PropertyName("img")
    private String image;
    @PropertyName("Q")
    private String quote;
    @PropertyName("C")
    private String category;
    @PropertyName("COR")
    private String color;
    /**
     * Like Design and tags, this starts empty and is replaced as a whole when L is present.
     */
    @PropertyName("L")
    private Map<String, Object> like = new HashMap<>();

    /**
     * Firebase creates the object with this constructor, and the map defaults above stay in place
     * for any key the snapshot lacks.
     */
    public QuotesModel(){}


    public String getNodeKey() {
        return NodeKey;
    }

    public void setNodeKey(String nodeKey) {
        NodeKey = nodeKey;
    }

    @PropertyName("aID")
    public String getaID() {
        return author_key;
    }
    @PropertyName("aID")
    public void setaID(String aID) {
        this.author_key = aID;
    }

    @PropertyName("UID")
    public String getUID() {
        return UID;
    }
    @PropertyName("UID")
    public void setUID(String UID) {
        this.UID = UID;
    }

    @PropertyName("T")
    public String getType() {
        return Type;
    }
    @PropertyName("T")
    public void setType(String type) {
        Type = type;
    }

    @PropertyName("inx")
    public String getIndex() {
        return index;
    }
    @PropertyName("inx")
    public void setIndex(String index) {
        this.index = index;
    }

    @PropertyName("la")
    public String getLang() {
        return lang;
    }
    @PropertyName("la")
    public void setLang(String lang) {
        this.lang = lang;
    }

    @PropertyName("CA")
    public Long getCreationDate() {
        return creationDate;
    }
    @PropertyName("CA")
    public void setCreationDate(Long creationDate) {
        this.creationDate = creationDate;
    }

    @PropertyName("DES")
    public Map<String, Object> getDesign() {
        return Design;
    }
    @PropertyName("DES")
    public void setDesign(Map<String, Object> design) {
        Design = design;
    }

    @PropertyName("tg")
    public Map<String, Object> getTags() {
        return tags;
    }
    @PropertyName("tg")
    public void setTags(Map<String, Object> tags) {
        this.tags = tags;
    }

    @PropertyName("img")
    public String getImage() {
        return image;
    }
    @PropertyName("img")
    public void setImage(String image) {
        this.image = image;
    }

    @PropertyName("Q")
    public String getQuote() {
        return quote;
    }
    @PropertyName("Q")
    public void setQuote(String quote) {
        this.quote = quote;
    }

    @PropertyName("C")
    public String getCategory() {
        return category;
    }
    @PropertyName("C")
    public void setCategory(String category) {
        this.category = category;
    }

    @PropertyName("COR")
    public String getColor() {
        return color;
    }
    @PropertyName("COR")
    public void setColor(String color) {
        this.color = color;
    }

    @PropertyName("L")
    public Map<String, Object> getLike() {
        return like;
    }
    @PropertyName("L")
    public void setLike(Map<String, Object> like) {
        this.like = like;
    }
}
