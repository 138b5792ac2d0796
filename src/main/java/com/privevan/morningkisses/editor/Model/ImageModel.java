/*
 * Carries one image record for the Firebase Realtime Database, mapping each Java property to a
 * short stored key through @PropertyName: uploader to upl, link to lnk, tags to tg and creation
 * time to CA, while category keeps its own name. The annotation sits on the field and on both
 * accessors so reads and writes use the same key.
 */
package com.privevan.morningkisses.editor.Model;

import com.google.firebase.database.PropertyName;

import java.util.HashMap;
import java.util.Map;

public class ImageModel {

    @PropertyName("upl")
    private String Uploader;
    @PropertyName("lnk")
    private String link;
    @PropertyName("category")
    private String category;
    @PropertyName("tg")
    private Map<String, Object> tags = new HashMap<>();
    @PropertyName("CA")
    private Long Created_At;

    public ImageModel() {
        // Default constructor required for calls to DataSnapshot.getValue(ImageModel.class)
    }

    @PropertyName("upl")
    public String getUploader() {
        return Uploader;
    }

    @PropertyName("upl")
    public void setUploader(String uploader) {
        Uploader = uploader;
    }

    @PropertyName("lnk")
    public String getLink() {
        return link;
    }

    @PropertyName("lnk")
    public void setLink(String link) {
        this.link = link;
    }

    @PropertyName("category")
    public String getCategory() {
        return category;
    }

    @PropertyName("category")
    public void setCategory(String category) {
        this.category = category;
    }

    @PropertyName("tg")
    public Map<String, Object> getTags() {
        return tags;
    }

    @PropertyName("tg")
    public void setTags(Map<String, Object> tags) {
        this.tags = tags;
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
