/*
 * Checks the login screen against the sample data: a successful sign-in keeps a session that later
 * screens read, and routes by the user's profile state, one user to profile completion and another
 * straight to the feed. A wrong password leaves the screen open with the server's message as a
 * toast. The feed's buttons are then walked one by one, each Intent they start being checked and
 * opened.
 */
package br.com.beltebex.project;

import android.content.Intent;

import br.com.beltebex.project.Activity.AppBaseActivity;
import br.com.beltebex.project.Activity.ChatGlobalActivity;
import br.com.beltebex.project.Activity.CompletarPerfilActivity;
import br.com.beltebex.project.Activity.FeedActivity;
import br.com.beltebex.project.Activity.LoginActivity;
import br.com.beltebex.project.Activity.ParticipantesActivity;
import br.com.beltebex.project.Activity.RankingInTeamActivity;
import br.com.beltebex.project.Activity.RankingTeamActivity;
import br.com.beltebex.project.POJO.Authentication;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class LoginTest extends Host {

    @Test
    public void signInKeepsTheSessionAndOpensTheNextScreen() {
        // The first user lands on profile completion; reading the team through a newly built feed
        // screen shows the session outlives the login activity.
        Intent next = next(signIn("ana@example.com", "ana123"));
        assertEquals(CompletarPerfilActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("Ana Lima", Authentication.TokenAuthenticated.Nome);
        assertEquals("Tubarões", Authentication.getAuthenticated(Robolectric.setupActivity(FeedActivity.class)).MeuTime);

        // A second sign-in in the same test routes this other user to the feed instead.
        next = next(signIn("bruno@example.com", "bruno123"));
        assertEquals(FeedActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void aWrongPasswordShowsTheServersMessage() {
        LoginActivity login = signIn("ana@example.com", "errada");
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("E-mail ou senha inválidos.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(login).getNextStartedActivity());
        assertFalse(login.isFinishing());
    }

    @Test
    public void theHomeOpensEachScreen() {
        next(signIn("bruno@example.com", "bruno123"));
        FeedActivity feed = Robolectric.setupActivity(FeedActivity.class);
        int[] buttons = {R.id.bt_ranking, R.id.bt_ranking_time, R.id.bt_participantes, R.id.bt_chat_global};
        Class<?>[] screens = {RankingTeamActivity.class, RankingInTeamActivity.class, ParticipantesActivity.class, ChatGlobalActivity.class};
        Intent intent = null;
        // buttons and screens are parallel arrays; each click's Intent names the expected screen
        // and is opened to check that screen starts from it.
        for (int i = 0; i < buttons.length; i++) {
            feed.findViewById(buttons[i]).performClick();
            intent = shadowOf(feed).getNextStartedActivity();
            assertEquals(screens[i].getName(), intent.getComponent().getClassName());
            open(intent);
        }
        // Only the last Intent, from the global chat button, is checked for the team passed under
        // PARAM.
        assertEquals("Tubarões", intent.getStringExtra(AppBaseActivity.PARAM));
    }
}
