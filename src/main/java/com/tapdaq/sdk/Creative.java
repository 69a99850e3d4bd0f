package com.tapdaq.sdk;

import android.graphics.Bitmap;

/**
 * The served image of an advert: its id and URL, and the bitmap once it has been cached.
 */
class Creative {

    private final String id;
    private final String imageUrl;
    private Bitmap image;

    Creative(String id, String imageUrl) {
        this.id = id;
        this.imageUrl = imageUrl;
    }

    String getId() {
        return id;
    }

    String getImageUrl() {
        return imageUrl;
    }

    Bitmap getImage() {
        return image;
    }

    void setImage(Bitmap image) {
        this.image = image;
    }
}
