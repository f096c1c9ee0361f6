package com.facebook.share.model;

import android.net.Uri;

/** Stand-in for the Facebook SDK's link content. */
public class ShareLinkContent extends ShareContent {
    public static class Builder {
        private final ShareLinkContent content = new ShareLinkContent();

        public Builder setContentUrl(Uri url) {
            content.extras.putParcelable("contentUrl", url);
            return this;
        }

        public Builder setContentTitle(String title) {
            content.extras.putString("contentTitle", title);
            return this;
        }

        public Builder setContentDescription(String description) {
            content.extras.putString("contentDescription", description);
            return this;
        }

        public ShareLinkContent build() {
            return content;
        }
    }
}
