/*
 * Robolectric tests of the one-to-one and group chats, run against the chat database and the REST
 * API through the signIn, next and waitFor helpers inherited from Host. The helpers here write a
 * user's credentials under 1/users/<id>/credentials, type and send a message, read the message
 * list and open a chat with a user id. The tests cover both ends of a conversation, the profile's
 * chat button, closing when the other user is unknown, blank messages, team-only group rooms and
 * whether a destroyed chat still listens.
 */
package br.com.beltebex.project;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import br.com.beltebex.project.Activity.AppBaseActivity;
import br.com.beltebex.project.Activity.ChatActivity;
import br.com.beltebex.project.Activity.ChatGlobalActivity;
import br.com.beltebex.project.Activity.UsuarioActivity;
import br.com.beltebex.project.Classes.Usuario;
import br.com.beltebex.project.POJO.UserFirebase;

import com.firebase.client.Firebase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ChatTest extends Host {

    /**
     * Stores UserFirebase.Create's record for the given id, built from a Usuario with that name,
     * with the token "token-<id>", so that a chat with that id can find the user.
     */
    private static void credentials(int id, String name) {
        Usuario usuario = new Usuario("", name, "");
        usuario.Id = id;
        new Firebase("https://chat-app.example/").child("1/users/" + id + "/credentials")
                .setValue(UserFirebase.Create(usuario, "token-" + id));
    }

    /**
     * Types into the message box and clicks send, as a user would.
     */
    private static void send(Activity chat, String text) {
        ((EditText) chat.findViewById(R.id.tb_mensagem)).setText(text);
        chat.findViewById(R.id.bt_enviar).performClick();
    }

    private static RecyclerView list(Activity chat) {
        return chat.findViewById(R.id.rv_mensagens);
    }

    /**
     * Waits until the list has an adapter holding exactly count items; after a second message, for
     * example, count is 2.
     */
    private static void waitForMessages(Activity chat, int count) {
        waitFor(() -> list(chat).getAdapter() != null && list(chat).getAdapter().getItemCount() == count);
    }

    private static View row(Activity chat, int position, int id) {
        // Only rows that are laid out have a view holder; position 0 is the first message.
        return list(chat).findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    private static Activity chatWith(String id) {
        // The id travels as text under "UsuarioId", the key that UsuarioActivity also uses.
        return Robolectric.buildActivity(ChatActivity.class, new Intent().putExtra("UsuarioId", id)).setup().get();
    }

    @Test
    public void twoUsersChatInOneConversation() {
        // Both users need credentials before either one opens the chat.
        credentials(2, "Bruno Costa");
        credentials(4, "Diego Alves");
        next(signIn("bruno@example.com", "bruno123"));
        Activity bruno = chatWith("4");
        // Waits until the title shows the name stored with user 4's credentials and the list is
        // ready.
        waitFor(() -> "Diego Alves".contentEquals(bruno.getTitle()) && list(bruno).getAdapter() != null);
        send(bruno, "Olá, Diego");
        waitForMessages(bruno, 1);
        // An own message has no photo and sits on the right.
        assertEquals(View.GONE, row(bruno, 0, R.id.img_perfil).getVisibility());
        assertEquals(Gravity.RIGHT, ((LinearLayout.LayoutParams) row(bruno, 0, R.id.item_gravity).getLayoutParams()).gravity);

        // Diego signs in during the same run while Bruno's screen stays open, and that screen must
        // still receive Diego's reply at the end.
        next(signIn("diego@example.com", "diego123"));
        Activity diego = chatWith("2");
        // Diego sees Bruno's message, so both ends read one conversation.
        waitForMessages(diego, 1);
        assertEquals(View.VISIBLE, row(diego, 0, R.id.img_perfil).getVisibility());
        assertEquals(Gravity.LEFT, ((LinearLayout.LayoutParams) row(diego, 0, R.id.item_gravity).getLayoutParams()).gravity);
        send(diego, "Oi, Bruno");
        waitForMessages(diego, 2);
        // Bruno's screen, still open, gets the reply too, so both lists reach 2.
        waitForMessages(bruno, 2);
    }

    @Test
    public void theProfileOpensAChatWithItsUser() {
        next(signIn("bruno@example.com", "bruno123"));
        // Only the integer id is given, so the profile is fetched and the button shows once it
        // loads.
        UsuarioActivity profile = Robolectric.buildActivity(UsuarioActivity.class,
                new Intent().putExtra("usuarioId", 4)).setup().get();
        waitFor(() -> profile.findViewById(R.id.bt_chat).getVisibility() == View.VISIBLE);
        profile.findViewById(R.id.bt_chat).performClick();
        Intent chat = shadowOf(profile).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        // The int id 4 reaches the chat as the text "4".
        assertEquals("4", chat.getStringExtra("UsuarioId"));
    }

    @Test
    public void withoutAKnownUserTheChatCloses() {
        next(signIn("bruno@example.com", "bruno123"));
        // With no UsuarioId extra, the chat toasts and finishes during setup, so no waiting is
        // needed.
        Activity noId = Robolectric.buildActivity(ChatActivity.class).setup().get();
        assertEquals("Usuário não encontrado.", ShadowToast.getTextOfLatestToast());
        assertTrue(noId.isFinishing());

        // User 5 has no credentials written here, so this chat closes only after its lookup
        // returns, which is why the test waits.
        Activity noCredentials = chatWith("5");
        waitFor(noCredentials::isFinishing);
    }

    @Test
    public void blankTextSendsNothing() {
        credentials(4, "Diego Alves");
        next(signIn("bruno@example.com", "bruno123"));
        Activity chat = chatWith("4");
        waitFor(() -> list(chat).getAdapter() != null);
        // A message of spaces only counts as blank.
        send(chat, "   ");
        Activity group = Robolectric.buildActivity(ChatGlobalActivity.class,
                new Intent().putExtra(AppBaseActivity.PARAM, "Tubarões")).setup().get();
        send(group, "");
        // Runs pending main-thread work, so a send, had one happened, would show before the counts
        // are read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(0, list(chat).getAdapter().getItemCount());
        assertEquals(0, list(group).getAdapter().getItemCount());
    }

    @Test
    public void theGroupChatReachesItsTeamOnly() {
        next(signIn("bruno@example.com", "bruno123"));
        Activity bruno = Robolectric.buildActivity(ChatGlobalActivity.class,
                new Intent().putExtra(AppBaseActivity.PARAM, "Tubarões")).setup().get();
        send(bruno, "Bom dia, time");
        waitForMessages(bruno, 1);
        // An own group message shows no name and sits on the right.
        assertEquals(View.GONE, row(bruno, 0, R.id.tv_name).getVisibility());
        assertEquals(Gravity.RIGHT, ((LinearLayout.LayoutParams) row(bruno, 0, R.id.item_gravity).getLayoutParams()).gravity);

        // Ana opens the same team room and also a room of a different team.
        next(signIn("ana@example.com", "ana123"));
        Activity ana = Robolectric.buildActivity(ChatGlobalActivity.class,
                new Intent().putExtra(AppBaseActivity.PARAM, "Tubarões")).setup().get();
        Activity other = Robolectric.buildActivity(ChatGlobalActivity.class,
                new Intent().putExtra(AppBaseActivity.PARAM, "Golfinhos")).setup().get();
        waitForMessages(ana, 1);
        // A received group row shows the sender's name and photo on the left.
        assertEquals("Bruno Costa", ((android.widget.TextView) row(ana, 0, R.id.tv_name)).getText().toString());
        assertEquals(View.VISIBLE, row(ana, 0, R.id.img_perfil).getVisibility());
        assertEquals(Gravity.LEFT, ((LinearLayout.LayoutParams) row(ana, 0, R.id.item_gravity).getLayoutParams()).gravity);
        // The name view and the gravity wrapper must not share one LayoutParams object, so setting
        // the row's side cannot change the name's params.
        assertNotSame(row(ana, 0, R.id.tv_name).getLayoutParams(), row(ana, 0, R.id.item_gravity).getLayoutParams());
        // The Golfinhos room gets nothing sent to the Tubarões room.
        assertEquals(0, list(other).getAdapter().getItemCount());
    }

    @Test
    public void aClosedChatListensNoMore() {
        credentials(2, "Bruno Costa");
        credentials(4, "Diego Alves");
        next(signIn("bruno@example.com", "bruno123"));
        Intent toDiego = new Intent().putExtra("UsuarioId", "4");
        Intent toTeam = new Intent().putExtra(AppBaseActivity.PARAM, "Tubarões");
        ActivityController<ChatActivity> chat = Robolectric.buildActivity(ChatActivity.class, toDiego).setup();
        ActivityController<ChatGlobalActivity> group = Robolectric.buildActivity(ChatGlobalActivity.class, toTeam).setup();
        // Waits until the chat has set its send listener, which means it finished loading, before
        // closing it.
        waitFor(() -> chat.get().findViewById(R.id.bt_enviar).hasOnClickListeners());
        // A full teardown runs onPause, onStop and onDestroy on both screens.
        chat.pause().stop().destroy();
        group.pause().stop().destroy();

        Activity again = chatWith("4");
        waitFor(() -> again.findViewById(R.id.bt_enviar).hasOnClickListeners());
        send(again, "Voltei");
        Activity groupAgain = Robolectric.buildActivity(ChatGlobalActivity.class, toTeam).setup().get();
        send(groupAgain, "Voltei");
        waitForMessages(again, 1);
        waitForMessages(groupAgain, 1);
        // The destroyed screens' adapters still exist but got none of the new messages, which
        // shows their listeners were removed.
        assertEquals(0, list(chat.get()).getAdapter().getItemCount());
        assertEquals(0, list(group.get()).getAdapter().getItemCount());
    }
}
