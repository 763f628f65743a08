/* Stand-in for the Facebook SDK's SharePhotoContent (see com.facebook.FacebookSdk). */
package com.facebook.share.model;

import java.util.List;

/**
 * Only the photo count is kept here, unlike the SDK's photo list.
 */
public class SharePhotoContent {
    private final int count;

    SharePhotoContent(int count) {
        this.count = count;
    }

    @Override
    public String toString() {
        return count + " photo(s)";
    }

    public static class Builder {
        private int count;

        public Builder setPhotos(List<SharePhoto> photos) {
            this.count = photos.size();
            return this;
        }

        public SharePhotoContent build() {
            return new SharePhotoContent(count);
        }
    }
}
