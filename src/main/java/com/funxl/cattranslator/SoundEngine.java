/*
 * Holds one shared engine with two parallel arrays, file paths and media players, indexed by slot.
 * cBegin sizes both arrays and cLoadSound fills a path, so cBegin must run before any cLoadSound.
 * cStartAllSounds then builds a fresh player for each filled slot.
 */
package com.funxl.cattranslator;

import android.media.MediaPlayer;

/**
 * Plays sound files in slots: cBegin makes the slots, cLoadSound puts a file in one, and
 * cStartAllSounds plays every loaded slot from its start.
 */
public class SoundEngine {
    private static SoundEngine instance;
    private String[] paths = new String[0];
    private MediaPlayer[] players = new MediaPlayer[0];

    /**
     * Creates the shared engine on the first call and returns that same object after.
     */
    public static SoundEngine getInstance() {
        if (instance == null) {
            instance = new SoundEngine();
        }
        return instance;
    }

    /**
     * Replaces both arrays, so paths loaded before are forgotten. Any later slot must be below
     * count.
     */
    public void cBegin(int count) {
        paths = new String[count];
        players = new MediaPlayer[count];
    }

    public void cLoadSound(int slot, String path) {
        paths[slot] = path;
    }

    public void cStartAllSounds() {
        for (int i = 0; i < paths.length; i++) {
            if (paths[i] == null)
                continue;

            // A slot that fails to load or prepare is logged, and the loop goes on with the next
            // slot.
            try {
                // The slot's previous player is released first, so a second call restarts each
                // sound instead of playing a second copy over it.
                if (players[i] != null) {
                    players[i].release();
                }
                players[i] = new MediaPlayer();
                players[i].setDataSource(paths[i]);
                players[i].prepare();
                players[i].start();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
