package com.telrozo.protect.client;

/** A screen that re-renders itself when server state refreshes. */
public interface TmpScreen {
    /**
     * Called with a freshly parsed state instead of reopening the screen. Re-read everything from
     * it.
     */
    void refresh(ClientState state);
}
