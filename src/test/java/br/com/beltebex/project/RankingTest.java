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
import android.widget.ImageView;
import android.widget.TextView;

import br.com.beltebex.project.Activity.RankingInTeamActivity;
import br.com.beltebex.project.Activity.RankingTeamActivity;
import br.com.beltebex.project.Activity.UsuarioActivity;
import br.com.beltebex.project.TabFragment.Ranking_geral_tab_Fragment;
import br.com.beltebex.project.TabFragment.Ranking_in_time_tab_fragment;
import br.com.beltebex.project.TabFragment.Ranking_time_tab_fragment;

import com.makeramen.roundedimageview.RoundedDrawable;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.InetSocketAddress;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class RankingTest extends Host {

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static void waitForLoad(Activity screen) {
        waitFor(() -> screen.findViewById(R.id.progress_bar).getVisibility() == View.GONE);
    }

    /** The list of the pager's fragment of this class, once filled. */
    private static RecyclerView list(RankingTeamActivity screen, Class<? extends Fragment> tab) {
        RecyclerView[] list = new RecyclerView[1];
        waitFor(() -> {
            for (Fragment fragment : screen.getSupportFragmentManager().getFragments()) {
                if (tab.isInstance(fragment) && fragment.getView() != null) list[0] = fragment.getView().findViewById(R.id.rv_users);
            }
            return list[0] != null && list[0].getAdapter() != null;
        });
        return list[0];
    }

    /** Waits for every tab's first load, as a fragment's answer must find it still attached. */
    private static void waitForTabs(RankingTeamActivity screen) {
        list(screen, Ranking_geral_tab_Fragment.class);
        list(screen, Ranking_in_time_tab_fragment.class);
        list(screen, Ranking_time_tab_fragment.class);
        waitForLoad(screen);
    }

    private static int background(RecyclerView list, int position) {
        return ((ColorDrawable) list.findViewHolderForAdapterPosition(position).itemView.getBackground()).getColor();
    }

    @Test
    public void eachTabFillsThePodiumAndItsList() {
        next(signIn("bruno@example.com", "bruno123"));
        RankingTeamActivity screen = Robolectric.setupActivity(RankingTeamActivity.class);
        TabLayout tabs = screen.findViewById(R.id.tab_layout);
        assertEquals(1, tabs.getSelectedTabPosition());
        assertEquals(1, ((ViewPager) screen.findViewById(R.id.tab_pager)).getCurrentItem());
        waitForTabs(screen);
        assertEquals("Bruno Costa", text(screen.getWindow().getDecorView(), R.id.tv_nome1));
        assertEquals("120", text(screen.getWindow().getDecorView(), R.id.tv_pontos2));
        RecyclerView team = list(screen, Ranking_in_time_tab_fragment.class);
        assertEquals(5, team.getAdapter().getItemCount());
        assertEquals("1˚", text(team.findViewHolderForAdapterPosition(0).itemView, R.id.tv_posicao));
        assertEquals(screen.getResources().getColor(R.color.colorAccent), background(team, 0));
        assertEquals(Color.WHITE, background(team, 1));

        tabs.getTabAt(0).select();
        waitForLoad(screen);
        assertEquals("Diego Alves", text(screen.getWindow().getDecorView(), R.id.tv_nome2));
        assertEquals("250", text(screen.getWindow().getDecorView(), R.id.tv_pontos2));
        assertEquals(13, list(screen, Ranking_geral_tab_Fragment.class).getAdapter().getItemCount());

        tabs.getTabAt(2).select();
        waitForLoad(screen);
        assertTeams(screen);
    }

    private static void assertTeams(RankingTeamActivity screen) {
        assertEquals("Tubarões", text(screen.getWindow().getDecorView(), R.id.tv_nome1));
        assertEquals("560", text(screen.getWindow().getDecorView(), R.id.tv_pontos1));
        assertEquals("Baleias", text(screen.getWindow().getDecorView(), R.id.tv_nome3));
        Bitmap square = ((RoundedDrawable) ((ImageView) screen.findViewById(R.id.img_user_1)).getDrawable()).getSourceBitmap();
        assertEquals(Color.parseColor("#1565C0"), square.getPixel(50, 50));
        RecyclerView teams = list(screen, Ranking_time_tab_fragment.class);
        assertEquals(3, teams.getAdapter().getItemCount());
        assertEquals(screen.getResources().getColor(R.color.colorAccent), background(teams, 0));
    }

    @Test
    public void aRequestOpensTheTeamsTab() {
        next(signIn("bruno@example.com", "bruno123"));
        RankingTeamActivity screen = Robolectric.buildActivity(RankingTeamActivity.class,
                new Intent().putExtra("request", true)).setup().get();
        assertEquals(2, ((TabLayout) screen.findViewById(R.id.tab_layout)).getSelectedTabPosition());
        waitForLoad(screen);
        assertTeams(screen);
    }

    @Test
    public void anEmptyGeneralRankingShowsAnError() throws IOException {
        next(signIn("bruno@example.com", "bruno123"));
        HttpServer empty = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        empty.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, 2);
            exchange.getResponseBody().write("[]".getBytes());
            exchange.close();
        });
        empty.start();
        System.setProperty("api.url", "http://127.0.0.1:" + empty.getAddress().getPort() + "/");
        try {
            RankingTeamActivity screen = Robolectric.setupActivity(RankingTeamActivity.class);
            waitForTabs(screen);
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
    public void theTeamRankingOpensTheTappedUser() {
        next(signIn("bruno@example.com", "bruno123"));
        RankingInTeamActivity screen = Robolectric.setupActivity(RankingInTeamActivity.class);
        waitForLoad(screen);
        assertEquals("Ana Lima", text(screen.getWindow().getDecorView(), R.id.tv_nome2));
        RecyclerView list = screen.findViewById(R.id.rv_ranking);
        assertEquals(5, list.getAdapter().getItemCount());
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent intent = shadowOf(screen).getNextStartedActivity();
        assertEquals(UsuarioActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(1, intent.getIntExtra("usuarioId", 0));
        Activity profile = open(intent);
        waitFor(() -> profile.findViewById(R.id.tv_nome) != null);
        assertEquals("Ana Lima", text(profile.getWindow().getDecorView(), R.id.tv_nome));
    }
}
