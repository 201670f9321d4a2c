/*
 * Keeps app-wide state for the poetry app: a list of open activities that can be finished
 * together, the shared SoundPool with its sound ids and background-music stream, and ad SDK setup.
 * It registers itself as its own activity lifecycle listener in onCreate and counts started
 * activities. It uses that count to pause the music when the last visible activity stops, and to
 * resume or start it when one starts again. Other code hands in the sound pool, the id map and the
 * stream id through setters, so the music and sound paths check for null before use.
 */
package com.ralrorel.peotry.activity;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.media.SoundPool;
import android.os.Bundle;
import android.util.Log;

import com.qq.e.comm.managers.GDTAdSdk;
import com.qq.e.comm.managers.setting.GlobalSetting;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import config.AdConfig;
import ad.AdManager;
import util.SettingsStore;

public class PeotryApp extends Application implements Application.ActivityLifecycleCallbacks {
    /**
     * Set when the started count falls to zero; the next onActivityStarted treats that start as a
     * return from the background and clears it. It starts false, so the first activity start after
     * launch leaves the music alone.
     */
    private boolean wasInBackground = false;
    /**
     * Goes up on each activity start and down on each stop; zero means no activity is visible.
     */
    private int startedActivityCount;
    private Map<String, Integer> soundIds;
    /**
     * SoundPool stream id of the looping background music; 0 means no stream has been started,
     * which is also what SoundPool.play returns when it fails.
     */
    private int musicStreamId;
    private SoundPool soundPool;
    private List<Activity> activities;


    /**
     * Appends in call order and creates the list on first use, so removeLastActivity later drops
     * the most recently tracked entry.
     */
    public void trackActivity(Activity activity) {
        if (this.activities == null) {
            this.activities = new ArrayList<>();
        }
        this.activities.add(activity);
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
    }

    public void finishAllActivities() {
        if ((this.activities != null) && (this.activities.size() > 0)) {
            Iterator<Activity> iterator = this.activities.iterator();
            while (iterator.hasNext()) {
                Activity activity = iterator.next();
                if (activity != null) {
                    activity.finish();
                }
            }

            this.activities.clear();
        }
    }

    public int getMusicStreamId() {
        return this.musicStreamId;
    }

    public Map getSoundIds() {
        return this.soundIds;
    }

    public SoundPool getSoundPool() {
        return this.soundPool;
    }

    /**
     * Each ad SDK is set up only if at least one of its configured ids is non-empty. Any exception
     * from either setup is printed and swallowed, so the app carries on without ads.
     */
    public void initAds() {
        try {
            if (!AdConfig.ttBannerCodeId.equals("") || !AdConfig.ttSecondaryCodeId.equals("") || !AdConfig.ttTertiaryCodeId.equals("")) {
                AdManager.init(this);
            }
            if (!AdConfig.gdtBannerPosId.equals("") || !AdConfig.gdtSecondaryPosId.equals("") || !AdConfig.gdtTertiaryPosId.equals("") || !AdConfig.gdtQuaternaryPosId.equals("")) {
                // Every privacy item is marked as not agreed, and install-status collection is
                // switched off, before the SDK is initialized and started.
                Map<String, Boolean> privacyInfo = new HashMap<>();
                Boolean notAgreed = Boolean.FALSE;
                privacyInfo.put("mac_address", notAgreed);
                privacyInfo.put("android_id", notAgreed);
                privacyInfo.put("device_id", notAgreed);
                GlobalSetting.setAgreeReadPrivacyInfo(privacyInfo);
                GlobalSetting.setEnableCollectAppInstallStatus(false);
                GDTAdSdk.initWithoutStart(this, "YOUR_GDT_APP_ID");
                GDTAdSdk.start(new GDTAdSdk.OnStartListener() {
                    @Override
                    public void onStartSuccess() {
                        Log.e("gdt", "gdt onStartSuccess");
                    }

                    @Override
                    public void onStartFailed(Exception error) {
                        Log.e("gdt onStartFailed:", error.toString());
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
        this.startedActivityCount = (this.startedActivityCount + 1);
        // Back from the background: resume, start or keep paused the background music.
        if (this.wasInBackground) {
            this.wasInBackground = false;
            if (SettingsStore.getBoolean(this, "MUSIC_ON")) {
                // A non-zero stream id means the music was started before and only paused, so it
                // is resumed. Otherwise the BGSONG_RAW sound is played at full volume with loop
                // -1, which repeats without end, and the new stream id is stored.
                if (this.getMusicStreamId() != 0) {
                    if (this.soundPool != null) {
                        this.soundPool.resume(this.getMusicStreamId());
                    }
                } else if (this.soundIds != null) {
                    if (this.soundPool != null) {
                        this.setMusicStreamId(this.soundPool.play(this.soundIds.get("BGSONG_RAW").intValue(), 1, 1, 0, -1, 1));
                    }
                }
            } else if (this.getMusicStreamId() != 0) {
                if (this.soundPool != null) {
                    this.soundPool.pause(this.getMusicStreamId());
                }
            }
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // When the count reaches zero, for example 1 to 0 as the only screen stops on going home,
        // the app counts as backgrounded and the current music stream is paused.
        this.startedActivityCount = (this.startedActivityCount - 1);
        if (this.startedActivityCount == 0) {
            this.wasInBackground = true;
            if (this.getMusicStreamId() != 0) {
                this.soundPool.pause(this.getMusicStreamId());
            }
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        this.registerActivityLifecycleCallbacks(this);
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        this.musicStreamId = 0;
        this.unregisterActivityLifecycleCallbacks(this);
    }

    /**
     * Plays the named sound once (loop 0) at full volume. It does so only when the pool and the id
     * map exist and the name maps to a non-zero sound id; an unknown name is ignored.
     */
    public void playSound(String name) {
        if ((this.soundIds != null) && (this.soundPool != null) && (this.soundIds.containsKey(name)) && (this.soundIds.get(name).intValue() != 0)) {
            this.soundPool.play(this.soundIds.get(name).intValue(), 1, 1, 0, 0, 1);
        }
    }

    /**
     * Drops the last tracked activity from the list without finishing it; a missing or empty list
     * is left as is.
     */
    public void removeLastActivity() {
        if (this.activities != null) {
            int size = this.activities.size();
            if (size > 0) {
                this.activities.remove((size - 1));
            }
        }
    }

    public void setMusicStreamId(int streamId) {
        this.musicStreamId = streamId;
    }

    public void setSoundIds(Map soundIds) {
        this.soundIds = soundIds;
    }

    public void setSoundPool(SoundPool soundPool) {
        this.soundPool = soundPool;
    }
}
