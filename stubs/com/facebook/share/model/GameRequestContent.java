// Stand-in for the Facebook SDK's game request content (the SDK can't be had here). The Builder
// sets the title with b(), the message with a(String), the recipients with a(List) and builds
// with a().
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

        public Builder b(String title) {
            return this;
        }

        public Builder a(String message) {
            return this;
        }

        public Builder a(List<String> recipients) {
            this.recipients = new ArrayList<>(recipients);
            return this;
        }

        public GameRequestContent a() {
            return new GameRequestContent(recipients);
        }
    }
}
