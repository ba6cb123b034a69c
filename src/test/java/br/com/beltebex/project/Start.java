package br.com.beltebex.project;

import android.app.Activity;

import org.junit.Test;

/**
 * The README's start command: the REST stand-in with the sample data, then LoginActivity signing
 * in as a sample user (-Demail, -Dpassword), and the screen it lands on.
 */
public class Start extends Host {

    @Test
    public void start() {
        String email = System.getProperty("email", "ana@example.com");
        Activity screen = open(next(signIn(email, System.getProperty("password", "ana123"))));
        waitFor(() -> screen.findViewById(R.id.progress_bar) == null
                || screen.findViewById(R.id.progress_bar).getVisibility() != android.view.View.VISIBLE);
        System.out.println("Signed in as " + email + "; the app shows " + screen.getClass().getSimpleName());
    }
}
