/*
 * Builds the app's notifications with NotificationCompat and posts them through one notify helper
 * that catches a refused post. Each show method first makes sure its channel exists, which on
 * Android 8 and above is required before posting. Tap and button actions are PendingIntents
 * flagged immutable where the platform supports it. Chat and player notifications reuse fixed ids,
 * so a newer one replaces the older. Each push takes the next id from a counter, so pushes stack
 * up and each keeps its own tap intent.
 */
package com.quavovo.hsing.utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.valtemex.hsing.R;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.model.IMMessage;
import com.quavovo.hsing.receiver.GeTuiPushReceiver;
import com.quavovo.hsing.service.MediaService;
import com.quavovo.hsing.utils.image.loader.ImageLoader;
import com.quavovo.hsing.utils.image.loader.ImageRequest;

/**
 * The app's three system notifications, each under its own id and channel: chat messages
 * (messageNotifyId), the player's controls (musicNotifyId, buttons sent as MediaService.MusicReceiver
 * broadcasts) and server pushes (a new id each, opened through GeTuiPushReceiver's
 * "action_get_payload" with the push's payload and report ids).
 */
public class NotificationHelper {

    public static final int messageNotifyId = 1001;
    public static final int musicNotifyId = 1002;
    /**
     * Starts above both fixed ids, so a push never replaces a chat or player notification; it is
     * not stored and starts again at 2000 in a new process.
     */
    private static int nextPushId = 2000;

    private static final String CHANNEL_MESSAGE = "message";
    private static final String CHANNEL_MUSIC = "music";
    private static final String CHANNEL_PUSH = "push";

    private NotificationHelper() {
    }

    private static Context context() {
        return HSingApplication.getInstance();
    }

