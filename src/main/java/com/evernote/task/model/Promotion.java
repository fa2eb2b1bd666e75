package com.evernote.task.model;

import java.io.Serializable;

/**
 * A promotion banner of the task home: the link it opens and the image it shows.
 */
public class Promotion implements Serializable {

    private final String url;
    private final String image;

    public Promotion(String url, String image) {
        this.url = url;
        this.image = image;
    }

    public String getUrl() {
        return url;
    }

    public String getImage() {
        return image;
    }
}
