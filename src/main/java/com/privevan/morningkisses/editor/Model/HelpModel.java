/*
 * Plain holder for three string values, a key, a video image and a title, each stored and returned
 * as given by its setter and getter, with unset fields left null.
 */
package com.privevan.morningkisses.editor.Model;

public class HelpModel {

    private String Key;
    private String VideoImage;
    private String Title;

    public String getKey() {
        return Key;
    }

    public void setKey(String key) {
        Key = key;
    }

    public String getVideoImage() {
        return VideoImage;
    }

    public void setVideoImage(String videoImage) {
        VideoImage = videoImage;
    }

    public String getTitle() {
        return Title;
    }

    public void setTitle(String title) {
        Title = title;
    }
}
