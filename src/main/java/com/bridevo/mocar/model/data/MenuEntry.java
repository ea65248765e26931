/*
 * Describes one menu row: an icon and a title resource, an Intent to launch, a bound flag and a
 * view type. The constructor is private, so instances come only from Builder, and callers read the
 * fields through getters.
 */
package com.bridevo.mocar.model.data;

import android.content.Intent;
import android.support.annotation.DrawableRes;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;

public class MenuEntry {

    private boolean bound;

    @DrawableRes
    private int icon;

    @StringRes
    private int title;

    private Intent intent;

    /**
     * Stays NORMAL unless the builder calls type.
     */
    private ItemViewType type = ItemViewType.NORMAL;

    private MenuEntry() {
    }

    @DrawableRes
    public int getIcon() {
        return icon;
    }

    public Intent getIntent() {
        return intent;
    }

    @StringRes
    public int getTitle() {
        return title;
    }

    public boolean isBound() {
        return bound;
    }

    public ItemViewType getType() {
        return type;
    }

    /**
     * Gives each row kind an int code: NORMAL is 0 and SWITCH is 1.
     */
    public enum ItemViewType {

        NORMAL(0),
        SWITCH(1);

        public int value;

        ItemViewType(int value) {
            this.value = value;
        }
    }

    public static class Builder {

        private MenuEntry item = new MenuEntry();

        public Builder() {
        }

        public Builder icon(@DrawableRes int icon) {
            item.icon = icon;
            return this;
        }

        public Builder title(@StringRes int title) {
            item.title = title;
            return this;
        }

        public Builder intent(@Nullable Intent intent) {
            item.intent = intent;
            return this;
        }

        public Builder bound() {
            item.bound = true;
            return this;
        }

        public Builder type(ItemViewType type) {
            item.type = type;
            return this;
        }

        /**
         * bound and unbound write the same flag, so the last call wins. The flag is false if
         * neither is called.
         */
        public Builder unbound() {
            item.bound = false;
            return this;
        }

        /**
         * Returns the same instance on every call. Setters called after build still change an
         * entry that was already handed out.
         */
        public MenuEntry build() {
            return item;
        }
    }
}
