/*
 * Turns trackball or hardware D-pad key events into one direction bit at a time (up 0x10, down
 * 0x20, left 0x40, right 0x80), calling the listener after each change. onKey dispatches by mode.
 * Mode 1 sets the bit on every event, and the run loop started by startDpadKey1 clears it once
 * cacheTime ms have passed since the last press. Mode 2 reacts only to a key's first down event,
 * and center releases. keyStates is volatile because the loop thread writes it.
 */
package com.melvilin.nes.input;

import android.view.KeyEvent;

import com.game.util.T;

public class Trackball implements Runnable {
    public boolean bolEnable;
    private GameKeyListener gameKeyListener;
    private int trackballWay = 1;//1:direct key;2:continuous key
    private volatile int keyStates;
    /**
     * Release delay in ms for mode 1; setCacheTime takes tenths of a second, so 3 gives 300.
     */
    private int cacheTime = 300;
    private volatile boolean bolRunning;
    /**
     * Set to -1 on start, so the loop's first tick clears any bit already held.
     */
    private long lPressDpadTime;

    public Trackball(GameKeyListener gameKeyListener) {
        this.gameKeyListener = gameKeyListener;
    }

    public int getKeyStates() {
        return keyStates;
    }

    public void reset() {
        keyStates = 0;
    }

    /**
     * Disabling zeroes the bits without calling the listener.
     */
    public void setEnabled(boolean bolEnable) {
        this.bolEnable = bolEnable;
        if (!this.bolEnable) {
            keyStates = 0;
            T.DEBUG("setEnabled"+bolEnable);
        }
    }

    /**
     * Center maps to 0 and unknown keys to -1, which callers treat as not handled.
     */
    private int getState(int keyCode) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_UP:
                return 0x10;
            case KeyEvent.KEYCODE_DPAD_LEFT:
                return 0x40;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                return 0x80;
            case KeyEvent.KEYCODE_DPAD_DOWN:
                return 0x20;
            case KeyEvent.KEYCODE_DPAD_CENTER:
                return 0;
            default:
                return -1;
        }
    }

    /**
     * Shares the lock with the run loop, so a press cannot interleave with a timed release. Up
     * events return true but leave the bit for the timer to clear, and a new direction replaces
     * the old one.
     */
    private synchronized boolean dpadKey1(int iKeyCode, KeyEvent ke) {
        if (iKeyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
            return false;
        }
        int iAction = ke.getAction();
        int iGameState = getState(iKeyCode);
        if (iGameState == -1) {
            return false;
        }
        if (iAction == KeyEvent.ACTION_DOWN) {
            lPressDpadTime = System.currentTimeMillis();
        }
        if (keyStates != iGameState) {
            keyStates = iGameState;
            gameKeyListener.onGameKeyChanged();
        }
        return true;
    }

    private boolean dpadKey2(int iKeyCode, KeyEvent ke) {
        int iRepeat = ke.getRepeatCount();
        int iAction = ke.getAction();
        // Repeats and up events are ignored, so a direction stays latched until another key's
        // first press.
        if (iRepeat > 0 || iAction != KeyEvent.ACTION_DOWN) {
            return false;
        }
        int iGameState;
        if (iKeyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
            iGameState = 0;
        } else {
            iGameState = getState(iKeyCode);
        }
        if (iGameState == -1) {
            return false;
        }
        if (keyStates != iGameState) {
            keyStates = iGameState;
            gameKeyListener.onGameKeyChanged();
        }
        return true;
    }

    public boolean onKey(int iKeyCode, KeyEvent ke) {
        return trackballWay == 1 ? dpadKey1(iKeyCode, ke) : dpadKey2(iKeyCode, ke);
    }

    public void startDpadKey1() {
        bolRunning = true;
        lPressDpadTime = -1;
        new Thread(this).start();
    }

    public void stopDpadKey1() {
        bolRunning = false;
    }

    public void setCacheTime(int time) {
        cacheTime = time * 100;
    }

    public void switchTrackBallWay(int newWay) {
        this.trackballWay = newWay;
        // Mode 1 starts the release thread only if none is running; mode 2 stops it, so latched
        // bits are no longer cleared by time.
        if ((newWay == 1) && (!bolRunning)) {
            startDpadKey1();
        } 
        if(newWay == 2){
            stopDpadKey1();
        }
    }

    public void run() {
        while (this.bolRunning) {
            try {
                // Polling every 300 ms means a bit is released between cacheTime and about
                // cacheTime + 300 ms after the last press.
                Thread.sleep(300);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            synchronized (this) {
                if ((System.currentTimeMillis() - lPressDpadTime >= cacheTime) && keyStates != 0) {
                    keyStates = 0;
                    gameKeyListener.onGameKeyChanged();
                }
            }
        }
    }
}
