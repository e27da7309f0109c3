package com.belmevex.beautycamera.data;

/**
 * A list entry: an image resource id (an icon, or a raw tone curve for filters) and its name.
 */
public class ItemFilter {
    private int image;
    private String name;

    public ItemFilter(int image, String name) {
        this.image = image;
        this.name = name;
    }

    public int getImage() {
        return image;
    }

    public String getName() {
        return name;
    }
}
