/*
 * Pure helpers that pick which track comes next, matching tracks by equals through List.indexOf.
 * onPlayComplate applies the play mode when a track ends. getPreviousIndex and getNextIndex serve
 * the manual previous and next actions, return sentinel codes at the list ends, and return null
 * when the current track is missing or not found.
 */
package com.midaza.abc.media.music;

import java.util.List;
import java.util.Random;

public class MusicUtils {

    /**
     * 播放完成时，获取下一个播放的音频信息
     *
     * @param currentMusic
     * @param musicList
     * @param mode
     * @return 下一个播放的音频信息
     */
    public static Music onPlayComplate(Music currentMusic, List<Music> musicList, int mode) {
        Music music = null;
        switch (mode) {
            case MusicPlayService.MODE_NONE:
                break;
            case MusicPlayService.MODE_SINGLE_LOOP:
                music = currentMusic;
                break;
            case MusicPlayService.MODE_LIST_LOOP:
                if (null != musicList) {
                    int index = musicList.indexOf(currentMusic);
                    if (index != -1) {
                        index++;
                        // Wraps around; for example, finishing index 2 of 3 tracks plays index 0.
                        if (index > musicList.size() - 1) {
                            index = 0;
                        }
                        music = musicList.get(index);
                    }
                }
                break;
            case MusicPlayService.MODE_LIST_RANDOM:
                if (null != musicList) {
                    int index = musicList.indexOf(currentMusic);
                    if (index != -1) {
                        // Any index may be chosen, including the track that just ended; the
                        // current track only has to be in the list.
                        index = new Random().nextInt(musicList.size());
                        music = musicList.get(index);
                    }
                }
                break;
            case MusicPlayService.MODE_LIST_SEQUENCE:
                if (null != musicList) {
                    int index = musicList.indexOf(currentMusic);
                    if (index != -1) {
                        index++;
                        // After the last track nothing is returned, so playback stops.
                        if (index <= musicList.size() - 1) {
                            music = musicList.get(index);
                        }
                    }
                }
                break;
        }
        return music;
    }

    /**
     * 点击“上一曲”时，获取上一个播放的索引
     *
     * @param currentMusic
     * @return Integer -1 表示前面已经是第一首，其他值表示索引，null表示出现警常
     */
    public static Integer getPreviousIndex(Music currentMusic, List<Music> musicList) {
        int index;
        if (null == currentMusic || null == musicList) {
            return null;
        } else {
            index = musicList.indexOf(currentMusic);
            if (index == -1) {
                return null;
            } else {
                // A current track at index 0 yields -1, the code the service returns for "already
                // first".
                index--;
            }
        }
        return index;
    }

    /**
     * 点击“下一首”时，获取下一个播放的索引
     *
     * @param currentMusic
     * @return Integer -2 表示前面已经是最后一首，其他值表示索引，null表示出现警常
     */
    public static Integer getNextIndex(Music currentMusic, List<Music> musicList) {
        int index;
        if (null == currentMusic || null == musicList) {
            return null;
        } else {
            index = musicList.indexOf(currentMusic);
            if (index == -1) {
                return null;
            } else {
                // The last track returns -2 instead of an index, so next never wraps.
                if (index >= musicList.size() - 1) {
                    return -2;
                } else {
                    index++;
                }
            }
        }
        return index;
    }
}
