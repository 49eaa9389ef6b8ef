/*
 * Items are made through the nested Builder: set only the fields you want, then build() copies
 * them all into a new item. Strings never set stay null and ints never set stay 0. Only sticky can
 * change after building, through setSticky, and it starts false. NotificationHelper reads the
 * title, content and sticky flag.
 */
package com.galvivan.util.notification;

import android.content.Context;

/**
 * One notification to show: its title (the sender's nickname), content, avatar, tag (the group
 * id), style and discussion type. A sticky one stays until it is cleared.
 */
public class NotificationItem {

    /**
     * The fields are package-private so NotificationHelper, in the same package, can read them
     * directly.
     */
    final Context context;
    final String title;
    final String content;
    final String avatar;
    final String tag;
    final int style;
    final int discussType;
    boolean sticky;

    private NotificationItem(Builder builder) {
        context = builder.context;
        title = builder.title;
        content = builder.content;
        avatar = builder.avatar;
        tag = builder.tag;
        style = builder.style;
        discussType = builder.discussType;
    }

    public void setSticky(boolean sticky) {
        this.sticky = sticky;
    }

    public static class Builder {
        /**
         * The context is fixed by the constructor. Every other field may be set any number of
         * times, and the last value wins. Each setter returns the builder so calls can be chained.
         */
        private final Context context;
        private String title;
        private String content;
        private String avatar;
        private String tag;
        private int style;
        private int discussType;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setContent(String content) {
            this.content = content;
            return this;
        }

        public Builder setAvatar(String avatar) {
            this.avatar = avatar;
            return this;
        }

        public Builder setTag(String tag) {
            this.tag = tag;
            return this;
        }

        public Builder setStyle(int style) {
            this.style = style;
            return this;
        }

        public Builder setDiscussType(int discussType) {
            this.discussType = discussType;
            return this;
        }

        public NotificationItem build() {
            return new NotificationItem(this);
        }
    }
}