    /**
     * FLAG_IMMUTABLE exists from API 23; below that no extra flag is added.
     */
    private static int immutable() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0;
    }

    /**
     * A channel is made only when absent, so its name and importance stay as first created.
     */
    private static void ensureChannel(String id, int nameRes, int importance) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }
        NotificationManager manager = (NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager != null && manager.getNotificationChannel(id) == null) {
            manager.createNotificationChannel(new NotificationChannel(id, HSingApplication.getResString(nameRes), importance));
        }
    }

    /**
     * A refused post is logged and dropped; callers get no error.
     */
    private static void notify(int id, Notification notification) {
        try {
            NotificationManagerCompat.from(context()).notify(id, notification);
        } catch (SecurityException e) {
            // No permission to post notifications (Android 13+): nothing is shown.
            LogUtil.logWarn("NotificationHelper", "notification " + id + " not allowed: " + e);
        }
    }

    public static void cancelNotification(int id) {
        NotificationManagerCompat.from(context()).cancel(id);
    }

    /**
     * The request code is the notification id, so different ids get separate PendingIntents, while
     * FLAG_UPDATE_CURRENT refreshes the intent behind a reused id.
     */
    private static PendingIntent launchApp(int requestCode) {
        Intent intent = context().getPackageManager().getLaunchIntentForPackage(context().getPackageName());
        if (intent == null) {
            intent = new Intent();
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        return PendingIntent.getActivity(context(), requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT | immutable());
    }

    /** A chat message: the speaker's name over the text; a tap brings the app up. */
    public static void showMessageNotification(IMMessage message, int id) {
        ensureChannel(CHANNEL_MESSAGE, R.string.msg_notify, NotificationManager.IMPORTANCE_HIGH);
        // With no speaker name the app name is the title, and with no body text a fixed tip line
        // is shown.
        String title = TextUtils.isEmpty(message.speakerName) ? HSingApplication.getResString(R.string.app_name) : message.speakerName;
        String text = TextUtils.isEmpty(message.displayBody()) ? HSingApplication.getResString(R.string.msg_notify_tip) : message.displayBody();
        Notification notification = new NotificationCompat.Builder(context(), CHANNEL_MESSAGE)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(title)
                .setContentText(text)
                .setAutoCancel(true)
                .setDefaults(NotificationCompat.DEFAULT_ALL)
                .setContentIntent(launchApp(id))
                .build();
        notify(id, notification);
    }

    /**
     * The broadcast is limited to this app's package. Different request codes keep the
     * PendingIntents apart even where two of them share the pause action.
     */
    private static PendingIntent musicAction(String action, int requestCode) {
        Intent intent = new Intent(action);
        intent.setPackage(context().getPackageName());
        return PendingIntent.getBroadcast(context(), requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT | immutable());
    }

    /**
     * The player's notification: song over singer, the play/pause button with the given icon
     * (the pause icon while playing, which also keeps it from being swiped away), next and close.
     */
    public static void showMusicNotification(Bitmap head, String nick, String songName, int playPauseIcon) {
        ensureChannel(CHANNEL_MUSIC, R.string.app_name, NotificationManager.IMPORTANCE_LOW);
        // Playing is judged from the icon alone: the pause drawable means a song is playing, and
        // only then is the notification ongoing.
        boolean playing = playPauseIcon == R.drawable.frd_pause_new;
        // setOnlyAlertOnce lets each play or pause change repost under the same id without
        // alerting again. The close button and a swipe both send the pause action.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context(), CHANNEL_MUSIC)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(songName)
                .setContentText(nick)
                .setOngoing(playing)
                .setOnlyAlertOnce(true)
                .setContentIntent(musicAction(MediaService.MusicReceiver.actionStartActivity, 1))
                .addAction(playPauseIcon, "", musicAction(MediaService.MusicReceiver.actionPauseOrResume, 2))
                .addAction(android.R.drawable.ic_media_next, "", musicAction(MediaService.MusicReceiver.actionNext, 3))
                .addAction(android.R.drawable.ic_menu_close_clear_cancel, "", musicAction(MediaService.MusicReceiver.actionPause, 4))
                .setDeleteIntent(musicAction(MediaService.MusicReceiver.actionPause, 5));
        if (head != null) {
            builder.setLargeIcon(head);
        }
        notify(musicNotifyId, builder.build());
    }

    /**
     * Takes the player's notification away when no song is held by the player (e.g. left over
     * from an earlier process); keepIdle leaves it.
     */
    public static void checkMusicControls(boolean keepIdle) {
        if (keepIdle) {
            return;
        }
        MediaService service = HSingApplication.getInstance().getMediaService();
        // The notification is cancelled when the media service is missing or holds no current
        // item.
        if (service == null || service.getCurrentItem() == null) {
            cancelNotification(musicNotifyId);
        }
    }

    /**
     * A server push. A tap sends GeTuiPushReceiver the payload (data), the push id, the user id and
     * the rest of the report fields. With a picture, it is fetched first (the caller is the push
     * service's worker thread) and shown large.
     */
    public static void showPushNotification(String pic, String title, String body, String pushContent, String data,
                                            int userId, String pushId, String messageId, String taskId, String category) {
        ensureChannel(CHANNEL_PUSH, R.string.notify_content, NotificationManager.IMPORTANCE_HIGH);
        Intent intent = new Intent(context(), GeTuiPushReceiver.class);
        intent.setAction("action_get_payload");
        intent.putExtra("extra_data", data);
        intent.putExtra("extra_report_id", pushId);
        intent.putExtra("extra_report_uid", userId);
        intent.putExtra("extra_message_id", messageId);
        intent.putExtra("extra_task_id", taskId);
        intent.putExtra("extra_push_content", pushContent);
        intent.putExtra("push_category", category);
        // The counter is read and raised under the class lock, so two pushes never share an id.
        // For example, the first push gets 2000 and the next 2001.
        int id;
        synchronized (NotificationHelper.class) {
            id = nextPushId++;
        }
        // The push id is also the request code, so each push's tap keeps its own payload extras.
        PendingIntent tap = PendingIntent.getBroadcast(context(), id, intent, PendingIntent.FLAG_UPDATE_CURRENT | immutable());
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context(), CHANNEL_PUSH)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(TextUtils.isEmpty(title) ? HSingApplication.getResString(R.string.app_name) : title)
                .setContentText(body)
                .setAutoCancel(true)
                .setDefaults(NotificationCompat.DEFAULT_ALL)
                .setContentIntent(tap);
        if (!TextUtils.isEmpty(pic)) {
            Bitmap picture = null;
            try {
                // The picture is loaded synchronously, which blocks the calling thread until it
                // arrives or fails.
                picture = ImageLoader.getInstance().loadBitmapSync(new ImageRequest.Builder().url(pic).build());
            } catch (Exception e) {
                LogUtil.logWarn("NotificationHelper", "push picture not loaded: " + e);
            }
            // A failed or empty load still posts the push, only without a picture.
            if (picture != null) {
                builder.setLargeIcon(picture);
                // The expanded view shows the picture large, with the body text as its summary.
                builder.setStyle(new NotificationCompat.BigPictureStyle().bigPicture(picture).setSummaryText(body));
            }
        }
        // Posted under the push's own id, so earlier pushes stay in the shade.
        notify(id, builder.build());
    }
}
