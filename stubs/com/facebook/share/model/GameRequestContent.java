// Stand-in for the Facebook SDK's game request content (the SDK can't be had here).
package com.facebook.share.model;

import java.util.ArrayList;
import java.util.List;

public class GameRequestContent {

    private final List<String> recipients;

    private GameRequestContent(List<String> recipients) {
        this.recipients = recipients;
    }

    public List<String> getRecipients() {
        return recipients;
    }

    public static class Builder {

        private List<String> recipients = new ArrayList<>();

        /**
         * This stub drops the title and message, while the Facebook SDK's builder keeps both.
         */
        public Builder setTitle(String title) {
            return this;
        }

        public Builder setMessage(String message) {
            return this;
        }

        public Builder setRecipients(List<String> recipients) {
            this.recipients = new ArrayList<>(recipients);
            return this;
        }

        public GameRequestContent build() {
            return new GameRequestContent(recipients);
        }
    }
}
