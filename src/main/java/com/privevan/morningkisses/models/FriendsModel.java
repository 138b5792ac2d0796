/*
 * Maps a friend entry in Firebase Realtime Database, with short keys CA, T and UR. Without an
 * explicit constructor, the implicit no-arg one is what Firebase uses to create it.
 */
package com.privevan.morningkisses.models;

import com.google.firebase.database.PropertyName;

public class FriendsModel {

    @PropertyName("CA")
    private Long Created_At;
    @PropertyName("T")
    private String Type;
    /**
     * Boxed Boolean, so it reads as null rather than false when UR is missing.
     */
    @PropertyName("UR")
    private Boolean Unread;

    @PropertyName("CA")
    public Long getCreated_At() {
        return Created_At;
    }
    @PropertyName("CA")
    public void setCreated_At(Long created_At) {
        this.Created_At = created_At;
    }

    @PropertyName("T")
    public String getType() {
        return Type;
    }
    @PropertyName("T")
    public void setType(String type) {
        this.Type = type;
    }

    @PropertyName("UR")
    public Boolean getUnread() {
        return Unread;
    }
    @PropertyName("UR")
    public void setUnread(Boolean unread) {
        Unread = unread;
    }


}
