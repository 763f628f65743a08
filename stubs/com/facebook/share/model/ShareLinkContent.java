/* Stand-in for the Facebook SDK's ShareLinkContent (see com.facebook.FacebookSdk). */
package com.facebook.share.model;

import android.net.Uri;

public class ShareLinkContent {
    private final String title;
    private final Uri contentUrl;

    ShareLinkContent(Builder b) {
        this.title = b.title;
        this.contentUrl = b.contentUrl;
    }

    @Override
    public String toString() {
        return "link \"" + title + "\" " + contentUrl;
    }

    public static class Builder {
        private String title;
        private Uri contentUrl;

        public Builder setContentTitle(String title) {
            this.title = title;
            return this;
        }

        /**
         * Dropped, like the image URL; the SDK keeps both.
         */
        public Builder setContentDescription(String description) {
            return this;
        }

        public Builder setImageUrl(Uri imageUrl) {
            return this;
        }

        public Builder setContentUrl(Uri contentUrl) {
            this.contentUrl = contentUrl;
            return this;
        }

        public ShareLinkContent build() {
            return new ShareLinkContent(this);
        }
    }
}
