package com.facebook.share.model;

import android.net.Uri;

/** Stand-in for the Facebook SDK's photo. */
public class SharePhoto {
    private Uri imageUrl;

    public Uri getImageUrl() {
        return imageUrl;
    }

    public static class Builder {
        private final SharePhoto photo = new SharePhoto();

        public Builder setImageUrl(Uri imageUrl) {
            photo.imageUrl = imageUrl;
            return this;
        }

        public SharePhoto build() {
            return photo;
        }
    }
}
