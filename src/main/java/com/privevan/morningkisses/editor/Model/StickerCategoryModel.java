package com.privevan.morningkisses.editor.Model;

import com.google.firebase.database.PropertyName;

/**
 * A PhotoEditor/Stickers/{name} node as Add_Stickers_Fragment writes it: Name, URL (download
 * URL of the icon), lnk (storage path) and CA (server timestamp).
 */
public class StickerCategoryModel {

    @PropertyName("Name")
    private String Name;
    @PropertyName("URL")
    private String URL;
    @PropertyName("lnk")
    private String link;
    @PropertyName("CA")
    private Long Created_At;

    public StickerCategoryModel() {
        // Default constructor required for calls to DataSnapshot.getValue(StickerCategoryModel.class)
    }

    @PropertyName("Name")
    public String getName() {
        return Name;
    }

    @PropertyName("Name")
    public void setName(String name) {
        Name = name;
    }

    @PropertyName("URL")
    public String getURL() {
        return URL;
    }

    @PropertyName("URL")
    public void setURL(String URL) {
        this.URL = URL;
    }

    @PropertyName("lnk")
    public String getLink() {
        return link;
    }

    @PropertyName("lnk")
    public void setLink(String link) {
        this.link = link;
    }

    @PropertyName("CA")
    public Long getCreated_At() {
        return Created_At;
    }

    @PropertyName("CA")
    public void setCreated_At(Long created_At) {
        Created_At = created_At;
    }
}
