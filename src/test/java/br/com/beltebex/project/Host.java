package br.com.beltebex.project;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import br.com.beltebex.project.Activity.LoginActivity;
import br.com.beltebex.project.POJO.Authentication;

import com.firebase.client.Firebase;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.FileReader;
import java.io.IOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import server.RestServer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part: the REST stand-in on a free port with the sample data, an empty chat
 * database, and the screens started from the Intents the app builds.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class Host {
    protected RestServer server;

    @Before
    public void startServer() throws IOException {
        server = new RestServer(new FileReader("stubs/server/sample-data.json"));
        System.setProperty("api.url", "http://127.0.0.1:" + server.start(0) + "/");
        new Firebase("https://chat-app.example/").child("1").setValue(null);
        Authentication.TokenAuthenticated = null;
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Runs the main looper, the clock going on as it does, until the condition holds, failing
     * after 10 s.
     */
    public static void waitFor(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(10));
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > deadline) fail("timed out");
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The Intent of the next screen the activity opens, once it does. */
    public static Intent next(Activity activity) {
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Starts the screen an Intent names, as the host does. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T open(Intent intent) {
        try {
            Class<T> screen = (Class<T>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(screen, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Fills in and sends LoginActivity's form; returns the screen. */
    public static LoginActivity signIn(String email, String password) {
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        ((EditText) login.findViewById(R.id.et_email)).setText(email);
        ((EditText) login.findViewById(R.id.et_senha)).setText(password);
        login.findViewById(R.id.bt_entrar).performClick();
        return login;
    }
}
