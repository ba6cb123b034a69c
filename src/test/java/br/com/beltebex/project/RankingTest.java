/*
 * Tests of the ranking screens, run against Host's sample-data server or a small local HTTP server
 * that a test starts for itself. Each test signs in first and waits for the next screen, so the
 * session exists. It then opens RankingTeamActivity or RankingInTeamActivity and waits on the
 * progress bar or on the pager fragments' lists. Finally it checks the podium texts, list sizes,
 * row backgrounds and toasts. answering moves api.url to its own server only after sign-in has
 * used Host's server.
 */
package br.com.beltebex.project;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.beltebex.project.Activity.RankingInTeamActivity;
import br.com.beltebex.project.Activity.RankingTeamActivity;
import br.com.beltebex.project.Activity.UsuarioActivity;
import br.com.beltebex.project.Adapter.RankingTeamAdapter;
import br.com.beltebex.project.POJO.RankTeam;
import br.com.beltebex.project.TabFragment.Ranking_geral_tab_Fragment;
import br.com.beltebex.project.TabFragment.Ranking_in_time_tab_fragment;
import br.com.beltebex.project.TabFragment.Ranking_time_tab_fragment;
import br.com.beltebex.project.Utils.ServiceGenerator;

import com.makeramen.roundedimageview.RoundedDrawable;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;

