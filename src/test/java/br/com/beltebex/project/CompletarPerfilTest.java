/*
 * Drives the profile-completion screen end to end against the test REST server and chat database,
 * each test starting from a session signed in during setup, so the form opens already filled from
 * the server. The main test picks a state, supplies a photo through the picker and cropper
 * activities, saves, and then checks the session flags, the uploaded thumbnail bytes and the
 * credentials written to the chat database. The other tests cover field validation, a message
 * returned as a toast, a launch with no session, and the home button, which clears every stored
 * copy of the session.
 */
package br.com.beltebex.project;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import br.com.beltebex.project.Activity.CompletarPerfilActivity;
import br.com.beltebex.project.Activity.FeedActivity;
import br.com.beltebex.project.Activity.LoginActivity;
import br.com.beltebex.project.POJO.Authentication;
import br.com.beltebex.project.POJO.Team;
import br.com.beltebex.project.POJO.UserFirebase;
import br.com.beltebex.project.Utils.UsuarioUtils;

import com.firebase.client.DataSnapshot;
import com.firebase.client.Firebase;
import com.firebase.client.FirebaseError;
import com.firebase.client.ValueEventListener;
import com.theartofdev.edmodo.cropper.CropImage;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CompletarPerfilTest extends Host {
    /**
     * Rebuilt before each test from the Intent the login screen fires, so every test gets a fresh
     * activity tied to the session its setup created.
     */
    private CompletarPerfilActivity screen;

    @Before
    public void openAsAna() {
        // signIn only clicks the button; next waits until the login answer starts the following
        // screen, and open builds that screen from that very Intent, extras included.
        screen = open(next(signIn("ana@example.com", "ana123")));
        // The form fills asynchronously, and a hidden progress bar alone could pass before loading
        // starts, so the CPF field must also be non-empty before any test reads the fields.
        waitFor(() -> screen.findViewById(R.id.progress_bar).getVisibility() == View.GONE
                && !text(R.id.et_cpf).isEmpty());
    }

    /**
     * Reads any TextView, EditText included, as a plain String so assertEquals compares values and
     * not Editable instances.
     */
    private String text(int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void completesTheProfileAndOpensTheFeed() throws IOException {
        assertEquals("81 99999-0001", text(R.id.et_telefone));
        assertEquals("11122233344", text(R.id.et_cpf));
        // The state row must be hidden once loading ends.
        assertEquals(View.GONE, screen.findViewById(R.id.ll_state).getVisibility());

        Spinner states = screen.findViewById(R.id.et_states);
        // The state spinner holds three entries; selecting index 2 without animation triggers a
        // city load whose adapter arrives later, hence the wait.
        assertEquals(3, states.getCount());
        states.setSelection(2, false);
        Spinner cities = screen.findViewById(R.id.et_cities);
        waitFor(() -> cities.getAdapter() != null);
        // The city spinner's items are Team objects, checked here by name at position 1.
        assertEquals("Santos", ((Team) cities.getAdapter().getItem(1)).name);

        screen.findViewById(R.id.bt_editar_foto).performClick();
        // The photo button starts a picker for result; the test plays the picker's part by writing
        // a 300x200 PNG to the cache directory and returning its file Uri.
        Intent picker = shadowOf(screen).getNextStartedActivityForResult().intent;
        File picked = new File(screen.getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(picked)) {
            Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(screen).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        // The screen answers the picked image by starting a crop activity, which open runs for
        // real; its result code and Intent are then fed back to the profile screen.
        Intent crop = shadowOf(screen).getNextStartedActivityForResult().intent;
        Activity cropper = open(crop);
        shadowOf(screen).receiveResult(crop, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
        String cropped = CropImage.getActivityResult(shadowOf(cropper).getResultIntent()).getUri().getPath();
        Bitmap square = BitmapFactory.decodeFile(cropped);
        // A 300x200 input must come back as a 1000x1000 square.
        assertEquals(1000, square.getWidth());
        assertEquals(1000, square.getHeight());

        while (shadowOf(screen).getNextStartedActivity() != null) ;
        // The loop just above empties the queue of activities started during the photo flow, so
        // next here sees only the screen that saving starts.
        screen.findViewById(R.id.bt_salvar).performClick();
        assertEquals(FeedActivity.class.getName(), next(screen).getComponent().getClassName());
        // Saving must set CadastroCompleto both on the static session and on the stored user.
        assertTrue(Authentication.TokenAuthenticated.CadastroCompleto);
        assertTrue(UsuarioUtils.getUsuarioAutenticado(screen).CadastroCompleto);
        // The thumbnail URL must serve exactly the bytes of the cropped file.
        try (InputStream photo = new URL(Authentication.getAuthenticated(screen).AvatarThumb).openStream()) {
            assertArrayEquals(Files.readAllBytes(new File(cropped).toPath()), photo.readAllBytes());
        }

        // A one-element array lets the anonymous listener hand its value out, since it can only
        // capture effectively final locals; waitFor then runs the looper until the callback fills
        // it.
        UserFirebase[] credentials = new UserFirebase[1];
        new Firebase("https://chat-app.example/").child("1/users/1/credentials")
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot snapshot) {
                        credentials[0] = snapshot.getValue(UserFirebase.class);
                    }

                    @Override
                    public void onCancelled(FirebaseError error) {
                    }
                });
        waitFor(() -> credentials[0] != null);
        // The chat database must hold this user's credentials under users/1 with the full name as
        // username.
        assertEquals("Ana Lima", credentials[0].username);
    }

    @Test
    public void anEmptyNameOrCpfSendsNothing() {
        ((EditText) screen.findViewById(R.id.et_nome)).setText("");
        ((EditText) screen.findViewById(R.id.et_cpf)).setText("");
        screen.findViewById(R.id.bt_salvar).performClick();
        // Both empty fields carry an error at once, so every field is checked before giving up; no
        // progress bar shows and no screen starts.
        assertEquals("Informe seu nome completo.", ((EditText) screen.findViewById(R.id.et_nome)).getError());
        assertEquals("Informe seu CPF completo.", ((EditText) screen.findViewById(R.id.et_cpf)).getError());
        assertEquals(View.GONE, screen.findViewById(R.id.progress_bar).getVisibility());
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void anErrorAnswerShowsItsMessage() {
        ((EditText) screen.findViewById(R.id.et_nome)).setText("   ");
        screen.findViewById(R.id.bt_salvar).performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Informe seu nome completo.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(screen).getNextStartedActivity());
        assertFalse(Authentication.TokenAuthenticated.CadastroCompleto);
    }

    @Test
    public void withoutASessionTheScreenCloses() {
        // With the static session cleared before launch, the activity must finish during setup.
        Authentication.TokenAuthenticated = null;
        assertTrue(Robolectric.setupActivity(CompletarPerfilActivity.class).isFinishing());
    }

    @Test
    public void theHomeButtonLogsOut() {
        // The toolbar home item logs out: it starts the login screen, clears the static session,
        // the stored user and the stored authentication, and finishes.
        shadowOf(screen).clickMenuItem(android.R.id.home);
        assertEquals(LoginActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertNull(Authentication.TokenAuthenticated);
        assertNull(UsuarioUtils.getUsuarioAutenticado(screen));
        assertNull(Authentication.getAuthenticated(screen));
        assertTrue(screen.isFinishing());
    }
}
