package com.melvilin.nes.input;

/**
 * Callback that Trackball and VirtualKeypad call after their key-state bitmask changes.
 */
public interface GameKeyListener {
    public void onGameKeyChanged();
}
