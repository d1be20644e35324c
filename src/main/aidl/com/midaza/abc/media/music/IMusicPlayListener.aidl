package com.midaza.abc.media.music;

import com.midaza.abc.media.music.Music;

interface IMusicPlayListener {
    void onPreparing(in Music music);
    void onStart(in Music music);
    void onPlaying(int position, int duration);
    void onBuffering(float progress);
    void onPause();
    void onComplete(in Music music);
    void onExit();
    void onPlayModeChanged(int mode);
    void onNotWifi(in Music music);
    void onDebug(String msg);
}
