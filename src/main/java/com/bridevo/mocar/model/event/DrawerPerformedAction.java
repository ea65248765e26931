/*
 * Event that tells whether a drawer was opened or closed. The Action helpers test which one.
 */
package com.bridevo.mocar.model.event;

public class DrawerPerformedAction {

    public enum Action {
        OPENED,
        CLOSED;

        public boolean isOpened() {
            return OPENED == this;
        }

        public boolean isClosed() {
            return CLOSED == this;
        }
    }

    public final Action action;

    public DrawerPerformedAction(Action action) {
        this.action = action;
    }
}
