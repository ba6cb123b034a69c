/*
 * Builds the tabbed ranking screen and its shared podium. onCreate reads the authenticated user
 * and adds the tabs. Only when that user exists does it wire the pager adapter and the tab
 * listener through CreateAdapterTab, and it does this before selecting the starting tab so that
 * the selection fires the first request. Swiping the pager also selects the matching tab, so taps
 * and swipes take the same path into generalRanking, inTimeRanking or timeRanking. Each of their
 * success handlers calls clearPodium before writing, and all three write into the same nine podium
 * views.
 */
package br.com.beltebex.project.Activity;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import br.com.beltebex.project.API.Ranking_API;
import br.com.beltebex.project.Classes.Usuario;
import br.com.beltebex.project.POJO.Authentication;
import br.com.beltebex.project.POJO.RankInTeam;
import br.com.beltebex.project.POJO.RankTeam;
import br.com.beltebex.project.R;
import br.com.beltebex.project.TabFragment.Ranking_geral_tab_Fragment;
import br.com.beltebex.project.TabFragment.Ranking_in_time_tab_fragment;
import br.com.beltebex.project.TabFragment.Ranking_time_tab_fragment;
import br.com.beltebex.project.Utils.ImageUtils;
import br.com.beltebex.project.Utils.ServiceGenerator;

import com.makeramen.roundedimageview.RoundedImageView;
import com.squareup.picasso.Picasso;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Ranking screen with three tabs. Each tab selection moves the pager and starts a request. Its
 * result fills the same three podium views in the activity layout while its tab is still the
 * selected one.
 */
public class RankingTeamActivity extends AppBaseActivity {


    private TabLayout tabLayout;
    private ViewPager viewPager;

    /**
     * The authenticated user, or null. When it is null, the pager gets no adapter and no tab
     * listener is set, so no ranking is ever requested.
     */
    private Usuario mUsuario;
    List<RankInTeam> mListGeral;

