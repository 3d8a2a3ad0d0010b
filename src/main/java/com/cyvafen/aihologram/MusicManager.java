/*
 * Holds one MediaPlayer for the click sound and one looping player for the theme, and saves the
 * sound and music switches through MainActivity variables as "1" or "0". Muting sets the volume to
 * 0 instead of stopping playback, so the theme keeps playing silently and is heard again at once
 * when re-enabled. The constructor starts the theme before applying the saved switches, and
 * applying each switch sends a tracking event.
 */
package com.cyvafen.aihologram;

import android.media.MediaPlayer;

import java.util.HashMap;

public class MusicManager {
    private MainActivity mActivity;

    public static String CLICK_SND = "click";
    public static String THEME = "theme";

    private boolean isMusicEnabled = false;
    private boolean isSoundsEnabled = false;

    private HashMap<String, MediaPlayer> sounds = new HashMap<>();
    private HashMap<String, MediaPlayer> music = new HashMap<>();

    public MusicManager(MainActivity activity) {
        mActivity = activity;

        sounds.put(CLICK_SND, MediaPlayer.create(mActivity, R.raw.click));

        music.put(THEME, MediaPlayer.create(mActivity, R.raw.music));
        music.get(THEME).setLooping(true);
        StartMusic();

        SetSounds(IsSoundsEnabled());
        SetMusic(IsMusicEnabled());
    }

    /*
    SOUNDS
     */
    public void PlaySound(String key) {
        // Restarts the sound from the beginning even if it is already playing; an unknown key
        // gives null, and the resulting exception is swallowed.
        if (isSoundsEnabled) {
            try {
                MediaPlayer mp = sounds.get(key);
                if (mp.isPlaying()) {
                    mp.pause();
                }
                mp.seekTo(0);
                mp.start();
            } catch (Exception e) {
            }
        }
    }

    public boolean IsSoundsEnabled() {
        return mActivity.getVar("isSoundsEnabled").equals("1");
    }

    public void ToggleSounds() {
        // Flips the saved value rather than the field, so the result follows what was stored.
        isSoundsEnabled = !IsSoundsEnabled();
        mActivity.setVar("isSoundsEnabled", isSoundsEnabled ? "1" : "0");

        SetSounds(isSoundsEnabled);
    }

    private void SetSounds(boolean isSoundsEnabled) {
        mActivity.TrackEvent("Button", "Sounds", "Set=" + (isSoundsEnabled ? 1 : 0), isSoundsEnabled ? 1 : 0);

        this.isSoundsEnabled = isSoundsEnabled;

        for (String key : sounds.keySet()) {
            sounds.get(key).setVolume(isSoundsEnabled ? 1.0f : 0.0f, isSoundsEnabled ? 1.0f : 0.0f);
        }
    }


    /*
    MUSIC
     */
    public boolean IsMusicEnabled() {
        return mActivity.getVar("isMusicEnabled").equals("1");
    }

    public void ToggleMusic() {
        isMusicEnabled = !IsMusicEnabled();
        mActivity.setVar("isMusicEnabled", isMusicEnabled ? "1" : "0");

        SetMusic(isMusicEnabled);
    }

    private void SetMusic(boolean isMusicEnabled) {
        mActivity.TrackEvent("Button", "Music", "Set=" + (isMusicEnabled ? 1 : 0), isMusicEnabled ? 1 : 0);

        this.isMusicEnabled = isMusicEnabled;

        for (String key : music.keySet()) {
            music.get(key).setVolume(isMusicEnabled ? 1.0f : 0.0f, isMusicEnabled ? 1.0f : 0.0f);
        }
    }

    public void StartMusic() {
        if (!music.get(THEME).isPlaying()) {
            music.get(THEME).start();
        }
    }

    public void StopMusic() {
        if (music.get(THEME).isPlaying()) {
            // Pauses so that StartMusic resumes from the same position.
            music.get(THEME).pause();
        }
    }

    /**
     * Frees every player; none of this manager's players can be used afterwards.
     */
    public void Release() {
        for (String key : sounds.keySet()) {
            sounds.get(key).release();
        }
        for (String key : music.keySet()) {
            music.get(key).release();
        }
    }
}
