/*
 * Static facade that lets app code drive the music playback service through its binder interface
 * without handling the connection itself. While no proxy is held, queries return defaults and most
 * commands do nothing. play and playList are the exception: they start and bind the service, then
 * replay themselves once it connects. Listeners registered before the connection are queued and
 * handed to the service in onServiceConnected. exit releases the binding and asks the service to
 * shut down; the next play or playList binds again.
 */
package com.midaza.abc.media.music;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.midaza.abc.Abc;
import com.midaza.abc.log.debug.ALogger;
import com.midaza.abc.utils.AndroidUtils;
import com.midaza.abc.utils.SysUtils;
import com.midaza.abc.utils.ToastUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class MusicPlayManager {

    static final String TAG = "MusicPlayManager";

    private static Context context = Abc.getContext();

    /**
     * Set in onServiceConnected and cleared in exit; every other method checks it for null before
     * making a remote call.
     */
    private static IMusicPlayService sMusicPlayService;

    private static ServiceConnection sServiceConnection;

    /**
     * Filled by registerListener while no proxy exists and drained in onServiceConnected, so it
     * holds only listeners that are still waiting.
     */
    private static List<IMusicPlayListener> sTempListeners;

    /**
     * Returns null when the service is not bound or the remote call fails.
     */
    public static Music getCurrMusic() {
        Music music = null;
        try {
            if (null != sMusicPlayService) {
                music = sMusicPlayService.getMusic();
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return music;
    }

    public static int getPlayState() {
        // STATE_RESET is also what a caller sees when the service is not bound or the call fails.
        int state = MusicPlayService.STATE_RESET;
        try {
            if (null != sMusicPlayService) {
                state = sMusicPlayService.getState();
            }
        } catch (RemoteException e) {
            ALogger.e(TAG, e);
        }
        return state;
    }

    // 获取播放模式
    public static int getPlayMode() {
        int mode = MusicPlayService.MODE_NONE;
        try {
            if (null != sMusicPlayService) {
                mode = sMusicPlayService.getPlayMode();
            }
        } catch (RemoteException e) {
            ALogger.e(TAG, e);
        }
        return mode;
    }

    public static void setPlayMode(final int mode) {
        if (null != sMusicPlayService) {
            try {
                sMusicPlayService.setPlayMode(mode);
            } catch (RemoteException e) {
                ALogger.e(TAG, e);
            }
        }
    }

    public static void setNotWifiPlayMode(final int notWifiPlayMode) {
        if (null != sMusicPlayService) {
            try {
                sMusicPlayService.setNotWifiPlayMode(notWifiPlayMode);
            } catch (RemoteException e) {
                ALogger.e(TAG, e);
            }
        }
    }

    public static void play(final Music music) {
        // When unbound, the same call is retried once the service connects. If binding never
        // connects, the runnable never runs and the track is not played.
        if (null == sMusicPlayService) {
            startUp(new Runnable() {
                @Override
                public void run() {
                    play(music);
                }
            });
        } else {
            try {
                sMusicPlayService.play(music);
            } catch (RemoteException e) {
                ALogger.e(TAG, e);
                ToastUtils.showToast("播放失败");
            }
        }
    }

    /**
     * Works like play. The service replaces an out-of-range currIndex with 0.
     */
    public static void playList(final List<Music> list, final int currIndex) {
        if (null == sMusicPlayService) {
            startUp(new Runnable() {
                @Override
                public void run() {
                    playList(list, currIndex);
                }
            });
        } else {
            try {
                sMusicPlayService.playList(list, currIndex);
            } catch (RemoteException e) {
                ALogger.e(TAG, e);
                ToastUtils.showToast("播放失败");
            }
        }
    }

    // 暂停播放
    public static void pause() {
        doAction(MusicPlayService.ACTION_PAUSE);
    }

    // 恢复播放
    public static void resume() {
        doAction(MusicPlayService.ACTION_RESUME);
    }

    // 上一首
    public static void previous() {
        // The service returns -1 when the current track is first in its list. A null code means
        // unbound or failed, so no toast appears.
        Integer code = doAction(MusicPlayService.ACTION_PREVIOUS);
        if (code != null && code == -1) {
            ToastUtils.showToast("当前是第一首");
        }
    }

    // 下一首
    public static void next() {
        // The service returns -2 when the current track is already last in its list.
        Integer code = doAction(MusicPlayService.ACTION_NEXT);
        if (code != null && code == -2) {
            ToastUtils.showToast("已是最后一首");
        }
    }

    public static void seekTo(final int seek) {
        if (null != sMusicPlayService) {
            try {
                sMusicPlayService.seekTo(seek);
            } catch (RemoteException e) {
                ALogger.e(TAG, e);
            }
        }
    }

    /**
     * 注册播放状态监听
     *
     * @param listener
     */
    public static boolean registerListener(IMusicPlayListener listener) {
        // The result is also true when the listener was only queued; it is false only when remote
        // registration throws.
        boolean flag = true;
        if (null != sMusicPlayService) {
            try {
                sMusicPlayService.registerPlayListener(listener);
            } catch (RemoteException e) {
                ALogger.e(TAG, e);
                flag = false;
            }
        } else {
            if (null == sTempListeners) {
                sTempListeners = new ArrayList<>();
            }
            sTempListeners.add(listener);
        }
        return flag;
    }

    /**
     * 反注册播访状态监听
     *
     * @param listener
     */
    public static void unRegisterListener(IMusicPlayListener listener) {
        if (null != sMusicPlayService) {
            try {
                sMusicPlayService.unRegisterPlayListener(listener);
            } catch (RemoteException e) {
                ALogger.e(TAG, e);
            }
        }
    }

    // 退出播放服务
    public static void exit() {
        if (null != sServiceConnection) {
            context.unbindService(sServiceConnection);
            // Cleared, so a second exit does not unbind a connection that is gone.
            sServiceConnection = null;
        }
        // Closes the service by a remote ACTION_EXIT. If that call throws, the service is stopped
        // directly through the context.
        if (null != sMusicPlayService) {
            try {
                sMusicPlayService.doAction(MusicPlayService.ACTION_EXIT);
            } catch (RemoteException e) {
                Intent intent = new Intent(context, MusicPlayService.class);
                context.stopService(intent);
            } finally {
                // Cleared even on failure, so the next play or playList starts and binds a fresh
                // connection.
                sMusicPlayService = null;
            }
        }
    }

    /**
     * 执行 播放服务相关动作
     */
    static Integer doAction(int action) {
        // Returns the service's result code, or null when unbound or when the remote call throws.
        if (null != sMusicPlayService) {
            try {
                return sMusicPlayService.doAction(action);
            } catch (RemoteException e) {
                ALogger.e(TAG, e);
            }
        }
        return null;
    }

    /**
     * Returns whether bindService succeeded. A service that already runs, still connecting or
     * stopping after exit, is bound as well, and the runnable runs once it connects.
     */
    static boolean startUp(final Runnable runnable) {
        Intent service = new Intent(context, MusicPlayService.class);
        // The service is started as well as bound, so it keeps running after unbinding until
        // ACTION_EXIT or stopService ends it.
        if (!SysUtils.isServiceRunning(MusicPlayService.class)) {
            context.startService(service);
        }
        if (null != sServiceConnection) {
            // A request that has not connected yet gives way to this one, so only one binding
            // stays for exit() to release.
            context.unbindService(sServiceConnection);
        }
        ServiceConnection serviceConnection = new ServiceConnection() {
            @Override
            public void onServiceDisconnected(ComponentName name) {

            }

            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                // onServiceConnected runs on the main thread. The posted runnable therefore runs
                // only after the loop below has registered the queued listeners, so a replayed
                // play reaches them.
                sMusicPlayService = IMusicPlayService.Stub.asInterface(service);
                if (null != runnable) {
                    AndroidUtils.getMainHandler().post(runnable);
                }
                // 服务连接前注册的监听，在此补注册
                if (null != sTempListeners && sTempListeners.size() > 0) {
                    Iterator<IMusicPlayListener> it = sTempListeners.iterator();
                    while (it.hasNext()) {
                        IMusicPlayListener listener = it.next();
                        try {
                            sMusicPlayService.registerPlayListener(listener);
                        } catch (RemoteException e) {
                            ALogger.e(TAG, e);
                        }
                        // Each listener is dropped from the queue even when its registration
                        // fails, so the queue is always emptied.
                        it.remove();
                    }
                }
            }
        };
        sServiceConnection = serviceConnection;
        return context.bindService(service, serviceConnection, Context.BIND_AUTO_CREATE);
    }

}
