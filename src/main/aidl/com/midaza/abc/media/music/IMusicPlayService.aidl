package com.midaza.abc.media.music;

import com.midaza.abc.media.music.Music;
import com.midaza.abc.media.music.IMusicPlayListener;

interface IMusicPlayService {
    void setNotWifiPlayMode(int notWifiPlayMode);
    boolean play(in Music music);
    boolean playList(in List<Music> musicList, int fromIndex);
    void setPlayMode(int mode);
    int getPlayMode();
    boolean seekTo(int msec);
    int doAction(int action);
    Music getMusic();
    int getState();
    int getDuration();
    int getCurrentPosition();
    int getAudioSessionId();
    void registerPlayListener(IMusicPlayListener listener);
    void unRegisterPlayListener(IMusicPlayListener listener);
}
