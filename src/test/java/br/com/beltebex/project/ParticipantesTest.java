/*
 * Exercises the user-list screen for a signed-in user: paging driven by scrolling, search and
 * clearing it, the per-row contact action and its effect on the server, the adapter's loading row,
 * opening a profile, and the static contact-request calls with their toast messages. Setup waits
 * for one full page plus the trailing loading row, so every test starts from the same list. Server
 * state is read back through the same API the app calls, via onServer, rather than through the
 * screen.
 */
package br.com.beltebex.project;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.widget.TextView;

import br.com.beltebex.project.Activity.ParticipantesActivity;
import br.com.beltebex.project.Activity.UsuarioActivity;
import br.com.beltebex.project.Adapter.UsuarioAdapter;
import br.com.beltebex.project.API.Usuario_API;
import br.com.beltebex.project.Classes.Usuario;
import br.com.beltebex.project.Utils.ServiceGenerator;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.util.Collections;
import java.util.List;

import server.RestServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ParticipantesTest extends Host {
    private ParticipantesActivity screen;
    private RecyclerView list;

    @Before
    public void openAsBruno() {
        next(signIn("bruno@example.com", "bruno123"));
        screen = Robolectric.setupActivity(ParticipantesActivity.class);
        list = screen.findViewById(R.id.rv_users);
        // One full page plus one: the adapter appends a loading row after the users while further
        // pages may follow.
        waitForRows(RestServer.PAGE_SIZE + 1);
    }

    private UsuarioAdapter adapter() {
        return (UsuarioAdapter) list.getAdapter();
    }

    /**
     * The count includes the loading row when one is present.
     */
    private void waitForRows(int count) {
        waitFor(() -> adapter().getItemCount() == count);
    }

    private View row(int position) {
        // Rows exist only once laid out, so the list is scrolled and the looper idled before the
        // view holder is read; scrolling to the loading row is also what asks for the next page.
        list.scrollToPosition(position);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private String action(int position) {
        return ((TextView) row(position).findViewById(R.id.tv_action)).getText().toString();
    }

    /** Bruno's relation with the user as the server has it. */
    private Usuario onServer(int id) throws IOException {
        // Only the first page with an empty filter is searched, so the id must appear there, or
        // the AssertionError carries the missing id.
        List<Usuario> page = ServiceGenerator.retrofit().create(Usuario_API.class)
                .GetUsers(ServiceGenerator.getHeaders(screen), 1, "").execute().body();
        for (Usuario usuario : page) if (usuario.Id == id) return usuario;
        throw new AssertionError(id);
    }

    @Test
    public void pagesUntilAnEmptyPage() {
        assertEquals("Ana Lima", adapter().getUsuario(0).Nome);
        // Still loading after the first page, since a loading row follows it.
        assertTrue(adapter().isLoading);
        row(RestServer.PAGE_SIZE);
        // Scrolling to the loading row at PAGE_SIZE fetches page two; 13 items are 12 users, index
        // 11 being the last user, plus the loading row at 12.
        waitForRows(13);
        assertEquals("Marina Teixeira", adapter().getUsuario(11).Nome);
        // Showing row 12 asks for a third page that comes back empty; isLoading turns false, the
        // count stays 13, and the loading row is hidden rather than removed.
        row(12);
        waitFor(() -> !adapter().isLoading);
        assertEquals(13, adapter().getItemCount());
        assertEquals(View.GONE, row(12).getVisibility());

        ((SearchView) screen.findViewById(R.id.toolbar_searchview)).setQuery("a", true);
        // A new submitted query restarts paging from the first page, with the loading row again.
        waitForRows(RestServer.PAGE_SIZE + 1);
        row(RestServer.PAGE_SIZE);
        waitForRows(13);
    }

    @Test
    public void searchesAndClears() {
        SearchView search = screen.findViewById(R.id.toolbar_searchview);
        search.setQuery("mar", true);
        // Three items are two matches and the loading row; the isLoading wait lets the empty next
        // page settle before the order is checked.
        waitForRows(3);
        waitFor(() -> !adapter().isLoading);
        assertEquals("Lucas Martins", adapter().getUsuario(0).Nome);
        assertEquals("Marina Teixeira", adapter().getUsuario(1).Nome);

        // The close button must empty the query and reload the unfiltered first page.
        search.findViewById(R.id.search_close_btn).performClick();
        assertEquals("", search.getQuery().toString());
        waitForRows(RestServer.PAGE_SIZE + 1);
        assertEquals("Ana Lima", adapter().getUsuario(0).Nome);
    }

    @Test
    public void eachActionDoesOneThingOnTheServer() throws IOException {
        // Each label reflects the relation: adicionar for none, remover for a contact, cancelar
        // for a pending request.
        assertEquals("adicionar", action(0));
        assertEquals("remover", action(2));
        assertEquals("cancelar", action(3));

        row(0).findViewById(R.id.tv_action).performClick();
        // The label flips at once on click, before the server answers; the toast wait then
        // confirms the request reached the server.
        assertEquals("cancelar", action(0));
        waitFor(() -> "Solicitação de contato enviada!".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(onServer(1).Solicitado);

        row(0).findViewById(R.id.tv_action).performClick();
        assertEquals("adicionar", action(0));
        // onServerQuietly serves inside waitFor because the lambda can't throw the checked
        // IOException; it also idles the looper so the pending call's callback runs.
        waitFor(() -> !onServerQuietly(1).Solicitado);

        row(2).findViewById(R.id.tv_action).performClick();
        assertEquals("adicionar", action(2));
        waitFor(() -> !onServerQuietly(4).Amigos);
        // Removing a contact must not leave a pending request behind.
        assertFalse(onServer(4).Solicitado);
    }

    private Usuario onServerQuietly(int id) {
        shadowOf(android.os.Looper.getMainLooper()).idle();
        try {
            return onServer(id);
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void theLoadingRowStaysLast() {
        Usuario carla = new Usuario("", "Carla Dias", "");
        // Inserting at PAGE_SIZE, just before the loading row, pushes that row to PAGE_SIZE + 1,
        // so it stays last.
        adapter().addListItem(carla, RestServer.PAGE_SIZE);
        assertEquals("Carla Dias", adapter().getUsuario(RestServer.PAGE_SIZE).Nome);
        assertEquals(UsuarioAdapter.TYPE_LOADING, adapter().getItemViewType(RestServer.PAGE_SIZE + 1));

        // Built with null as its second argument, the adapter shows no loading row, so its only
        // item is a plain item at position 0.
        UsuarioAdapter withoutPages = new UsuarioAdapter(screen, null);
        withoutPages.addList(Collections.singletonList(carla));
        assertEquals(UsuarioAdapter.TYPE_ITEM, withoutPages.getItemViewType(0));
        assertEquals("Carla Dias", withoutPages.getUsuario(0).Nome);
    }

    @Test
    public void aRowOpensItsProfile() {
        // A row click starts the profile screen, which open runs for real; its fields come from
        // that user's sample data, with city and state joined by " - ".
        row(0).performClick();
        Intent intent = shadowOf(screen).getNextStartedActivity();
        assertEquals(UsuarioActivity.class.getName(), intent.getComponent().getClassName());
        Activity profile = open(intent);
        View info = profile.getWindow().getDecorView();
        assertEquals("Ana Lima", ((TextView) info.findViewById(R.id.tv_nome)).getText().toString());
        assertEquals("Recife - PE", ((TextView) info.findViewById(R.id.tv_cidade)).getText().toString());
        assertEquals("81 99999-0001", ((TextView) info.findViewById(R.id.tv_telefone)).getText().toString());
        assertEquals("ana@example.com", ((TextView) info.findViewById(R.id.tv_email)).getText().toString());
    }

    @Test
    public void requestsAreAnsweredAndErrorsShown() throws IOException {
        // Accept, then refuse, then both again: the second pair finds nothing left to act on, and
        // each outcome is known only by its toast text.
        Usuario.AceitarSolicitacao(screen, 5);
        waitFor(() -> "Solicitação de contato aceita!".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(onServer(5).Amigos);

        Usuario.RecusarSolicitacao(screen, 5);
        waitFor(() -> "Solicitação de contato cancelada!".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(onServer(5).Amigos);

        Usuario.AceitarSolicitacao(screen, 5);
        waitFor(() -> "Não há solicitação a aceitar.".equals(ShadowToast.getTextOfLatestToast()));
        Usuario.RecusarSolicitacao(screen, 5);
        waitFor(() -> "Solicitação não encontrada.".equals(ShadowToast.getTextOfLatestToast()));

        // The user is taken from the server's own listing; the server refuses the new request, and
        // its message shows as a toast.
        onServer(4).SolicitarAmizade(screen);
        waitFor(() -> "Já existe uma solicitação de contato com este usuário.".equals(ShadowToast.getTextOfLatestToast()));
    }
}
