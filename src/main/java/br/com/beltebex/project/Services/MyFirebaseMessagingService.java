/*
 * Turns each incoming Firebase push into a system notification, choosing the builder by the "type"
 * extra: chat, request, quiz, qrcode_info or notification. Any other type, or no type, posts
 * nothing. handleIntent copies the extras into a small payload object on the main thread and hands
 * it to one of five send methods. For a chat with a sender photo, Picasso downloads the photo
 * first and the send runs from its callback. All five methods post on the one "yazo" channel and
 * differ in the screen a tap opens, the notification id and the PendingIntent request code: chat
 * and quiz reuse an id taken from the payload, so a repeat replaces the earlier notification,
 * while the other three take the clock and stack.
 */
package br.com.beltebex.project.Services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.media.RingtoneManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import br.com.beltebex.project.Activity.ChatActivity;
import br.com.beltebex.project.Activity.NotificationInfoActivity;
import br.com.beltebex.project.Activity.NotificationsActivity;
import br.com.beltebex.project.Activity.ParticipantesActivity;
import br.com.beltebex.project.Activity.QuizActivity;
import br.com.beltebex.project.POJO.NotificationChatFirebase;
import br.com.beltebex.project.POJO.NotificationQuizFirebase;
import br.com.beltebex.project.POJO.NotificationRequestFirebase;
import br.com.beltebex.project.R;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.Calendar;
import java.util.HashSet;
import java.util.Set;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    /**
     * Picasso holds its Targets weakly, so the service keeps each one until its callback comes.
     */
    private final Set<Target> mTargets = new HashSet<>();

    /**
     * Registers a Target in mTargets and returns it unchanged, so it can wrap the Target inline
     * inside the into() call; the Target's own callbacks remove it again. Adds and removes all
     * happen on the main thread, so the plain HashSet is never touched from two threads at once.
     */
    private Target hold(Target target) {
        mTargets.add(target);
        return target;
    }

    @Override
    public void handleIntent(final Intent intent) {
        //função usada todas as vezes que o firebase envia um push para o app, trata tanto com o app aberto quanto se ele estiver em background
        if (!intent.getExtras().isEmpty()) {
            // The work is posted to the main looper because Picasso requires into() to be called
            // on the main thread, and it delivers its callbacks there too. handleIntent itself
            // returns at once, before any notification exists.
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // A push without a "type" key is ignored, and an unknown type matches no case
                    // below, so it is ignored too.
                    if (!intent.getExtras().containsKey("type")) return;
                    switch (intent.getStringExtra("type")) {
                        case "chat":
                            // Final because the anonymous Target below reads it after handleIntent
                            // has returned.
                            final NotificationChatFirebase notify = new NotificationChatFirebase();

                            notify.type = intent.getStringExtra("type");
                            notify.id = intent.getStringExtra("id");
                            notify.name = intent.getStringExtra("name");
                            notify.token = intent.getStringExtra("token");
                            notify.photo = intent.getStringExtra("userPhoto");
                            notify.message = intent.getStringExtra("message");

                            // A null or empty photo URL skips the download and posts at once with
                            // the launcher icon. Otherwise posting waits for Picasso, and it
                            // happens on success and on failure alike, so a failed download still
                            // shows the message, only without the photo.
                            if (notify.photo != null && !notify.photo.isEmpty()) {
                                Picasso.with(MyFirebaseMessagingService.this)
                                        .load(notify.photo)
                                        .into(hold(new Target() {
                                            @Override
                                            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                                                // Removed before posting, so the Target can be
                                                // collected once this callback ends; the bitmap
                                                // becomes the large icon.
                                                mTargets.remove(this);

                                                sendNotifyChat(notify, bitmap);
                                            }

                                            @Override
                                            public void onBitmapFailed(Drawable errorDrawable) {
                                                mTargets.remove(this);

                                                // A null bitmap makes sendNotifyChat fall back to
                                                // the launcher icon.
                                                sendNotifyChat(notify, null);
                                            }

                                            @Override
                                            public void onPrepareLoad(Drawable placeHolderDrawable) {

                                            }
                                        }));
                            } else {
                                sendNotifyChat(notify, null);
                            }
                            break;
                        case "request":
                            // Request payloads carry only a title and body, so sendNotifyRequest
                            // has no id to key the notification on and takes one from the clock.
                            NotificationRequestFirebase notifyRequest = new NotificationRequestFirebase();

                            notifyRequest.type = intent.getStringExtra("type");
                            notifyRequest.title = intent.getStringExtra("title");
                            notifyRequest.body = intent.getStringExtra("body");
                            sendNotifyRequest(notifyRequest);
                            break;
                        case "quiz":
                            NotificationQuizFirebase notifyQuiz = new NotificationQuizFirebase();

                            notifyQuiz.type = intent.getStringExtra("type");
                            notifyQuiz.title = intent.getStringExtra("title");
                            notifyQuiz.body = intent.getStringExtra("body");
                            // The quiz id must be a decimal int string, because sendNotifyQuiz
                            // parses it; a missing or non-numeric "quiz_id" makes Integer.parseInt
                            // throw a NumberFormatException.
                            notifyQuiz.id = intent.getStringExtra("quiz_id");

                            sendNotifyQuiz(notifyQuiz);
                            break;

                        case "qrcode_info":
                            // Product info reuses the quiz payload class, with its id read from
                            // "qrcode_info_id". This id only rides along as an extra and is never
                            // parsed.
                            NotificationQuizFirebase notifyProduto = new NotificationQuizFirebase();

                            notifyProduto.type = intent.getStringExtra("type");
                            notifyProduto.title = intent.getStringExtra("title");
                            notifyProduto.body = intent.getStringExtra("body");
                            notifyProduto.id = intent.getStringExtra("qrcode_info_id");
                            sendNotifyProduto(notifyProduto);
                            break;

                        case "notification":
                            // Plain notifications need no payload object, so the title and body go
                            // straight through.
                            defaultNotify(intent.getStringExtra("title"), intent.getStringExtra("body"));
                            break;
                    }
                }
            });
        }
    }

    /**
     * Posts a general notification that opens NotificationsActivity. Its id comes from the clock,
     * so each one stacks beside the others. All of them share one PendingIntent with request code
     * 0, which FLAG_UPDATE_CURRENT refreshes in place.
     */
    private void defaultNotify(String title, String body) {
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder = new Notification.Builder(getApplicationContext());

        Intent intent = new Intent(getApplicationContext(), NotificationsActivity.class);
        PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(pendingIntent);
        builder.setSmallIcon(R.drawable.ic_stat);
        builder.setContentText(body);
        builder.setContentTitle(title);
        builder.setAutoCancel(true);
        builder.setDefaults(Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS);
        builder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // From Android O a notification must name a channel. On older versions neither the
            // channel id nor the channel below is set up.
            builder.setChannelId("yazo");
        }

        // The channel is made before posting, as a notification for a channel that doesn't exist
        // yet is dropped. The first call to createNotificationChannel fixes the channel's
        // importance. Later calls with the same id only rename it and reset its description to
        // this notification's title and body.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel mChannel = new NotificationChannel("yazo", title, NotificationManager.IMPORTANCE_DEFAULT);
            mChannel.setDescription(body);
            mChannel.setShowBadge(true);
            notificationManager.createNotificationChannel(mChannel);
        }

        // Below Jelly Bean the builder is filled, but nothing is built or posted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            builder.setStyle(new Notification.BigTextStyle().bigText(body));
            Notification notification = builder.build();
            notification.flags |= Notification.FLAG_AUTO_CANCEL;
            // The cast keeps only the low 32 bits of the millisecond clock. The id changes every
            // millisecond, so notifications stack; two posted within the same millisecond get one
            // id, and the later replaces the earlier.
            notificationManager.notify((int) Calendar.getInstance().getTime().getTime(), notification);

        }
    }

    /**
     * Posts a chat message notification, titled with the sender's name, that opens ChatActivity on
     * that sender. n.id must parse as an int, because it keys both the PendingIntent and the
     * notification: a second message from sender 42 replaces the first in the shade instead of
     * stacking. bitmap is the sender's photo, or null for the launcher icon.
     */
    private void sendNotifyChat(NotificationChatFirebase n, Bitmap bitmap) {
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder = new Notification.Builder(getApplicationContext());

        Intent intent = new Intent(getApplicationContext(), ChatActivity.class);
        // If ChatActivity is already in the task, the screens above it are closed and that
        // instance receives this intent through onNewIntent; no second chat screen is started.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("UsuarioId", n.id);
        // The sender id is the request code, so a new message cancels only the PendingIntent of that
        // sender's earlier notification, which it replaces, and not another sender's.
        PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), Integer.parseInt(n.id), intent, PendingIntent.FLAG_CANCEL_CURRENT);

        if (bitmap != null) {
            builder.setLargeIcon(bitmap);
        } else {
            builder.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher));
        }
        builder.setContentIntent(pendingIntent);
        builder.setSmallIcon(R.drawable.ic_stat);
        builder.setContentText(n.message);
        builder.setContentTitle(n.name);
        builder.setAutoCancel(true);
        builder.setDefaults(Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS);
        builder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder.setChannelId("yazo");
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The higher importance asked for here does not raise a "yazo" channel that another
            // method already created at default importance.
            NotificationChannel mChannel = new NotificationChannel("yazo", n.name, NotificationManager.IMPORTANCE_HIGH);
            mChannel.setDescription(n.message);
            mChannel.setShowBadge(true);
            notificationManager.createNotificationChannel(mChannel);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            builder.setStyle(new Notification.BigTextStyle().bigText(n.message));
            Notification notification = builder.build();
            notification.flags |= Notification.FLAG_AUTO_CANCEL;
            notificationManager.notify(Integer.parseInt(n.id), notification);
        }
    }

    /**
     * Posts a notification for a participation request, opening ParticipantesActivity with the
     * boolean extra "request" set. Ids come from the clock, so several requests stack as separate
     * notifications.
     */
    private void sendNotifyRequest(NotificationRequestFirebase n) {
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder = new Notification.Builder(getApplicationContext());

        Intent intent = new Intent(getApplicationContext(), ParticipantesActivity.class);
        intent.putExtra("request", true);
        // Every request notification opens the same screen, so they share one PendingIntent, which
        // a new one refreshes rather than cancels.
        PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        builder.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher));
        builder.setContentIntent(pendingIntent);
        builder.setSmallIcon(R.drawable.ic_stat);
        builder.setContentText(n.body);
        builder.setContentTitle(n.title);
        builder.setAutoCancel(true);
        builder.setDefaults(Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS);
        builder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder.setChannelId("yazo");
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel mChannel = new NotificationChannel("yazo", n.title, NotificationManager.IMPORTANCE_DEFAULT);
            mChannel.setDescription(n.body);
            mChannel.setShowBadge(true);
            notificationManager.createNotificationChannel(mChannel);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            builder.setStyle(new Notification.BigTextStyle().bigText(n.body));
            Notification notification = builder.build();
            notification.flags |= Notification.FLAG_AUTO_CANCEL;
            notificationManager.notify((int) Calendar.getInstance().getTime().getTime(), notification);

        }
    }

    /**
     * Posts a quiz notification that opens QuizActivity. The request code and the notification id
     * are both the parsed id times 300: quiz "4" gives 1200. A repeat push for the same quiz
     * therefore replaces its notification and cancels its old PendingIntent rather than stacking.
     */
    private void sendNotifyQuiz(NotificationQuizFirebase n) {
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder = new Notification.Builder(getApplicationContext());

        Intent intent = new Intent(getApplicationContext(), QuizActivity.class);
        // The extra stays the raw string from the push; only the two codes use its parsed value.
        intent.putExtra("quiz_id", n.id);
        PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), Integer.parseInt(n.id) * 300, intent, PendingIntent.FLAG_CANCEL_CURRENT);

        builder.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher));
        builder.setContentIntent(pendingIntent);
        builder.setSmallIcon(R.drawable.ic_stat);
        builder.setContentText(n.body);
        builder.setContentTitle(n.title);
        builder.setAutoCancel(true);
        builder.setDefaults(Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS);
        builder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder.setChannelId("yazo");
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel mChannel = new NotificationChannel("yazo", n.title, NotificationManager.IMPORTANCE_DEFAULT);
            mChannel.setDescription(n.body);
            mChannel.setShowBadge(true);
            notificationManager.createNotificationChannel(mChannel);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            builder.setStyle(new Notification.BigTextStyle().bigText(n.body));
            Notification notification = builder.build();
            notification.flags |= Notification.FLAG_AUTO_CANCEL;
            notificationManager.notify(Integer.parseInt(n.id) * 300, notification);
        }
    }

    /**
     * Posts a product info notification that passes the id as the "produtoId" string extra. Unlike
     * the quiz, every push stacks: a second push for the same product gets a new clock id and a
     * PendingIntent of its own.
     */
    private void sendNotifyProduto(NotificationQuizFirebase n) {
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder = new Notification.Builder(getApplicationContext());

        Intent intent = new Intent(getApplicationContext(), NotificationInfoActivity.class);
        intent.putExtra("produtoId", n.id);
        // The notification's id is its request code too, so each product notification keeps a
        // PendingIntent of its own.
        int id = (int) Calendar.getInstance().getTime().getTime();
        PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), id, intent, PendingIntent.FLAG_CANCEL_CURRENT);

        builder.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher));
        builder.setContentIntent(pendingIntent);
        builder.setSmallIcon(R.drawable.ic_stat);
        builder.setContentText(n.body);
        builder.setContentTitle(n.title);
        builder.setAutoCancel(true);
        builder.setDefaults(Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS);
        builder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder.setChannelId("yazo");
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel mChannel = new NotificationChannel("yazo", n.title, NotificationManager.IMPORTANCE_DEFAULT);
            mChannel.setDescription(n.body);
            mChannel.setShowBadge(true);
            notificationManager.createNotificationChannel(mChannel);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            builder.setStyle(new Notification.BigTextStyle().bigText(n.body));
            Notification notification = builder.build();
            notification.flags |= Notification.FLAG_AUTO_CANCEL;
            // Must be the same id used as the request code above; the clock is read once for both.
            notificationManager.notify(id, notification);

        }
    }
}
