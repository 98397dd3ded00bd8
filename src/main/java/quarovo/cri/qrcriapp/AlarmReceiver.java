/*
 * Runs on each alarm broadcast that BootReceiver schedules, and turns the server's pending
 * notifications into system notifications. onReceive stores the context, makes sure the
 * notification channel exists, and requests the notify endpoint when the preferences hold a user
 * id other than "0". The JSON array reply is parsed with Gson into NotifyModel items.
 * createNotification then posts one notification per item, opening Dashboard, SingleAction or
 * SinglePoject depending on which of actionId and projectId are "0". Every method after onReceive
 * reads the context field, so onReceive must run first.
 */
package quarovo.cri.qrcriapp;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.AudioAttributes;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

import quarovo.cri.qrcriapp.account.NotifyModel;
import quarovo.cri.qrcriapp.utils.GeneralUtils;
import quarovo.cri.qrcriapp.utils.NetworkUtil;
import quarovo.cri.qrcriapp.utils.VolleyController;

/**
 * A fresh receiver instance is used per broadcast, so fields are only shared within one onReceive
 * and the replies it triggers.
 */
public class AlarmReceiver extends BroadcastReceiver {
    // This is the entry point from AlarmManager service.
    public String ChannelID = "QrApp";
    /**
     * Channel name and description shown in the system settings for the ChannelID channel.
     */
    public String ChannelName = "QrApp Channel";
    public String ChannelDesc = "QrApp Channel Notification";
    public static final long NOTIFY_INTERVAL = 1 * 1000;

    /**
     * Set at the start of onReceive; the network check, URL builder, channel setup and
     * notifications all read it.
     */
    public Context context;
    /**
     * parseNotifyResponse appends here and nothing clears it, so createNotification posts every
     * item this instance has collected.
     */
    public List<NotifyModel> items = new ArrayList<>();

    @Override
    public void onReceive(Context context, Intent intent) {
        // Must come first, because createNotificationChannel and createReqURL read this field.
        this.context = context;
        // The channel is created before any notify, since on API 26 and later a notification on an
        // unknown channel is not shown.
        createNotificationChannel();

        // A missing user_id falls back to "0", which counts as signed out, so no request is made.
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        String user = sp.getString("user_id", "0");

        if (!user.equals("0")) {
            makeNotifyRequest(createReqURL());
        }
    }

    // verificam daca statusul utilizatorului
    public boolean isOnline(){
        // Any status other than 3 allows the request; 3 is the status for which Actions and
        // Contact open NoInternet.
        if (NetworkUtil.getStatus(context) != 3) {
            return true;
        }
        return false;
    }

    //Notify request
    public void makeNotifyRequest(String url) {
        // When the check fails nothing is sent or retried here; the next alarm tries again.
        if (isOnline()) {
            RequestQueue req = VolleyController.getInstance(context).getRequestQueue();
            JsonArrayRequest jsArrReq = new JsonArrayRequest(url, new Response.Listener<JSONArray>() {
                @Override
                public void onResponse(JSONArray response) {
                    parseNotifyResponse(response);
                }
            }, new Response.ErrorListener() {
                // Failures are dropped silently, so the user only sees notifications from
                // successful polls.
                @Override
                public void onErrorResponse(VolleyError error) {
                }
            });
            jsArrReq.setTag("GET");
            GeneralUtils.setVolleyPolicy(jsArrReq);
            req.add(jsArrReq);
        }
    }

    //Parse JSON Response
    private void parseNotifyResponse(JSONArray response) {
        // A null or empty reply posts nothing.
        if (response != null && response.length() > 0) {
            Gson gs = new Gson();
            // Gson fills NotifyModel fields by matching JSON keys; ids are kept as strings and
            // parsed as numbers later.
            List<NotifyModel> temp = gs.fromJson(response.toString(), new TypeToken<List<NotifyModel>>() {
            }.getType());
            items.addAll(temp);
            if (items.size() > 0) {
                createNotification();
            }
        }
    }

