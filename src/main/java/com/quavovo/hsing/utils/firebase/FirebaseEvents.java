/*
 * Sends analytics events to Firebase Analytics and derives first-two-day engagement events from
 * values kept in AppPrefs. The static initializer fetches the FirebaseAnalytics instance once, and
 * EventTracker logs through it; the five public static tracker fields all refer to the same
 * object. markFirstLoginDay stores the reference day, and song time and room timers only start
 * accumulating when that day is today or yesterday. Room time is measured by trackEnterRoom
 * storing a start time in a static field and trackRoomExit adding the elapsed time to a stored
 * total, so each exit must follow its matching enter.
 */
package com.quavovo.hsing.utils.firebase;

import com.quavovo.hsing.utils.ReportUtil;

import android.os.Bundle;
import android.util.Log;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.utils.AppPrefs;
import com.quavovo.hsing.utils.TimeFormatUtil;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class FirebaseEvents {
    public static final EventTracker companion = new EventTracker(null);
    /** The tracker under the names that other callers read. */
    public static final EventTracker Companion = companion;
    public static final EventTracker INSTANCE = companion;
    public static final EventTracker company = companion;
    public static final EventTracker instance = companion;

    /**
     * Shortcut for callers that log by name without holding a tracker.
     */
    public static void logEvent(String event) {
        companion.logEvent(event);
    }

    /**
     * Start times of the current live or karaoke room visit in epoch milliseconds; 0 means no
     * visit is being timed.
     */
    private static long lroomEnterTime;
    private static long kroomEnterTime;
    private static final FirebaseAnalytics analytics;
    public static final class EventTracker {

        public final void markFirstLoginDay() {
            AppPrefs.getInstance3().putLong("key_first_login_day", System.currentTimeMillis());
        }

        public final void trackNextDayOpen() {
            long time_first_day = AppPrefs.getInstance3().getLong("key_first_login_day", 0);
            // Fires on every call made on the day after the stored first login day, not just once.
            if (TimeFormatUtil.isYesterday(time_first_day)) {
                logEvent("Open_the_app_the_next_day");
            }
        }

        /**
         * Adds time_total to a stored running total, in milliseconds as the 20-minute threshold
         * assumes. Example: 15 minutes stored plus a 6-minute song gives 21 minutes and the event
         * fires; it fires again on each later call inside the window.
         */
        public final void trackSongPlay(long time_total) {
            long time_first_day = AppPrefs.getInstance3().getLong("key_first_login_day", 0);
            if (TimeFormatUtil.isYesterday(time_first_day) || TimeFormatUtil.isSameDay(time_first_day)) {
                long update_time = AppPrefs.getInstance3().getLong("key_play_song_timelong", 0);
                update_time = update_time + time_total;
                AppPrefs.getInstance3().putLong("key_play_song_timelong", update_time);


                if (update_time >= 1000 * 60 * 20) {
                    logEvent("Listen_to_songs_more_than_20mins_in_the_first_two_days");
                }

            }
        }



        public final void trackRoomExit(String op) {
            long time_stamp = 0;
            // Elapsed time since trackEnterRoom is added to the stored karaoke total, e.g. 20
            // minutes stored plus a 12-minute stay gives 32, which passes 30. Resetting the start
            // time to 0 stops a second exit from counting the same visit.
            if (Intrinsics.areEqual(op, "Stay_in_a_karaoke_room_for_a_total_of_more_than_30_minutes_in_the_first_two_days")) {

                if (getKroomEnterTime() > 0) {
                    long time_stay = System.currentTimeMillis() - getKroomEnterTime();
                    time_stay += AppPrefs.getInstance3().getLong("key_stay_kroom_timelong", 0);
                    AppPrefs.getInstance3().putLong("key_stay_kroom_timelong", time_stay);
                    if (time_stay >= 1000 * 60 * 30) {
                        logEvent("Stay_in_a_karaoke_room_for_a_total_of_more_than_30_minutes_in_the_first_two_days");
                    }
                    setKroomEnterTime(0);
                }


            }

            // Same accounting for live rooms, with its own key and start time.
            if (Intrinsics.areEqual(op, "Stay_in_a_live_room_for_a_total_of_more_than_30_minutes_in_the_first_two_days")) {
                if (getLroomEnterTime() > 0) {
                    time_stamp = System.currentTimeMillis() - getLroomEnterTime();
                    time_stamp += AppPrefs.getInstance3().getLong("key_stay_lroom_timelong", 0);
                    AppPrefs.getInstance3().putLong("key_stay_lroom_timelong", time_stamp);
                    if (time_stamp >= 1000 * 60 * 30) {
                        logEvent("Stay_in_a_live_room_for_a_total_of_more_than_30_minutes_in_the_first_two_days");
                    }
                    setLroomEnterTime(0);
                }
            }
        }

        /**
         * Logs with no parameters and echoes the name to logcat.
         */
        public final void logEvent(String event) {
            Bundle param = null;
            getAnalytics().logEvent(event, param);
            Log.i("TEST", "logEvent " + event);
        }

        /** The app's remote settings come from its own server's config. */
        public final void fetchRemoteConfig() {
            ReportUtil.fetchConfig();
        }

        public final void reportRegistration() {
            getAnalytics().logEvent(FirebaseAnalytics.Event.SIGN_UP, null);
        }

        /**
         * Enter_any_room is logged on every entry, but a timer starts only while the stored total
         * is under 30 minutes, so a room type whose total already reached the threshold is no
         * longer timed.
         */
        public final void trackEnterRoom(String op) {
            logEvent("Enter_any_room");
            //两天内才生效
            long time_first_day = AppPrefs.getInstance3().getLong("key_first_login_day", 0);
            if (TimeFormatUtil.isYesterday(time_first_day) || TimeFormatUtil.isSameDay(time_first_day)) {
                if (Intrinsics.areEqual(op, "Stay_in_a_karaoke_room_for_a_total_of_more_than_30_minutes_in_the_first_two_days")) {
                    long time_stay = AppPrefs.getInstance3().getLong("key_stay_kroom_timelong", 0);
                    if (time_stay < 1000 * 60 * 30) {
                        setKroomEnterTime(System.currentTimeMillis());
                    }

                }
                if (Intrinsics.areEqual(op, "Stay_in_a_live_room_for_a_total_of_more_than_30_minutes_in_the_first_two_days")) {
                    long time_stay = AppPrefs.getInstance3().getLong("key_stay_lroom_timelong", 0);
                    if (time_stay < 1000 * 60 * 30) {
                        setLroomEnterTime(System.currentTimeMillis());
                    }
                }

            }

        }

        private EventTracker() {
        }

        /**
         * Used by the companion field; the marker argument is ignored.
         */
        public EventTracker(DefaultConstructorMarker $constructor_marker) {
            this();
        }
    }


    public static final long getKroomEnterTime() {
        return kroomEnterTime;
    }

    public static final void setKroomEnterTime(long kroomEnterTime) {
        FirebaseEvents.kroomEnterTime = kroomEnterTime;
    }

    public static final long getLroomEnterTime() {
        return lroomEnterTime;
    }

    public static final void setLroomEnterTime(long lroomEnterTime) {
        FirebaseEvents.lroomEnterTime = lroomEnterTime;
    }

    public static final FirebaseAnalytics getAnalytics() {
        return analytics;
    }

    static {

        // Runs once when the class loads, so HSingApplication's context must be available before
        // any member of this class is first used.
        FirebaseAnalytics instance = FirebaseAnalytics.getInstance(HSingApplication.getContext());
        Intrinsics.checkNotNullExpressionValue(instance, "FirebaseAnalytics.getIns\u2026Application.getContext())");
        analytics = instance;
    }
}
