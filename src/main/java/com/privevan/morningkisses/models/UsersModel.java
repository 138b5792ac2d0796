/*
 * Maps a user record in Firebase Realtime Database. Annotated getters and setters bind properties
 * to short keys such as UN, e and CA. block and online are primitive booleans, so they read as
 * false when their key is absent, while the Long fields read as null. The online accessors are
 * annotated with key on, and app has no annotation on its accessors, so it uses the bean name app.
 */
package com.privevan.morningkisses.models;

import com.google.firebase.database.PropertyName;

public class UsersModel {

    @PropertyName("UN")
    private String username;
    @PropertyName("e")
    private String email;
    @PropertyName("fN")
    private String fullname;
    @PropertyName("img")
    private String image;
    @PropertyName("app")
    private String app;
    /**
     * A primitive boolean, so it defaults to false both for a new object and when BL is missing.
     */
    @PropertyName("BL")
    private boolean block;
    /**
     * The field is annotated O, but the getter and setter are annotated on.
     */
    @PropertyName("O")
    private boolean online;
    @PropertyName("lS")
    private Long last_seen;
    @PropertyName("vC")
    private Long app_version_code;
    @PropertyName("vN")
    private String app_version_name;
    @PropertyName("CA")
    private Long created_at;

    /**
     * Without the annotation, the is prefix would give the bean name block. The annotation makes
     * it BL.
     */
    @PropertyName("BL")
    public boolean isBlock() {
        return block;
    }
    @PropertyName("BL")
    public void setBlock(boolean block) {
        this.block = block;
    }

    /**
     * Leaves block and online false and app and last_seen null. Set them separately when creating
     * a user record.
     */
    public UsersModel(String username, String email, String fullname, String image, Long app_version_code, String app_version_name, Long created_at){

        this.username = username;
        this.email = email;
        this.fullname = fullname;
        this.image = image;
        this.app_version_code = app_version_code;
        this.app_version_name = app_version_name;
        this.created_at = created_at;
    }

    /**
     * No annotation here, so the bean name app is used, which matches the field's key.
     */
    public String getApp() {
        return app;
    }

    public void setApp(String app) {
        this.app = app;
    }

    /**
     * Maps the online flag to key on.
     */
    @PropertyName("on")
    public boolean isOnline() {
        return online;
    }
    @PropertyName("on")
    public void setOnline(boolean online) {
        this.online = online;
    }

    @PropertyName("lS")
    public Long getLast_seen() {
        return last_seen;
    }
    @PropertyName("lS")
    public void setLast_seen(Long last_seen) {
        this.last_seen = last_seen;
    }

    @PropertyName("UN")
    public void setUsername(String username) {
        this.username = username;
    }
    @PropertyName("e")
    public void setEmail(String email) {
        this.email = email;
    }
    @PropertyName("fN")
    public void setFullname(String fullname) {
        this.fullname = fullname;
    }
    @PropertyName("img")
    public void setImage(String image) {
        this.image = image;
    }
    @PropertyName("vC")
    public Long getApp_version_code() {
        return app_version_code;
    }
    @PropertyName("vC")
    public void setApp_version_code(Long app_version_code) {
        this.app_version_code = app_version_code;
    }
    @PropertyName("vN")
    public String getApp_version_name() {
        return app_version_name;
    }
    @PropertyName("vN")
    public void setApp_version_name(String app_version_name) {
        this.app_version_name = app_version_name;
    }
    @PropertyName("CA")
    public Long getCreated_at() {
        return created_at;
    }
    @PropertyName("CA")
    public void setCreated_at(Long created_at) {
        this.created_at = created_at;
    }

    /**
     * Firebase needs this empty constructor to create the object from a snapshot.
     */
    public UsersModel(){
    }

    @PropertyName("UN")
    public String getUsername() {
        return username;
    }
    @PropertyName("e")
    public String getEmail() {
        return email;
    }
    @PropertyName("fN")
    public String getFullname() {
        return fullname;
    }
    @PropertyName("img")
    public String getImage() {
        return image;
    }
}