    // define notification
    public void createNotification() {
        if (items.size() > 0) {
            for (int i = 0; i < items.size(); i++) {
                Intent intent = new Intent(context, Dashboard.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                // Dashboard is the default target, used when both actionId and projectId are "0".
                PendingIntent pintent = PendingIntent.getActivity(context, 0, intent, 0);

                // Integer.parseInt on the item id throws NumberFormatException if the server sends
                // a non-numeric id.
                if (!items.get(i).actionId.equals("0")) {
                    intent = new Intent(context, SingleAction.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                            | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    intent.putExtra("idaction", items.get(i).actionId);
                    intent.putExtra("action_photo", items.get(i).actionImage);
                    intent.putExtra("action_name", items.get(i).action);
                    // Extras do not tell PendingIntents apart, so each notification uses its own id
                    // as request code; with 0 every tap would open the first notification's screen.
                    pintent = PendingIntent.getActivity(context, Integer.parseInt(items.get(i).id), intent, 0);
                }
                // Projects are chosen only when there is no action; for example actionId "0" and
                // projectId "7" opens SinglePoject with idproject "7", while actionId "5" always
                // wins and opens SingleAction.
                if (items.get(i).actionId.equals("0") && !items.get(i).projectId.equals("0")) {
                    intent = new Intent(context, SinglePoject.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                            | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    intent.putExtra("idproject", items.get(i).projectId);
                    intent.putExtra("project_photo", items.get(i).projectImage);
                    intent.putExtra("project_name", items.get(i).project);
                    intent.putExtra("project_maimplic", items.get(i).hasrequest);
                    intent.putExtra("project_programare", items.get(i).hasappointment);
                    intent.putExtra("project_iscontinue", items.get(i).iscontinue);
                    intent.putExtra("project_type", items.get(i).projecttype);
                    intent.putExtra("project_implicat", items.get(i).project_implicat);
                    pintent = PendingIntent.getActivity(context, Integer.parseInt(items.get(i).id), intent, 0);
                }

                // The large icon is decoded again for each item.
                Bitmap icon = BitmapFactory.decodeResource(context.getResources(),
                        R.mipmap.logo);

                // Title and text come from the item's name and description; BigTextStyle lets a
                // long description expand. Auto-cancel removes the notification once it is tapped.
                NotificationCompat.Builder builder = new NotificationCompat.Builder(context, ChannelID)
                        .setSmallIcon(R.drawable.ic_notify)
                        .setContentTitle(items.get(i).name)
                        .setLargeIcon(icon)
                        .setContentText(items.get(i).description)
                        .setStyle(new NotificationCompat.BigTextStyle()
                                .bigText(items.get(i).description))
                        .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                        .setContentIntent(pintent)
                        .setAutoCancel(true);

                NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
                // The item id is the notification id, so a later item with the same id replaces
                // the shown notification instead of adding one.
                notificationManager.notify(Integer.parseInt(items.get(i).id), builder.build());
            }
        }
    }


    /**
     * Runs on every broadcast; creating a channel that already exists does not reset the user's
     * settings for it.
     */
    private void createNotificationChannel() {
        // Create the NotificationChannel, but only on API 26+ because
        // the NotificationChannel class is new and not in the support library
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence name = ChannelName;
            String description = ChannelDesc;

            AudioAttributes attributes = new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .build();

            // Importance is fixed when the channel is first created; later calls with another
            // value do not change an existing channel.
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel channel = new NotificationChannel(ChannelID, name, importance);
            channel.setDescription(description);
            channel.canShowBadge();
            channel.setShowBadge(true);
            channel.enableVibration(true);
            channel.enableLights(true);
            channel.setLightColor(Color.RED);
            channel.setImportance(importance);
            channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            channel.setSound(Settings.System.DEFAULT_NOTIFICATION_URI, attributes);
            // Register the channel with the system; you can't change the importance
            // or other notification behaviors after this
            NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);
        }
    }

    // creeaza URL-ul de request
    public String createReqURL(){
        // The "?r=" timestamp makes each poll URL unique, so no cached reply for an earlier URL is
        // reused. For example, user "12" gives a URL ending in "/12?r=" followed by the current
        // milliseconds.
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        String timestamp = String.valueOf(System.currentTimeMillis());
        String user = sp.getString("user_id", "0");

        return context.getResources().getString(R.string.app_url)
                + context.getResources().getString(R.string.app_key)
                + "/"
                + context.getResources().getString(R.string.app_notify)
                + "/"
                + user
                + "?r="
                + timestamp;
    }
}
