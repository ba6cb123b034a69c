/*
 * Feeds push payloads to the messaging service as Intent extras and checks the notifications it
 * posts: each type's title, text, target screen and extras; a downloaded sender photo as large
 * icon, or another icon when the download fails; PendingIntents kept apart so earlier
 * notifications still open their own targets; and silence for a payload with no type. push
 * compares the notification list before and after, so every call to it must post exactly one
 * notification.
 */
package br.com.beltebex.project;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;

import br.com.beltebex.project.Activity.ChatActivity;
import br.com.beltebex.project.Activity.NotificationInfoActivity;
import br.com.beltebex.project.Activity.NotificationsActivity;
import br.com.beltebex.project.Activity.ParticipantesActivity;
import br.com.beltebex.project.Activity.QuizActivity;
import br.com.beltebex.project.Services.MyFirebaseMessagingService;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PushTest extends Host {

    /**
     * Reads every notification posted so far through the shadow of the application's
     * NotificationManager.
     */
    private static List<Notification> notifications() {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(manager).getAllNotifications();
    }

    /** The started services, held as the host holds them while they run. */
    private final List<Service> running = new ArrayList<>();

    /** Hands the push to the service as the push host does; returns the one notification it posts. */
    private Notification push(String... extras) {
        Intent intent = new Intent();
        // Extras come as key, value pairs; an odd count would throw at extras[i + 1].
        for (int i = 0; i < extras.length; i += 2) intent.putExtra(extras[i], extras[i + 1]);
        List<Notification> before = notifications();
        // startCommand(0, 1) delivers the Intent with flags 0 and start id 1, as onStartCommand
        // receives them.
        running.add(Robolectric.buildService(MyFirebaseMessagingService.class, intent).create().startCommand(0, 1).get());
        // Collecting garbage while waiting shows up a callback that nothing holds on to.
        waitFor(() -> { System.gc(); return notifications().size() > before.size(); });
        List<Notification> after = notifications();
        // Exactly one new notification is allowed; removing the earlier ones leaves it as the only
        // element.
        assertEquals(before.size() + 1, after.size());
        after.removeAll(before);
        return after.get(0);
    }

    private static Intent tap(Notification notification, Class<?> screen, String title, String text) {
        assertEquals(title, notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(text, notification.extras.getString(Notification.EXTRA_TEXT));
        // The Intent saved in the content PendingIntent tells which screen a tap would start.
        Intent intent = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    @Test
    public void eachTypePostsOneNotificationThatOpensItsScreen() throws IOException {
        // Chat pushes use name and message as title and text, and pass the sender id on as
        // UsuarioId.
        Intent chat = tap(push("type", "chat", "id", "4", "name", "Diego Alves", "token", "t", "message", "Oi"),
                ChatActivity.class, "Diego Alves", "Oi");
        assertEquals("4", chat.getStringExtra("UsuarioId"));

        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap red = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        red.compress(Bitmap.CompressFormat.PNG, 100, png);
        // A local HTTP server on a free port serves a 100x100 red PNG at one path; any other path
        // gets the server's default 404, which the second chat push relies on.
        HttpServer photos = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        photos.createContext("/ana.png", exchange -> {
            exchange.sendResponseHeaders(200, png.size());
            exchange.getResponseBody().write(png.toByteArray());
            exchange.close();
        });
        photos.start();
        String base = "http://127.0.0.1:" + photos.getAddress().getPort();
        try {
            Notification photo = push("type", "chat", "id", "1", "name", "Ana Lima", "userPhoto", base + "/ana.png", "message", "Olá");
            // A red pixel at (10, 10) shows the downloaded bitmap became the large icon; the
            // failed download must still yield a large icon, just not the red one.
            assertEquals(Color.RED, photo.getLargeIcon().getBitmap().getPixel(10, 10));
            Notification failed = push("type", "chat", "id", "3", "name", "Carla Dias", "userPhoto", base + "/none.png", "message", "Oi");
            assertTrue(failed.getLargeIcon().getBitmap().getPixel(10, 10) != Color.RED);
        } finally {
            // Stopping in finally releases the port even when an assertion fails.
            photos.stop(0);
        }

        // Each remaining type maps its own fields onto the target screen's extras: quiz_id stays
        // quiz_id, qrcode_info_id becomes produtoId, and request adds a true request flag.
        assertTrue(tap(push("type", "request", "title", "Contato", "body", "Nova solicitação"),
                ParticipantesActivity.class, "Contato", "Nova solicitação").getBooleanExtra("request", false));
        assertEquals("7", tap(push("type", "quiz", "title", "Quiz", "body", "Responda", "quiz_id", "7"),
                QuizActivity.class, "Quiz", "Responda").getStringExtra("quiz_id"));
        assertEquals("9", tap(push("type", "qrcode_info", "title", "Produto", "body", "Veja", "qrcode_info_id", "9"),
                NotificationInfoActivity.class, "Produto", "Veja").getStringExtra("produtoId"));
        // The notifications screen is opened from the saved Intent to check it starts with it.
        open(tap(push("type", "notification", "title", "Aviso", "body", "Palestra às 10h"),
                NotificationsActivity.class, "Aviso", "Palestra às 10h"));
    }

    /** The screen that tapping the notification opens; none once its PendingIntent is cancelled. */
    private static Intent opens(Notification notification) {
        // A cancelled PendingIntent counts as opening nothing, so a later notification that
        // cancelled it shows up as null here.
        return shadowOf(notification.contentIntent).isCanceled() ? null : shadowOf(notification.contentIntent).getSavedIntent();
    }

    @Test
    public void anEarlierNotificationStillOpensItsOwnScreen() {
        // Two pushes of each type go out; the first of each must still carry its own extras, so
        // later ones must neither overwrite nor cancel the earlier PendingIntents.
        Notification diego = push("type", "chat", "id", "4", "name", "Diego Alves", "message", "Oi");
        Notification product = push("type", "qrcode_info", "title", "Produto", "body", "Veja", "qrcode_info_id", "9");
        Notification request = push("type", "request", "title", "Contato", "body", "Nova solicitação");
        push("type", "chat", "id", "1", "name", "Ana Lima", "message", "Olá");
        push("type", "qrcode_info", "title", "Produto", "body", "Veja", "qrcode_info_id", "10");
        push("type", "request", "title", "Contato", "body", "Outra solicitação");
        assertEquals("4", opens(diego).getStringExtra("UsuarioId"));
        assertEquals("9", opens(product).getStringExtra("produtoId"));
        assertEquals(ParticipantesActivity.class.getName(), opens(request).getComponent().getClassName());
    }

    @Test
    public void aPushWithoutATypePostsNothing() {
        // Only title and body are set, with no type extra.
        Intent intent = new Intent().putExtra("title", "Aviso").putExtra("body", "Sem tipo");
        Robolectric.buildService(MyFirebaseMessagingService.class, intent).create().startCommand(0, 1);
        // Only work already queued on the main looper runs here, with no waiting, before the count
        // is checked to be zero.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(0, notifications().size());
    }
}
