/*
 * Maps a comment record in Firebase Realtime Database, with each property bound by @PropertyName
 * to a short stored key such as com or CA.
 */
package com.privevan.morningkisses.models;

import com.google.firebase.database.PropertyName;

public class CommentsModel {
    @PropertyName("CA")
    private Long creationDate;
    @PropertyName("com")
    private String comment;
    @PropertyName("N")
    private String name;
    @PropertyName("img")
    private String image;


    /**
     * UID is mapped under the stored key UID, like the other properties.
     */
    @PropertyName("UID")
    private String UID;
    @PropertyName("UID")
    public String getUID() {
        return UID;
    }
    @PropertyName("UID")
    public void setUID(String UID) {
        this.UID = UID;
    }

    /**
     * Used by Firebase to create the object before its setters run.
     */
    public CommentsModel(){
    }
    /**
     * Leaves creationDate and UID null. Set them with their setters before writing if the stored
     * record should contain them.
     */
    public CommentsModel(String comment, String name, String image) {
        this.comment = comment;
        this.name = name;
        this.image = image;
    }

    @PropertyName("CA")
    public Long getCreationDate() {
        return creationDate;
    }
    @PropertyName("CA")
    public void setCreationDate(Long creationDate) {
        this.creationDate = creationDate;
    }

    @PropertyName("com")
    public String getComment() {
        return comment;
    }
    @PropertyName("com")
    public void setComment(String comment) {
        this.comment = comment;
    }

    @PropertyName("N")
    public String getName() {
        return name;
    }
    @PropertyName("N")
    public void setName(String name) {
        this.name = name;
    }

    @PropertyName("img")
    public String getImage() {
        return image;
    }
    @PropertyName("img")
    public void setImage(String image) {
        this.image = image;
    }
}
