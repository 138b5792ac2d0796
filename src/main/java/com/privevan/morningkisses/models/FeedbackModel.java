/*
 * Holds one feedback record for Firebase mapping. The @PropertyName annotations on both the fields
 * and the accessors make the stored keys UID, feedback and CA, not bean-derived names such as
 * created_at. The empty constructor lets the database create an instance before calling the
 * setters.
 */
package com.privevan.morningkisses.models;

import com.google.firebase.database.PropertyName;

public class FeedbackModel {

    @PropertyName("UID")
    private String UID;
    @PropertyName("feedback")
    private String feedback;
    @PropertyName("CA")
    private Long created_at;

    public FeedbackModel(){
    }

    @PropertyName("UID")
    public String getUID() {
        return UID;
    }
    @PropertyName("UID")
    public void setUID(String UID) {
        this.UID = UID;
    }

    @PropertyName("feedback")
    public String getFeedback() {
        return feedback;
    }
    @PropertyName("feedback")
    public void setFeedback(String feedback) {
        this.feedback = feedback;
    }

    @PropertyName("CA")
    public Long getCreated_at() {
        return created_at;
    }
    @PropertyName("CA")
    public void setCreated_at(Long created_at) {
        this.created_at = created_at;
    }
}
