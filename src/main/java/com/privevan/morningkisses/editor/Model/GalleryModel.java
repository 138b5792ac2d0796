package com.privevan.morningkisses.editor.Model;

/**
 * A gallery category: the key under PhotoEditor/Gallery/Categories and its name C. The spinner's
 * ArrayAdapter shows toString(), so the name.
 */
public class GalleryModel {

    private String id;
    private String name;

    public GalleryModel(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return name;
    }
}
