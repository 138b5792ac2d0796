/*
 * Maps a notification entry in Firebase Realtime Database, with keys T, UID and CA. All fields are
 * object types, so an absent key leaves null, and the implicit no-arg constructor serves Firebase.
 */
package com.privevan.morningkisses.models;

import com.google.firebase.database.PropertyName;

public class NotificationModel {

    @PropertyName("T")
    private String Type;
    @PropertyName("UID")
    private String UID;
    @PropertyName("CA")
    private Long Created_At;

    @PropertyName("T")
    public String getType() {
        return Type;
    }
    @PropertyName("T")
    public void setType(String type) {
        Type = type;
    }

    @PropertyName("UID")
    public String getUID() {
        return UID;
    }
    @PropertyName("UID")
    public void setUID(String UID) {
        this.UID = UID;
    }

    @PropertyName("CA")
    public Long getCreated_At() {
        return Created_At;
    }
    @PropertyName("CA")
    public void setCreated_At(Long created_At) {
        this.Created_At = created_At;
    }
}
