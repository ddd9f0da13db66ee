/*
 * Singleton that plays sound effects and one looping music track under the on/off switches and
 * volumes in GameSettings. playSound and its variants all end in playSoundWithPitchAndPan, which
 * scales the requested volume by the global sound volume. The current track is held so
 * updatePlayback can reapply settings after they change, and dispose releases it.
 */
package com.fenrirel.sum_up_competitive.audio;

import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.utils.Disposable;
import com.fenrirel.sum_up_competitive.assets.GameAssets;
import com.fenrirel.sum_up_competitive.settings.GameSettings;

public class AudioManager implements Disposable {
    public static final AudioManager INSTANCE = new AudioManager();
    private Music music;
    private AudioManager() {}

    public Music getMusic() {
        return music;
    }

    /**
     * Plays the click at the given volume, the sound volume just chosen, unless sound is off.
     */
    public void playClick(float volume) {
        if (!GameSettings.INSTANCE.soundOn) return;
        GameAssets.instance.sounds.clickSound.play(volume);
    }

    /**
     * The track is kept even while music is off, so updatePlayback can start it once the setting
     * turns on. It loops either way.
     */
    public void setTrack(Music music) {
        this.music = music;
        music.setLooping(true);
        if (GameSettings.INSTANCE.musicOn) {
            music.setVolume(GameSettings.INSTANCE.musicVolume);
            music.play();
        }
    }


    public void playSound(Sound sound) {
        playSoundWithVolume(sound, 1);
    }

    public void playSoundWithVolume(Sound sound, float volume) {
        playSoundWithPitch(sound, volume, 1);
    }

    public void playSoundWithPitch(Sound sound, float volume ,float pitch) {
        playSoundWithPitchAndPan(sound, volume, pitch,0);
    }

    public void playSoundWithPitchAndPan(Sound sound, float volume, float pitch, float pan) {
        if (!GameSettings.INSTANCE.soundOn) return;

        // Example: soundVolume 0.5 and volume 0.8 play at 0.4; pitch 1 is unchanged and pan 0 is
        // centred.
        sound.play(GameSettings.INSTANCE.soundVolume * volume, pitch, pan);
    }

    public void updatePlayback() {
        if (music == null) return;

        // The volume is applied even while music is off, so it is already right when playback
        // starts again.
        music.setVolume(GameSettings.INSTANCE.musicVolume);

        if (GameSettings.INSTANCE.musicOn) {
            // Playing only when not already playing avoids restarting the track; pausing rather
            // than stopping lets it continue where it left off.
            if (!music.isPlaying()) music.play();
        } else {
            music.pause();
        }
    }

    public void stopMusic() {
        if (music != null) {
            music.stop();
        }
    }

    @Override
    public void dispose() {
        if (music != null) music.dispose();
    }
}
