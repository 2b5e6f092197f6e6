/*
 * When the broadcast arrives, asks ApiRequests.fetchTraktPage for today's page of type "shows"
 * and, if any listed show has a title, posts one notification that opens SplashActivity. onReceive
 * only starts fetchShows. Its RxJava subscription handles the response on the main thread and then
 * calls showNotification. The notification manager is looked up lazily and cached on the instance.
 * The titles and count fields are filled by the response handler and read when deciding whether to
 * notify and what number to show. Errors from the request reach an empty handler, so a failed
 * request posts nothing.
 */
package com.obsanex.plus.receiver;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import com.obsanex.plus.R;
import com.obsanex.plus.SplashActivity;
import com.obsanex.plus.api.ApiRequests;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Consumer;

import java.util.Calendar;

public class AlarmReceiver extends BroadcastReceiver {

    private NotificationManager notificationManager;

    /**
     * Show titles joined with a trailing comma and space: titles A and B give "A, B, ". It is only
     * checked for emptiness before notifying.
     */
    private String titles = "";

    /**
     * Number of non-null entries examined, at most 50 per response. It is the figure shown in the
     * notification, and it counts an entry even when that entry has no usable title.
     */
    private int count = 0;


    @Override
    public void onReceive(Context context, Intent intent) {
        // Returns as soon as the request is subscribed; the notification is posted later from the
        // subscription callback.
        fetchShows(context);
    }

    private void fetchShows(final Context context) {
        Calendar calendar = Calendar.getInstance();
        // Calendar months are zero-based, hence the +1. Fields are not zero-padded, so month 3,
        // day 5 ends in "-3-5".
        String date = calendar.get(Calendar.YEAR) + "-"
                + (calendar.get(Calendar.MONTH) + 1) + "-"
                + calendar.get(Calendar.DAY_OF_MONTH);
        ApiRequests.fetchTraktPage(date, "shows")
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<JsonElement>() {
                    @Override
                    public void accept(@NonNull JsonElement jsonObject) throws Exception {
                        // Guards getAsJsonArray, which cannot be called on null.
                        if (jsonObject == null) {
                            return;
                        }
                        // Gson throws here if the response is not a JSON array; RxJava routes
                        // exceptions thrown in this consumer to the error consumer below.
                        JsonArray jsonArray = jsonObject.getAsJsonArray();
                        if (jsonArray != null && jsonArray.size() > 0) {
                            // Caps the loop at 50: a 120-element array processes indices 0 to 49,
                            // while a 12-element array is processed in full.
                            int maxItem = jsonArray.size() > 50 ? 50 : jsonArray.size();
                            for (int i = 0; i < maxItem; i++) {
                                JsonElement item = jsonArray.get(i);
                                if (item != null) {
                                    count++;
                                    JsonElement show = item.getAsJsonObject().get("show");
                                    // An entry with no "show" object or with a JSON-null title
                                    // adds nothing to titles, but it was already counted above.
                                    if (show != null && !show.getAsJsonObject().get("title").isJsonNull()) {
                                        String showTitle = show.getAsJsonObject().get("title").getAsString();
                                        titles += showTitle + ", ";
                                    }
                                }
                            }
                            // Notifies only when at least one title was appended.
                            if (!TextUtils.isEmpty(titles)) {
                                showNotification(count, context);
                            }
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(@NonNull Throwable throwable) throws Exception {

                    }
                });
    }

    /**
     * Creates the system NotificationManager on first use and reuses it afterwards; both channel
     * creation and notify go through here.
     */
    public NotificationManager getNotificationManager(Context context) {
        if (notificationManager == null) {
            notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        }
        return notificationManager;
    }

    private void showNotification(int count, Context context) {
        Intent resultIntent = new Intent(context, SplashActivity.class);
        resultIntent.putExtra("calendar", true);
        // Fixed request code 1000 with FLAG_UPDATE_CURRENT makes each call reuse the same
        // PendingIntent and refresh its extras. FLAG_IMMUTABLE is needed on Android 12 and later.
        PendingIntent resultPendingIntent = PendingIntent.getActivity(context, 1000, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // Notification channels exist only from API 26. Creating a channel again with the same id
        // does not add a second channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelId = "beetv_chanel_auto";
            CharSequence channelName = "PlayBoxTV";
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel notificationChannel = new NotificationChannel(channelId, channelName, importance);
            getNotificationManager(context).createNotificationChannel(notificationChannel);
        }
        Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        // Uses the same channel id as the channel created above; before API 26 the id has no
        // effect.
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, "beetv_chanel_auto")
                .setSmallIcon(R.drawable.ic_stat_push)
                .setContentTitle("Watch " + count + " new movies now!")
                .setContentText("Watch " + count + " new movies now!")
                .setAutoCancel(true)
                .setSound(soundUri)
                .setContentIntent(resultPendingIntent);
        // Fixed id 2209 makes each new notification replace the previous one instead of stacking.
        getNotificationManager(context).notify(2209, notificationBuilder.build());
    }
}
