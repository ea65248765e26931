/*
 * A row is made only through Builder: the builder collects the fields, build copies them into a
 * new item, and afterwards only content can change.
 */
package com.bridevo.mocar.data;

/**
 * One row of the profile list: index is its place, id marks special rows, content is the value
 * shown and may be replaced after the row is built.
 */
public class UserDetailItem {
    public final int index;
    public final String title;
    public String content;
    public final boolean clickable;
    public final int id;

    /**
     * Copies the values, so later builder calls do not touch rows already built.
     */
    private UserDetailItem(Builder builder) {
        index = builder.index;
        title = builder.title;
        content = builder.content;
        clickable = builder.clickable;
        id = builder.id;
    }

    public static class Builder {
        private final int index;
        private final String title;
        private String content;
        private boolean clickable;
        /**
         * Options left unset keep Java defaults: content null, clickable false, id 0.
         */
        private int id;

        public Builder(int index, String title) {
            this.index = index;
            this.title = title;
        }

        public Builder content(String content) {
            this.content = content;
            return this;
        }

        public Builder clickable(boolean clickable) {
            this.clickable = clickable;
            return this;
        }

        public Builder id(int id) {
            this.id = id;
            return this;
        }

        /**
         * Each call makes a new item, so one builder can produce several equal rows.
         */
        public UserDetailItem build() {
            return new UserDetailItem(this);
        }
    }
}
