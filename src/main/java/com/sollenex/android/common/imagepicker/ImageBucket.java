package com.sollenex.android.common.imagepicker;

/**
 * One entry of the picker: an album (name, cover image and count) or a single image. Two entries
 * are equal when they show the same image.
 */
public class ImageBucket {
    private String name;
    private String imageUri;
    private int count;

    public ImageBucket(String name, String imageUri, int count) {
        this.name = name;
        this.imageUri = imageUri;
        this.count = count;
    }

    public String getName() {
        return name;
    }

    public String getImageUri() {
        return imageUri;
    }

    public String getCountText() {
        return String.valueOf(count);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ImageBucket && imageUri != null && imageUri.equals(((ImageBucket) o).imageUri);
    }

    @Override
    public int hashCode() {
        return imageUri == null ? 0 : imageUri.hashCode();
    }
}