import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class RankingTest extends Host {
    /**
     * A latch with count zero, so await returns at once and the server answers without delay. A
     * test that must hold answers back passes its own latch with count one instead.
     */
    private static final CountDownLatch OPEN = new CountDownLatch(0);

    /**
     * Throws ClassCastException if the id names a view that is not a TextView.
     */
    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /**
     * Takes a GONE progress bar as the end of a load; Host.waitFor fails the test after 10 s.
     */
    private static void waitForLoad(Activity screen) {
        waitFor(() -> screen.findViewById(R.id.progress_bar).getVisibility() == View.GONE);
    }

    /** The list of the pager's fragment of this class, once filled. */
    private static RecyclerView list(RankingTeamActivity screen, Class<? extends Fragment> tab) {
        // A one-element array, because the lambda can only assign through an effectively final
        // local.
        RecyclerView[] list = new RecyclerView[1];
        waitFor(() -> {
            // Every poll scans all fragments again and skips any whose view is not yet created; if
            // several match, the last one wins.
            for (Fragment fragment : screen.getSupportFragmentManager().getFragments()) {
                if (tab.isInstance(fragment) && fragment.getView() != null) list[0] = fragment.getView().findViewById(R.id.rv_users);
            }
            // Having the view is not enough; the list counts as filled only once an adapter is
            // set, even an empty one.
            return list[0] != null && list[0].getAdapter() != null;
        });
        return list[0];
    }

    /** Waits for every tab's first load, as a fragment's answer must find it still attached. */
    private static void waitForTabs(RankingTeamActivity screen) {
        list(screen, Ranking_geral_tab_Fragment.class);
        list(screen, Ranking_in_time_tab_fragment.class);
        list(screen, Ranking_time_tab_fragment.class);
        // The screen's own progress bar is checked only after all three lists have their adapters.
        waitForLoad(screen);
    }

    /**
     * findViewHolderForAdapterPosition gives null for a row that is not laid out, and the cast
     * expects a plain colour background.
     */
    private static int background(RecyclerView list, int position) {
        return ((ColorDrawable) list.findViewHolderForAdapterPosition(position).itemView.getBackground()).getColor();
    }

    @Test
    public void eachTabFillsThePodiumAndItsList() {
        next(signIn("bruno@example.com", "bruno123"));
        RankingTeamActivity screen = Robolectric.setupActivity(RankingTeamActivity.class);
        TabLayout tabs = screen.findViewById(R.id.tab_layout);
        // The screen opens on the middle tab, which holds the team ranking; tab 0 is the general
        // ranking and tab 2 the teams.
        assertEquals(1, tabs.getSelectedTabPosition());
        assertEquals(1, ((ViewPager) screen.findViewById(R.id.tab_pager)).getCurrentItem());
        waitForTabs(screen);
        assertEquals("Bruno Costa", text(screen.getWindow().getDecorView(), R.id.tv_nome1));
        assertEquals("120", text(screen.getWindow().getDecorView(), R.id.tv_pontos2));
        RecyclerView team = list(screen, Ranking_in_time_tab_fragment.class);
        assertEquals(5, team.getAdapter().getItemCount());
        // A position is shown as its number followed by "˚", so the first row reads "1˚".
        assertEquals("1˚", text(team.findViewHolderForAdapterPosition(0).itemView, R.id.tv_posicao));
        // The first row is expected in colorAccent and the second in white.
        assertEquals(screen.getResources().getColor(R.color.colorAccent), background(team, 0));
        assertEquals(Color.WHITE, background(team, 1));

        // Selecting another tab is expected to load that tab's ranking onto the shared podium
        // views.
        tabs.getTabAt(0).select();
        waitForLoad(screen);
        assertEquals("Diego Alves", text(screen.getWindow().getDecorView(), R.id.tv_nome2));
        assertEquals("250", text(screen.getWindow().getDecorView(), R.id.tv_pontos2));
        assertEquals(13, list(screen, Ranking_geral_tab_Fragment.class).getAdapter().getItemCount());

        tabs.getTabAt(2).select();
        waitForLoad(screen);
        assertTeams(screen);
    }

    /**
     * Shared by the default-open and request-open tests, because both end on the teams tab.
     */
    private static void assertTeams(RankingTeamActivity screen) {
        assertEquals("Tubarões", text(screen.getWindow().getDecorView(), R.id.tv_nome1));
        assertEquals("560", text(screen.getWindow().getDecorView(), R.id.tv_pontos1));
        assertEquals("Baleias", text(screen.getWindow().getDecorView(), R.id.tv_nome3));
        // The team's colour is expected as the picture of the first place, so the pixel at (50,
        // 50) must carry it; the bitmap must be at least 51 by 51.
        Bitmap square = ((RoundedDrawable) ((ImageView) screen.findViewById(R.id.img_user_1)).getDrawable()).getSourceBitmap();
        assertEquals(Color.parseColor("#1565C0"), square.getPixel(50, 50));
        RecyclerView teams = list(screen, Ranking_time_tab_fragment.class);
        assertEquals(3, teams.getAdapter().getItemCount());
        assertEquals(screen.getResources().getColor(R.color.colorAccent), background(teams, 0));
    }

    @Test
    public void aRequestOpensTheTeamsTab() {
        next(signIn("bruno@example.com", "bruno123"));
        // The boolean extra "request" set to true is expected to open the screen on tab 2.
        RankingTeamActivity screen = Robolectric.buildActivity(RankingTeamActivity.class,
                new Intent().putExtra("request", true)).setup().get();
        assertEquals(2, ((TabLayout) screen.findViewById(R.id.tab_layout)).getSelectedTabPosition());
        waitForLoad(screen);
        assertTeams(screen);
    }

    /**
     * Points the app at a small server that answers, once the gate opens, each path given with its
     * JSON, any other with 204 and no body.
     */
    private static HttpServer answering(CountDownLatch gate, String... pathsAndBodies) throws IOException {
        // Port 0 lets the system pick a free port, and backlog 0 takes the default.
        HttpServer fake = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // A cached pool lets several requests wait on the gate at the same time, so one held
        // request cannot stop another from arriving.
        fake.setExecutor(Executors.newCachedThreadPool());
        fake.createContext("/", exchange -> {
            try {
                gate.await();
            } catch (InterruptedException e) {
                // handle may only throw IOException, so an interruption is wrapped in one.
                throw new IOException(e);
            }
            String body = null;
            // Arguments come in path and body pairs and must be even in number. If a path appears
            // twice, the later body wins.
            for (int i = 0; i < pathsAndBodies.length; i += 2) {
                if (exchange.getRequestURI().getPath().equals(pathsAndBodies[i])) body = pathsAndBodies[i + 1];
            }
            byte[] bytes = body == null ? new byte[0] : body.getBytes(StandardCharsets.UTF_8);
            // A length of -1 tells HttpExchange there is no body, and the write below then sends
            // zero bytes.
            exchange.sendResponseHeaders(body == null ? 204 : 200, body == null ? -1 : bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        fake.start();
        System.setProperty("api.url", "http://127.0.0.1:" + fake.getAddress().getPort() + "/");
        return fake;
    }

    private static String podium(Activity screen, int id) {
        return text(screen.getWindow().getDecorView(), id);
    }

    @Test
    public void anEmptyGeneralRankingShowsAnError() throws IOException {
        next(signIn("bruno@example.com", "bruno123"));
        // All three rankings answer with empty lists.
        HttpServer empty = answering(OPEN, "/rankings/general", "[]", "/rankings/my-team", "[]", "/rankings/teams", "[]");
        try {
            RankingTeamActivity screen = Robolectric.setupActivity(RankingTeamActivity.class);
            // The first loads must finish while the fragments are attached.
            waitForTabs(screen);
            // Clears the toasts of those first loads, so the toast awaited next comes from
            // reselecting the general tab.
            ShadowToast.reset();
            ((TabLayout) screen.findViewById(R.id.tab_layout)).getTabAt(0).select();
            waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
            assertEquals("Erro ao carregar ranking", ShadowToast.getTextOfLatestToast());
            waitForLoad(screen);
        } finally {
            empty.stop(0);
        }
    }

    @Test
    public void aRankingWithNoBodyShowsAnErrorAndTheGeneralTabLoadsAgain() throws IOException {
        next(signIn("bruno@example.com", "bruno123"));
        // With no pairs, every path gets 204 and no body.
        HttpServer none = answering(OPEN);
        try {
            RankingTeamActivity screen = Robolectric.setupActivity(RankingTeamActivity.class);
            // The first load already shows the error.
            waitFor(() -> "Erro ao carregar ranking".equals(ShadowToast.getTextOfLatestToast()));
            ShadowToast.reset();
            ((TabLayout) screen.findViewById(R.id.tab_layout)).getTabAt(0).select();
            waitFor(() -> "Erro ao carregar ranking".equals(ShadowToast.getTextOfLatestToast()));
            waitForLoad(screen);
            for (Fragment tab : screen.getSupportFragmentManager().getFragments()) {
                // Calling the general tab's load directly must show the progress bar at once and
                // hide it again when the empty answer comes.
                if (tab instanceof Ranking_geral_tab_Fragment) ((Ranking_geral_tab_Fragment) tab).PrintFirstsRanking();
            }
            assertEquals(View.VISIBLE, screen.findViewById(R.id.progress_bar).getVisibility());
            waitForLoad(screen);
        } finally {
            none.stop(0);
        }
    }

    @Test
    public void aShorterRankingLeavesNothingOfTheLastOnThePodium() throws IOException {
        next(signIn("bruno@example.com", "bruno123"));
        // The team ranking has three names without points, the general ranking has one entry and
        // the teams list is empty.
        HttpServer fake = answering(OPEN, "/rankings/my-team", "[{\"name\": \"Ana\"}, {\"name\": \"Bia\"}, {\"name\": \"Caio\"}]",
                "/rankings/general", "[{\"name\": \"Ana\", \"points\": 3}]", "/rankings/teams", "[]");
        try {
            RankingTeamActivity screen = Robolectric.setupActivity(RankingTeamActivity.class);
            waitForTabs(screen);
            assertEquals("Caio", podium(screen, R.id.tv_nome3));
            TabLayout tabs = screen.findViewById(R.id.tab_layout);
            tabs.getTabAt(0).select();
            waitFor(() -> "3".equals(podium(screen, R.id.tv_pontos1)));
            // The three texts joined give "" only if each is empty. The places that the one-entry
            // general ranking does not fill must be cleared, not left from the team ranking.
            assertEquals("", podium(screen, R.id.tv_nome2) + podium(screen, R.id.tv_nome3) + podium(screen, R.id.tv_pontos3));
            tabs.getTabAt(2).select();
            // With no teams, even the first place is expected to be cleared.
            waitFor(() -> podium(screen, R.id.tv_nome1).isEmpty());
            assertEquals("", podium(screen, R.id.tv_pontos1));
        } finally {
            fake.stop(0);
        }
    }

    @Test
    public void leavingTheScreenBeforeTheAnswersIsSafe() throws IOException, ReflectiveOperationException {
        next(signIn("bruno@example.com", "bruno123"));
        // Holds every answer until the screen has gone through its whole lifecycle and been
        // destroyed.
        CountDownLatch left = new CountDownLatch(1);
        HttpServer late = answering(left, "/rankings/general", "[]", "/rankings/my-team", "[]", "/rankings/teams", "[]");
        try {
            Robolectric.buildActivity(RankingTeamActivity.class).setup().pause().stop().destroy();
            left.countDown();
            // Reads ServiceGenerator's private static CLIENT, which must be an OkHttpClient, to
            // watch its call queue.
            Field client = ServiceGenerator.class.getDeclaredField("CLIENT");
            client.setAccessible(true);
            Dispatcher calls = ((OkHttpClient) client.get(null)).dispatcher();
            // No running or queued calls means every held answer has reached its callback, which
            // is then posted to the main looper.
            waitFor(() -> calls.runningCallsCount() + calls.queuedCallsCount() == 0);
            // Runs those posted callbacks; the test passes if none of them throws on the destroyed
            // screen.
            shadowOf(getMainLooper()).idle();
        } finally {
            late.stop(0);
        }
    }

    @Test
    public void aTeamWithoutStatesShowsNoLocation() {
        // Both teams share one colour, and only the first has States.
        RankTeam withStates = new RankTeam(), without = new RankTeam();
        withStates.Cor = without.Cor = "#1565C0";
        withStates.States = "PE";
        RankingTeamAdapter adapter = new RankingTeamAdapter(RuntimeEnvironment.getApplication(), Arrays.asList(withStates, without));
        // A fresh FrameLayout serves as the parent, with view type 0.
        RankingTeamAdapter.UsuarioViewHolder row = adapter.onCreateViewHolder(new FrameLayout(RuntimeEnvironment.getApplication()), 0);
        adapter.onBindViewHolder(row, 0);
        assertEquals(View.VISIBLE, row.tv_location.getVisibility());
        // The same holder is rebound, so the test shows that binding the second team hides the
        // location that the first team showed.
        adapter.onBindViewHolder(row, 1);
        assertEquals(View.GONE, row.tv_location.getVisibility());
    }

    @Test
    public void theTeamRankingOpensTheTappedUser() {
        next(signIn("bruno@example.com", "bruno123"));
        RankingInTeamActivity screen = Robolectric.setupActivity(RankingInTeamActivity.class);
        waitForLoad(screen);
        assertEquals("Ana Lima", text(screen.getWindow().getDecorView(), R.id.tv_nome2));
        RecyclerView list = screen.findViewById(R.id.rv_ranking);
        assertEquals(5, list.getAdapter().getItemCount());
        // The click is expected to start the profile at once, so the next Intent is read without
        // waiting.
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent intent = shadowOf(screen).getNextStartedActivity();
        assertEquals(UsuarioActivity.class.getName(), intent.getComponent().getClassName());
        // 0 is only the fallback when the extra is missing.
        assertEquals(1, intent.getIntExtra("usuarioId", 0));
        Activity profile = open(intent);
        // The profile may set its layout after a load, so the test waits for tv_nome to exist.
        waitFor(() -> profile.findViewById(R.id.tv_nome) != null);
        assertEquals("Ana Lima", text(profile.getWindow().getDecorView(), R.id.tv_nome));
    }
}
