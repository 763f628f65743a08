/* Stand-in for the Facebook SDK's GameRequestContent (see com.facebook.FacebookSdk). */
package com.facebook.share.model;

public class GameRequestContent {
    private final String title;
    private final String to;

    GameRequestContent(Builder b) {
        this.title = b.title;
        this.to = b.to;
    }

    public String getTitle() {
        return title;
    }

    /** The recipients' ids, comma-separated, or null. */
    public String getTo() {
        return to;
    }

    public static class Builder {
        private String title;
        private String to;

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        /**
         * The message is dropped; the SDK's content keeps it.
         */
        public Builder setMessage(String message) {
            return this;
        }

        public Builder setTo(String to) {
            this.to = to;
            return this;
        }

        public GameRequestContent build() {
            return new GameRequestContent(this);
        }
    }
}
