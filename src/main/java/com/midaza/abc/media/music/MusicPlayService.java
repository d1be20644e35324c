/*
 * Background service that owns one MediaPlayer, plays a single track or a list, and reports
 * playback to registered listeners. Clients reach it through the binder returned by onBind: play
 * resets the player and prepares the new source asynchronously, and the prepared callback starts
 * it. Every state change goes through changeState, which stores the state, starts or stops a 200
 * ms progress poll and notifies listeners. On completion, MusicUtils picks the next track from the
 * play mode, and that track goes through the same binder play. Incoming ringing and outgoing calls
 * pause playback, and ACTION_EXIT releases the player and stops the service.
 */
package com.midaza.abc.media.music;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.v4.app.NotificationCompat;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.midaza.abc.log.debug.ALogger;
import com.midaza.abc.utils.SysUtils;
import com.midaza.abc.utils.ToastUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class MusicPlayService extends Service {

    public static final String ACTION_NOTIFICATION = "com.midaza.abc.Action_MusicPlayService_Notification_Trigger";

    static final String TAG = "MusicPlayService";

    public static final String EXTRA_NOTIFICATION_MUSIC = "notification_music";

    // 播放服务动作 ：暂停播放
    public static final int ACTION_PAUSE = 1;
    // 播放服务动作 ：恢复播放
    public static final int ACTION_RESUME = 2;
    // 播放服务动作 ：播放上一首
    public static final int ACTION_PREVIOUS = 3;
    // 播放服务动作 ：播放下一首
    public static final int ACTION_NEXT = 4;
    // 播放服务动作 ：退出播放服务
    public static final int ACTION_EXIT = 5;

    // 播放状态：播放器重置
    public static final int STATE_RESET = 0;
    // 播放状态：播放器缓冲
    public static final int STATE_PREPARING = 1;
    // 播放状态：播放器播放
    public static final int STATE_START = 2;
    // 播放状态：播放器暂停
    public static final int STATE_PAUSE = 3;
    // 播放状态：播放完成
    public static final int STATE_COMPLATE = 4;
    // 播放状态：播放服务被退出
    public static final int STATE_EXIT = 5;

    // 播放模式：不重复播放
    public static final int MODE_NONE = 0;
    // 播放模式：单曲循环
    public static final int MODE_SINGLE_LOOP = 1;
    // 播放模式：列表循环
    public static final int MODE_LIST_LOOP = 2;
    // 播放模式：列表随机
    public static final int MODE_LIST_RANDOM = 3;
    // 播放模式：列表顺序播放，结束播放
    public static final int MODE_LIST_SEQUENCE = 4;

    // 非WIFI网络状态下播放模式：拒绝播放
    public static final int NOT_WIFI_PLAY_REFUSE = 0;
    // 非WIFI网络状态下播放模式：允许播放一次
    public static final int NOT_WIFI_PLAY_ONCE = 1;
    // 非WIFI网络状态下播放模式：本次运行允许播放，不再提示
    public static final int NOT_WIFI_PLAY_ALWAYS = 2;

    /**
     * Starts at NOT_WIFI_PLAY_REFUSE for each service instance, so a new instance refuses online
     * tracks off Wi-Fi until a client changes the mode.
     */
    private int mNotWifiPlayMode = NOT_WIFI_PLAY_REFUSE;

    private MediaPlayer mMediaPlayer;

    /**
     * The binder methods read this to decide which player calls are valid. For example, pause only
     * acts in STATE_START.
     */
    private AtomicInteger mState = new AtomicInteger(STATE_RESET);

    private List<IMusicPlayListener> mPlayListeners;

    private Music mMusic;
    private List<Music> mMusicList;

    /**
     * Defaults to 0, which is MODE_NONE, so a single played track stops at completion.
     */
    private int mMode;

    /**
     * Bound to the thread that creates the service, so the progress poll and its player calls run
     * on that thread.
     */
    private Handler mHandler = new Handler();

    // Registered in onCreate and unregistered in onDestroy.
    private PhoneStateListener mPhoneStateListener;

    /**
     * Reports the position every 200 ms while the player is playing. Once isPlaying is false it
     * stops reposting itself, and changeState(STATE_START) is what starts it again.
     */
    private Runnable mPlayingRunnable = new Runnable() {
        @Override
        public void run() {
            if (mMediaPlayer.isPlaying()) {
                final int currPos = mMediaPlayer.getCurrentPosition();
                final int total = mMediaPlayer.getDuration();
                progressing(currPos, total);
                mHandler.postDelayed(this, 200);
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        mMediaPlayer = new MediaPlayer();
        mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                // Reached only after prepareAsync in play completes, so STATE_PREPARING always
                // comes before STATE_START for a new track.
                mMediaPlayer.start();
                changeState(STATE_START);
            }
        });
        mMediaPlayer.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
            @Override
            public void onBufferingUpdate(MediaPlayer mediaPlayer, int progress) {
                // Converts the player's 0 to 100 percentage to a fraction; for example, 45 becomes
                // 0.45.
                buffering(progress / 100f);
            }
        });
        mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                // Listeners get onComplete first; only then is the next track chosen from the list
                // and mode.
                changeState(STATE_COMPLATE);
                Music music = MusicUtils.onPlayComplate(mMusic, mMusicList, mMode);
                // mBinder is null until the first bind, so no follow-up track plays before a
                // client has connected.
                if (null != music && null != mBinder) {
                    try {
                        mBinder.play(music);
                    } catch (RemoteException e) {
                        ALogger.e(TAG, e);
                    }
                }
            }
        });

        try {
            TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Service.TELEPHONY_SERVICE);
            mPhoneStateListener = new PhoneStateListener() {
                @Override
                public void onCallStateChanged(int state, String incomingNumber) {
                    // Only ringing pauses. Going off hook or idle changes nothing, and playback
                    // does not resume by itself after the call.
                    switch (state) {
                        case TelephonyManager.CALL_STATE_IDLE:
                            break;
                        case TelephonyManager.CALL_STATE_OFFHOOK:
                            break;
                        case TelephonyManager.CALL_STATE_RINGING: // 电话进来时
                            if (null != mBinder) {
                                try {
                                    mBinder.doAction(MusicPlayService.ACTION_PAUSE);
                                    ToastUtils.showToast("暂停");
                                } catch (RemoteException e) {
                                    // If pausing throws, the service stops itself instead.
                                    stopSelf();
                                }
                            }
                            break;
                    }
                }
            };
            telephonyManager.listen(mPhoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
        } catch (SecurityException e) {
            debug("权限异常：READ_PHONE_STATE");
        }

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_NEW_OUTGOING_CALL);
        intentFilter.setPriority(1000);
        registerReceiver(mOutgoingCallReceiver, intentFilter);
    }

    @Override
    public void onDestroy() {
        // Removes the foreground notification as the service goes away.
        stopForeground(true);
        // Also releases the player of a service that ends without ACTION_EXIT; after an exit the
        // second release does nothing.
        mHandler.removeCallbacks(mPlayingRunnable);
        mMediaPlayer.release();
        ((TelephonyManager) getSystemService(Service.TELEPHONY_SERVICE)).listen(mPhoneStateListener,
                PhoneStateListener.LISTEN_NONE);
        super.onDestroy();
        unregisterReceiver(mOutgoingCallReceiver);
    }

    /**
     * 刷新该音频播放的通知
     *
     * @throws RemoteException
     */
    void refreshNotification() throws RemoteException {
        // Tapping the notification sends a broadcast carrying the current track.
        // FLAG_UPDATE_CURRENT replaces the extras of the existing pending intent with request code
        // 1, so the tap always carries the latest track.
        Intent intent = new Intent(ACTION_NOTIFICATION);
        intent.putExtra(EXTRA_NOTIFICATION_MUSIC, mMusic);

        NotificationCompat.Builder b = new NotificationCompat.Builder(this);
        // Reads the name and singer of mMusic, so it must be called only after mMusic is set.
        Notification notification = b.setSmallIcon(android.R.color.transparent)
                .setContentTitle(mMusic.getMusicName())
                .setContentText(mMusic.getMusicSinger())
                .setContentIntent(PendingIntent.getBroadcast(getApplicationContext(), 1, intent, PendingIntent.FLAG_UPDATE_CURRENT))
                .build();

        // Reusing id 100 makes each call replace the same notification while keeping the service
        // in the foreground.
        startForeground(100, notification);
    }

    /**
     * 通知播放服务状态改变
     */
    void changeState(int state) {
        mState.set(state);
        // Removing before reposting keeps at most one progress poll pending. Any state other than
        // STATE_START leaves none pending.
        mHandler.removeCallbacks(mPlayingRunnable);
        if (state == STATE_START) {
            mHandler.postDelayed(mPlayingRunnable, 200);
        }

        if (null != mPlayListeners && mPlayListeners.size() > 0) {
            // Listeners are notified from a copy, so one added or removed during a callback does
            // not disturb the loop. A listener that throws is logged and the rest are still
            // called.
            List<IMusicPlayListener> listeners = new ArrayList<>();
            listeners.addAll(mPlayListeners);
            for (IMusicPlayListener listener : listeners) {
                switch (state) {
                    // STATE_RESET is stored but reported to no listener.
                    case STATE_RESET:
                        break;
                    case STATE_PREPARING:
                        try {
                            listener.onPreparing(mMusic);
                        } catch (RemoteException e) {
                            ALogger.e(TAG, e);
                        }
                        break;
                    case STATE_START:
                        try {
                            listener.onStart(mMusic);
                        } catch (RemoteException e) {
                            ALogger.e(TAG, e);
                        }
                        break;
                    case STATE_PAUSE:
                        try {
                            listener.onPause();
                        } catch (RemoteException e) {
                            ALogger.e(TAG, e);
                        }
                        break;
                    case STATE_COMPLATE:
                        try {
                            listener.onComplete(mMusic);
                        } catch (RemoteException e) {
                            ALogger.e(TAG, e);
                        }
                        break;
                    case STATE_EXIT:
                        try {
                            listener.onExit();
                        } catch (RemoteException e) {
                            ALogger.e(TAG, e);
                        }
                        break;
                }
            }
            listeners.clear();
        }
    }

    /**
     * 通知音频播放进度
     *
     * @param position
     * @param duration
     */
    void progressing(int position, int duration) {
        // Position and duration are the player's values in milliseconds.
        if (null != mPlayListeners && mPlayListeners.size() > 0) {
            List<IMusicPlayListener> listeners = new ArrayList<>();
            listeners.addAll(mPlayListeners);
            for (IMusicPlayListener listener : listeners) {
                try {
                    listener.onPlaying(position, duration);
                } catch (RemoteException e) {
                    ALogger.e(TAG, e);
                }
            }
            listeners.clear();
        }
    }

    /**
     * 通知在线音频缓冲进度
     *
     * @param progress
     */
    void buffering(float progress) {
        // The progress is the fraction from onBufferingUpdate, between 0 and 1.
        if (null != mPlayListeners && mPlayListeners.size() > 0) {
            List<IMusicPlayListener> listeners = new ArrayList<>();
            listeners.addAll(mPlayListeners);
            for (IMusicPlayListener listener : listeners) {
                try {
                    listener.onBuffering(progress);
                } catch (RemoteException e) {
                    ALogger.e(TAG, e);
                }
            }
            listeners.clear();
        }
    }

    /**
     * Sent when play refuses an online track because the device is not on Wi-Fi.
     */
    void notWifi(Music music) {
        if (null != mPlayListeners && mPlayListeners.size() > 0) {
            List<IMusicPlayListener> listeners = new ArrayList<>();
            listeners.addAll(mPlayListeners);
            for (IMusicPlayListener listener : listeners) {
                try {
                    listener.onNotWifi(music);
                } catch (RemoteException e) {
                    ALogger.e(TAG, e);
                }
            }
            listeners.clear();
        }
    }

    /**
     * Forwards a text message to whichever listeners are registered at the time of the call.
     */
    void debug(String msg) {
        if (null != mPlayListeners && mPlayListeners.size() > 0) {
            List<IMusicPlayListener> listeners = new ArrayList<>();
            listeners.addAll(mPlayListeners);
            for (IMusicPlayListener listener : listeners) {
                try {
                    listener.onDebug(msg);
                } catch (RemoteException e) {
                    ALogger.e(TAG, e);
                }
            }
            listeners.clear();
        }
    }

    private BroadcastReceiver mOutgoingCallReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (Intent.ACTION_NEW_OUTGOING_CALL.equals(intent.getAction())) {
                // Pauses through the binder so that the state check, the state change and the
                // listener calls match a client's pause.
                if (null != mBinder) {
                    try {
                        mBinder.doAction(MusicPlayService.ACTION_PAUSE);
                    } catch (RemoteException e) {
                        stopSelf();
                    }
                }
            }
        }
    };

    private IMusicPlayService.Stub mBinder;

    @Override
    public IBinder onBind(Intent intent) {
        // A new binder is built on each onBind and stored, and the completion, call and receiver
        // paths use whichever was stored last.
        mBinder = new IMusicPlayService.Stub() {
            @Override
            public void setNotWifiPlayMode(int notWifiPlayMode) throws RemoteException {
                mNotWifiPlayMode = notWifiPlayMode;
            }

            @Override
            public boolean play(Music music) throws RemoteException {
                boolean isOk = false;
                if (null != music) {
                    try {
                        // Only URLs starting with http (which includes https) are checked, and
                        // NOT_WIFI_PLAY_ALWAYS skips the check. Local paths always play.
                        if (music.getMusicUrl().startsWith("http")
                                && mNotWifiPlayMode != NOT_WIFI_PLAY_ALWAYS
                                && !SysUtils.isWifi()) {
                            if (mNotWifiPlayMode == NOT_WIFI_PLAY_REFUSE) {
                                MusicPlayService.this.notWifi(music);
                                return false;
                            } else if (mNotWifiPlayMode == NOT_WIFI_PLAY_ONCE) {
                                // The one-time allowance is used up here. For example, with
                                // NOT_WIFI_PLAY_ONCE on mobile data, the first online track plays,
                                // and the next one is refused and reported through onNotWifi.
                                mNotWifiPlayMode = NOT_WIFI_PLAY_REFUSE;
                            }
                        }
                    } catch (SecurityException e) {
                        debug("权限异常：ACCESS_NETWORK_STATE");
                        ALogger.e(TAG, e);
                        return false;
                    }

                    // The refreshed notification and the listener callbacks that follow all report
                    // this track.
                    mMusic = music;

                    refreshNotification();
                    // stop then reset returns the player to its idle state, which setDataSource
                    // requires.
                    if (mMediaPlayer.isPlaying()) {
                        mMediaPlayer.stop();
                    }
                    mMediaPlayer.reset();
                    // Nothing is loaded until the new source prepares, so a failed setDataSource
                    // leaves the state at reset.
                    changeState(MusicPlayService.STATE_RESET);
                    try {
                        mMediaPlayer.setDataSource(mMusic.getMusicUrl());
                        mMediaPlayer.prepareAsync();
                        // True means preparation has begun, not that sound is playing; start
                        // happens later in onPrepared.
                        changeState(MusicPlayService.STATE_PREPARING);
                        isOk = true;
                    } catch (IOException e) {
                        ALogger.e(TAG, e);
                    }
                }
                return isOk;
            }

            @Override
            public boolean playList(List<Music> musicList, int fromIndex) throws RemoteException {
                if (null != musicList && !musicList.isEmpty()) {
                    if (null == mMusicList) {
                        mMusicList = new ArrayList<>();
                    } else {
                        mMusicList.clear();
                    }
                    // The caller's list is copied, so later changes to it do not affect
                    // navigation. The stored list is replaced even if the chosen track then fails
                    // to play.
                    mMusicList.addAll(musicList);
                    // An out-of-range index falls back to the first track; for example, index 5
                    // with 3 tracks plays index 0.
                    if (fromIndex < 0 || fromIndex > musicList.size() - 1) {
                        fromIndex = 0;
                    }
                    if (play(mMusicList.get(fromIndex))) {
                        // MODE_NONE is switched to sequence so completion moves through the list
                        // and stops after the last track. Any mode the client already chose is
                        // kept.
                        if (mMode == MODE_NONE) {
                            mMode = MODE_LIST_SEQUENCE;
                        }
                        return true;
                    }
                }
                return false;
            }

            @Override
            public void setPlayMode(int mode) throws RemoteException {
                // Listeners hear onPlayModeChanged only when the mode really changes.
                if (mMode != mode) {
                    mMode = mode;
                    if (null != mPlayListeners && mPlayListeners.size() > 0) {
                        List<IMusicPlayListener> listeners = new ArrayList<>();
                        listeners.addAll(mPlayListeners);
                        for (IMusicPlayListener listener : listeners) {
                            listener.onPlayModeChanged(mode);
                        }
                    }
                }
            }

            @Override
            public int getPlayMode() throws RemoteException {
                return mMode;
            }

            @Override
            public boolean seekTo(int msec) throws RemoteException {
                boolean flag = false;
                // Seeking in pause or after completion also restarts playback. Without a prepared
                // track (reset, preparing or exit), nothing happens and the result is false.
                switch (mState.get()) {
                    case STATE_RESET:
                        break;
                    case STATE_PREPARING:
                        break;
                    case STATE_PAUSE:
                    case STATE_COMPLATE:
                        mMediaPlayer.seekTo(msec);
                        mMediaPlayer.start();
                        changeState(STATE_START);
                        flag = true;
                        break;
                    case STATE_START:
                        mMediaPlayer.seekTo(msec);
                        flag = true;
                        break;
                    case STATE_EXIT:
                        break;
                }
                return flag;
            }

            @Override
            public int doAction(int action) throws RemoteException {
                switch (action) {
                    case ACTION_PAUSE:
                        // Pause only acts while playing, so repeated pauses notify listeners once.
                        if (mState.get() == STATE_START) {
                            mMediaPlayer.pause();
                            changeState(STATE_PAUSE);
                        }
                        break;
                    case ACTION_RESUME:
                        // Only a loaded track can start: before any track, while preparing or
                        // after exit, start() is not valid for the player.
                        if (mState.get() == STATE_PAUSE || mState.get() == STATE_COMPLATE) {
                            mMediaPlayer.start();
                            changeState(STATE_START);
                        }
                        break;
                    case ACTION_PREVIOUS: {
                        // Null (no current track, or a track not in the list) means nothing
                        // happens. -1 means the current track is first, and that code is returned
                        // to the caller.
                        Integer index = MusicUtils.getPreviousIndex(mMusic, mMusicList);
                        if (null != index) {
                            if (index == -1) {
                                return -1;
                            }
                            play(mMusicList.get(index));
                        }
                        break;
                    }
                    case ACTION_NEXT: {
                        // Next follows list order regardless of play mode; -2 is returned when the
                        // current track is last.
                        Integer index = MusicUtils.getNextIndex(mMusic, mMusicList);
                        if (null != index) {
                            if (index == -2) {
                                return -2;
                            }
                            play(mMusicList.get(index));
                        }
                        break;
                    }
                    case ACTION_EXIT:
                        // The poll is cancelled first; otherwise it would keep calling into a
                        // player that is about to be released. Listeners hear onExit after
                        // stopSelf is requested.
                        mHandler.removeCallbacks(mPlayingRunnable);
                        if (mMediaPlayer.isPlaying()) {
                            mMediaPlayer.stop();
                        }
                        mMediaPlayer.release();
                        stopSelf();
                        changeState(STATE_EXIT);
                        break;
                }
                // Returns 1 for every other path, including actions that changed nothing and
                // unknown action codes.
                return 1;
            }

            @Override
            public Music getMusic() throws RemoteException {
                return mMusic;
            }

            @Override
            public int getState() throws RemoteException {
                return mState.get();
            }

            @Override
            public int getDuration() throws RemoteException {
                // These read the player directly, with no check of mState.
                return mMediaPlayer.getDuration();
            }

            @Override
            public int getCurrentPosition() throws RemoteException {
                return mMediaPlayer.getCurrentPosition();
            }

            @Override
            public int getAudioSessionId() throws RemoteException {
                return mMediaPlayer.getAudioSessionId();
            }

            @Override
            public void registerPlayListener(IMusicPlayListener listener) throws RemoteException {
                if (null == mPlayListeners) {
                    mPlayListeners = new ArrayList<>();
                }
                // Duplicates are not filtered, so a listener registered twice gets each callback
                // twice.
                mPlayListeners.add(listener);
            }

            @Override
            public void unRegisterPlayListener(IMusicPlayListener listener) throws RemoteException {
                if (null != mPlayListeners && null != listener) {
                    // List.remove drops only the first matching entry.
                    mPlayListeners.remove(listener);
                }
            }
        };
        return mBinder;
    }

}
