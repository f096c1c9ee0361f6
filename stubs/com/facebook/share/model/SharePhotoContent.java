package com.facebook.share.model;

import android.net.Uri;

import java.util.ArrayList;

/** Stand-in for the Facebook SDK's photo content. */
public class SharePhotoContent extends ShareContent {
    public static class Builder {
        private final ArrayList<Uri> photos = new ArrayList<>();

        public Builder addPhoto(SharePhoto photo) {
            photos.add(photo.getImageUrl());
            return this;
        }

        public SharePhotoContent build() {
            SharePhotoContent content = new SharePhotoContent();
            content.extras.putParcelableArrayList("photos", photos);
            return content;
        }
    }
}