    /**
     * Each holds the fragment most recently built by PagerAdapter.getItem for its position; a new
     * instance replaces the reference every time getItem runs for that position.
     */
    Ranking_in_time_tab_fragment fInTime;
    Ranking_time_tab_fragment fTime;
    Ranking_geral_tab_Fragment fGeral;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.activity_ranking_in_team);

        mUsuario = Authentication.getAuthenticated(this);

        ShowProgressBar();
        //Inicializando as tabs
        this.tabLayout = findViewById(R.id.tab_layout);
        TabLayout.Tab tabEmbarcacoes = this.tabLayout.newTab();
        TabLayout.Tab tabGeral = tabLayout.newTab();
        TabLayout.Tab tabMeuTime = tabLayout.newTab();


        tabEmbarcacoes.setText("EMBARCAÇÕES");
        tabGeral.setText("GERAL");
        tabMeuTime.setText("MEU TIME");

        // The order of adding fixes the positions: 0 is GERAL, 1 is MEU TIME, 2 is EMBARCAÇÕES.
        // The switch in onTabSelected and PagerAdapter.getItem rely on this order. The first tab
        // added is selected automatically before any listener exists, so no request is made for
        // it here.
        this.tabLayout.addTab(tabGeral);
        this.tabLayout.addTab(tabMeuTime);
        this.tabLayout.addTab(tabEmbarcacoes);

        // The tabs share the full width of the bar.
        this.tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        //Encontrando o viewPage
        this.viewPager = findViewById(R.id.tab_pager);

        // This must run before the select calls below; a selection made with no listener set
        // starts no request.
        if (mUsuario != null) {
            CreateAdapterTab();
        }

        // Defaults to MEU TIME, and an intent whose boolean extra "request" is true opens
        // EMBARCAÇÕES instead. Tab 0 is already selected, so selecting 1 or 2 is a real change and
        // fires onTabSelected; selecting 0 would count as a reselect, and onTabReselected does
        // nothing here.
        boolean isFromRequest = false;
        if (getIntent().hasExtra("request"))
            isFromRequest = getIntent().getBooleanExtra("request", false);
        if (isFromRequest)
            this.tabLayout.getTabAt(2).select();
        else
            this.tabLayout.getTabAt(1).select();
    }

    private void CreateAdapterTab() {
        // The page count is fixed at the tab count when the adapter is built, which is 3 here.
        final PagerAdapter adapter = new PagerAdapter
                (getSupportFragmentManager(), tabLayout.getTabCount());
        // The pager is left out of its parent's saved-state handling, so its current page is not
        // restored through that path when the activity is recreated.
        viewPager.setSaveFromParentEnabled(false);
        viewPager.setAdapter(adapter);
        // A swipe updates the selected tab, which runs onTabSelected below and so starts that
        // page's request just as a tap would.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());

                // Each position maps to the request whose response handler checks that same
                // position before writing to the podium.
                switch (tab.getPosition()) {
                    case 0:
                        generalRanking();
                        break;
                    case 1:
                        inTimeRanking();
                        break;
                    case 2:
                        timeRanking();
                        break;

                }
            }

            // Leaving a tab does nothing, and its request may still be pending; the position check
            // in its handler discards the late result.
            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            // Tapping the tab already shown does not refresh its ranking.
            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    /**
     * Fetches GetGeneralRanking and fills the podium from the first three RankInTeam entries with
     * Avatar, Nome and Pontos. It can be called again while an earlier call is still pending, and
     * each callback checks the selected tab on its own.
     */
    public void generalRanking() {
        ShowProgressBar();
        Ranking_API API = ServiceGenerator.retrofit().create(Ranking_API.class);
        Call<List<RankInTeam>> call = API.GetGeneralRanking(ServiceGenerator.getHeaders(this));

        call.enqueue(new Callback<List<RankInTeam>>() {
            @Override
            public void onResponse(Call<List<RankInTeam>> call, Response<List<RankInTeam>> response) {
                // The tab check drops a response that arrives after the user moved on, so a slow
                // general ranking cannot overwrite the podium of the tab now shown. A
                // non-successful status skips both the podium and the toast.
                if (response.isSuccessful() && tabLayout.getSelectedTabPosition() == 0) {
                    List<RankInTeam> mLista = response.body();
                    // The podium is cleared before the body is checked, so a successful but empty
                    // result leaves a blank podium under the toast.
                    clearPodium();
                    // An empty or missing list shows the error toast. A list shorter than three
                    // fills only the first slots, and the rest stay empty.
                    if (mLista != null && !mLista.isEmpty()) {
                        RoundedImageView imgUser1 = findViewById(R.id.img_user_1);
                        RoundedImageView imgUser2 = findViewById(R.id.img_user_2);
                        RoundedImageView imgUser3 = findViewById(R.id.img_user_3);
                        TextView tvPontos1 = findViewById(R.id.tv_pontos1);
                        TextView tvPontos2 = findViewById(R.id.tv_pontos2);
                        TextView tvPontos3 = findViewById(R.id.tv_pontos3);
                        TextView tvNome1 = findViewById(R.id.tv_nome1);
                        TextView tvNome2 = findViewById(R.id.tv_nome2);
                        TextView tvNome3 = findViewById(R.id.tv_nome3);

                        // For example, with two entries user1 and user2 are set and user3 stays
                        // null, so slot 3 keeps the blank state that clearPodium left.
                        RankInTeam user1 = null, user2 = null, user3 = null;

                        if (mLista.size() > 0) {
                            user1 = mLista.get(0);
                        }
                        if (mLista.size() > 1) {
                            user2 = mLista.get(1);
                        }
                        if (mLista.size() > 2) {
                            user3 = mLista.get(2);
                        }

                        if (user1 != null) {
                            ImageUtils.LoadImageByUrl(RankingTeamActivity.this, user1.Avatar, imgUser1);
                            tvNome1.setText(user1.Nome);
                            tvPontos1.setText(String.valueOf(user1.Pontos));
                        }
                        if (user2 != null) {
                            ImageUtils.LoadImageByUrl(RankingTeamActivity.this, user2.Avatar, imgUser2);
                            tvNome2.setText(user2.Nome);
                            tvPontos2.setText(String.valueOf(user2.Pontos));
                        }
                        if (user3 != null) {
                            ImageUtils.LoadImageByUrl(RankingTeamActivity.this, user3.Avatar, imgUser3);
                            tvNome3.setText(user3.Nome);
                            tvPontos3.setText(String.valueOf(user3.Pontos));
                        }
                    } else {
                        Toast.makeText(RankingTeamActivity.this, "Erro ao carregar ranking", Toast.LENGTH_SHORT).show();
                    }
                }
                // Runs on every onResponse path, including responses dropped because the tab
                // changed.
                HiddenProgressBar();
            }

            @Override
            public void onFailure(Call<List<RankInTeam>> call, Throwable t) {
                // A network failure only hides the progress bar; the podium keeps what it showed
                // before and no toast appears.
                HiddenProgressBar();
            }
        });
    }

    /**
     * Fetches GetRankingTeam for tab 2 and fills the podium with teams: Titulo as the name, Pontos
     * as the points, and as the image either Photo or a solid colour block.
     */
    public void timeRanking() {
        ShowProgressBar();
        Ranking_API API = ServiceGenerator.retrofit().create(Ranking_API.class);
        Call<List<RankTeam>> call = API.GetRankingTeam(ServiceGenerator.getHeaders(this));

        call.enqueue(new Callback<List<RankTeam>>() {
            @Override
            public void onResponse(Call<List<RankTeam>> call, Response<List<RankTeam>> response) {
                if (response.isSuccessful() && tabLayout.getSelectedTabPosition() == 2) {
                    List<RankTeam> mLista = response.body();
                    clearPodium();
                    // Unlike the other two handlers, this one does not treat an empty list as an
                    // error; the podium is just left cleared, and only a null body shows the
                    // toast.
                    if (mLista != null) {
                        RoundedImageView imgUser1 = findViewById(R.id.img_user_1);
                        RoundedImageView imgUser2 = findViewById(R.id.img_user_2);
                        RoundedImageView imgUser3 = findViewById(R.id.img_user_3);
                        TextView tvPontos1 = findViewById(R.id.tv_pontos1);
                        TextView tvPontos2 = findViewById(R.id.tv_pontos2);
                        TextView tvPontos3 = findViewById(R.id.tv_pontos3);
                        TextView tvNome1 = findViewById(R.id.tv_nome1);
                        TextView tvNome2 = findViewById(R.id.tv_nome2);
                        TextView tvNome3 = findViewById(R.id.tv_nome3);

                        RankTeam team1 = null, team2 = null, team3 = null;

                        if (mLista.size() > 0) {
                            team1 = mLista.get(0);
                        }
                        if (mLista.size() > 1) {
                            team2 = mLista.get(1);
                        }
                        if (mLista.size() > 2) {
                            team3 = mLista.get(2);
                        }

                        if (team1 != null) {
                            // A team without Photo gets a 100 by 100 bitmap filled with its Cor;
                            // for example, Cor "#FF0000" gives a plain red square. Cor must be a
                            // string that Color.parseColor accepts, such as #RRGGBB or #AARRGGBB,
                            // or parseColor throws inside this callback.
                            if (team1.Photo != null) {
                                ImageUtils.LoadImageByUrl(RankingTeamActivity.this, team1.Photo, imgUser1);
                                tvNome1.setText(team1.Titulo);
                                tvPontos1.setText(String.valueOf(team1.Pontos));
                            } else {
                                int color = Color.parseColor(team1.Cor);
                                Bitmap bmImage = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
                                bmImage.eraseColor(color);
                                imgUser1.setImageBitmap(bmImage);
                                tvNome1.setText(team1.Titulo);
                                tvPontos1.setText(String.valueOf(team1.Pontos));
                            }


                        }
                        if (team2 != null) {
                            // These debug logs under the tag "ranking" record which slots were
                            // reached.
                            Log.d("ranking", "have 2");
                            if (team2.Photo != null) {
                                ImageUtils.LoadImageByUrl(RankingTeamActivity.this, team2.Photo, imgUser2);
                                tvNome2.setText(team2.Titulo);
                                tvPontos2.setText(String.valueOf(team2.Pontos));
                            } else {
                                int color = Color.parseColor(team2.Cor);
                                Bitmap bmImage = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
                                bmImage.eraseColor(color);
                                imgUser2.setImageBitmap(bmImage);
                                tvNome2.setText(team2.Titulo);
                                tvPontos2.setText(String.valueOf(team2.Pontos));
                            }
                        }
                        if (team3 != null) {
                            Log.d("ranking", "have 3");
                            if (team3.Photo != null) {
                                Log.d("ranking", "have image 3");
                                ImageUtils.LoadImageByUrl(RankingTeamActivity.this, team3.Photo, imgUser3);
                                tvNome3.setText(team3.Titulo);
                                tvPontos3.setText(String.valueOf(team3.Pontos));
                            } else {
                                int color = Color.parseColor(team3.Cor);
                                Bitmap bmImage = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
                                bmImage.eraseColor(color);
                                imgUser3.setImageBitmap(bmImage);
                                tvNome3.setText(team3.Titulo);
                                tvPontos3.setText(String.valueOf(team3.Pontos));
                            }
                        }

                    } else {
                        Toast.makeText(RankingTeamActivity.this, "Erro ao carregar ranking", Toast.LENGTH_SHORT).show();
                    }
                }
                // Runs on every onResponse path, whether or not the podium was written.
                HiddenProgressBar();
            }

            @Override
            public void onFailure(Call<List<RankTeam>> call, Throwable t) {
                HiddenProgressBar();
            }
        });
    }

    /**
     * Follows the same flow as generalRanking, but fetches GetRankingInTeam and applies the result
     * only while tab 1, MEU TIME, is still selected.
     */
    public void inTimeRanking() {
        ShowProgressBar();
        Ranking_API API = ServiceGenerator.retrofit().create(Ranking_API.class);
        Call<List<RankInTeam>> call = API.GetRankingInTeam(ServiceGenerator.getHeaders(this));

        call.enqueue(new Callback<List<RankInTeam>>() {
            @Override
            public void onResponse(Call<List<RankInTeam>> call, Response<List<RankInTeam>> response) {
                // A response that arrives after a switch to another tab is ignored here, so the
                // podium keeps that tab's result.
                if (response.isSuccessful() && tabLayout.getSelectedTabPosition() == 1) {
                    List<RankInTeam> mLista = response.body();
                    clearPodium();
                    if (mLista != null && !mLista.isEmpty()) {
                        RoundedImageView imgUser1 = findViewById(R.id.img_user_1);
                        RoundedImageView imgUser2 = findViewById(R.id.img_user_2);
                        RoundedImageView imgUser3 = findViewById(R.id.img_user_3);
                        TextView tvPontos1 = findViewById(R.id.tv_pontos1);
                        TextView tvPontos2 = findViewById(R.id.tv_pontos2);
                        TextView tvPontos3 = findViewById(R.id.tv_pontos3);
                        TextView tvNome1 = findViewById(R.id.tv_nome1);
                        TextView tvNome2 = findViewById(R.id.tv_nome2);
                        TextView tvNome3 = findViewById(R.id.tv_nome3);

                        RankInTeam user1 = null, user2 = null, user3 = null;

                        if (mLista.size() > 0) {
                            user1 = mLista.get(0);
                        }
                        if (mLista.size() > 1) {
                            user2 = mLista.get(1);
                        }
                        if (mLista.size() > 2) {
                            user3 = mLista.get(2);
                        }

                        if (user1 != null) {
                            ImageUtils.LoadImageByUrl(RankingTeamActivity.this, user1.Avatar, imgUser1);
                            tvNome1.setText(user1.Nome);
                            tvPontos1.setText(String.valueOf(user1.Pontos));
                        }
                        if (user2 != null) {
                            ImageUtils.LoadImageByUrl(RankingTeamActivity.this, user2.Avatar, imgUser2);
                            tvNome2.setText(user2.Nome);
                            tvPontos2.setText(String.valueOf(user2.Pontos));
                        }
                        if (user3 != null) {
                            ImageUtils.LoadImageByUrl(RankingTeamActivity.this, user3.Avatar, imgUser3);
                            tvNome3.setText(user3.Nome);
                            tvPontos3.setText(String.valueOf(user3.Pontos));
                        }
                    } else {
                        Toast.makeText(RankingTeamActivity.this, "Erro ao carregar ranking", Toast.LENGTH_SHORT).show();
                    }
                }
                HiddenProgressBar();
            }

            @Override
            public void onFailure(Call<List<RankInTeam>> call, Throwable t) {
                HiddenProgressBar();
            }
        });
    }


    /**
     * Empties the three podium slots, so that a ranking with fewer than three entries shows nothing
     * of the one before it, and cancels a photo still loading into a slot.
     */
    private void clearPodium() {
        // After both loops every slot is in the same blank state, whatever the previous ranking
        // wrote, including the solid colour bitmaps from timeRanking.
        for (int id : new int[]{R.id.img_user_1, R.id.img_user_2, R.id.img_user_3}) {
            // The pending Picasso request is cancelled before the placeholder is set, so a photo
            // from the earlier ranking cannot land on top of it later.
            Picasso.with(this).cancelRequest((ImageView) findViewById(id));
            ((ImageView) findViewById(id)).setImageResource(R.drawable.nopicture);
        }
        for (int id : new int[]{R.id.tv_nome1, R.id.tv_nome2, R.id.tv_nome3, R.id.tv_pontos1, R.id.tv_pontos2, R.id.tv_pontos3}) {
            ((TextView) findViewById(id)).setText("");
        }
    }

    //Adaptdor para carregar as tabs(fragmentos)
    class PagerAdapter extends FragmentStatePagerAdapter {
        /**
         * The page count, set once from the tab count passed to the constructor.
         */
        int mNumOfTabs;
        List<Usuario> mList;

        public PagerAdapter(FragmentManager fm, int numOfTabs) {
            super(fm);
            this.mNumOfTabs = numOfTabs;

        }

        /**
         * FragmentStatePagerAdapter calls this when it needs a page that has no live fragment, so
         * each call builds a fresh fragment and records it in the matching field. With the three
         * tabs added in onCreate, getCount returns 3 and positions stay between 0 and 2.
         */
        @Override
        public Fragment getItem(int position) {

            switch (position) {
                case 0:
                    fGeral = Ranking_geral_tab_Fragment.newInstance();
                    return fGeral;
                case 1:
                    fInTime = Ranking_in_time_tab_fragment.newInstance();
                    return fInTime;
                case 2:
                    fTime = Ranking_time_tab_fragment.newInstance();
                    return fTime;
                default:
                    return null;
            }
        }

        @Override
        public int getCount() {
            return mNumOfTabs;
        }


    }



}
