/*
 * Shows a ranking of RankTeam entries: a vertical list plus a three-slot podium in views owned by
 * the host activity. Instead of an avatar, each podium slot shows a solid square in the team's
 * colour. onCreateView calls loadData, whose Retrofit answer replaces mList and installs a new
 * adapter. PrintFirstsRanking fetches only when mList is still null. An empty list that has
 * already loaded leaves the podium as it is and sends no request.
 */
package br.com.beltebex.project.TabFragment;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import br.com.beltebex.project.API.Ranking_API;
import br.com.beltebex.project.Adapter.RankingTeamAdapter;
import br.com.beltebex.project.POJO.RankTeam;
import br.com.beltebex.project.R;
import br.com.beltebex.project.Utils.ServiceGenerator;

import com.makeramen.roundedimageview.RoundedImageView;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class Ranking_time_tab_fragment extends Fragment {
    private View mView;
    private RecyclerView mRecycler;
    private RankingTeamAdapter mAdapter;
    /**
     * Stays null until the first successful answer; PrintFirstsRanking uses null to decide whether
     * to fetch.
     */
    private List<RankTeam> mList = null;

    public static Ranking_time_tab_fragment newInstance() {
        Ranking_time_tab_fragment fragment = new Ranking_time_tab_fragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // This uses the same layout and rv_users id as the other tabs, so loadData finds its
        // RecyclerView there.
        mView = inflater.inflate(R.layout.tab_usuarios_fragment, container, false);

        loadData();

        return mView;
    }

    /**
     * Rebuilds the layout manager and sends a new request on every call, and the activity-owned
     * progress bar is shown first. The fragment must therefore be attached when this runs.
     */
    public void loadData(){

        ShowProgressBar();

        LinearLayoutManager llm = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        mRecycler = mView.findViewById(R.id.rv_users);
        mRecycler.setHasFixedSize(true);
        mRecycler.setLayoutManager(llm);

        Ranking_API api = ServiceGenerator.retrofit().create(Ranking_API.class);
        Call<List<RankTeam>> call = api.GetRankingTeam(ServiceGenerator.getHeaders(getActivity()));
        call.enqueue(new Callback<List<RankTeam>>() {
            @Override
            public void onResponse(Call<List<RankTeam>> call, Response<List<RankTeam>> response) {
                // A fragment detached before the answer has no screen left to fill.
                if (getActivity() == null) return;
                if(response.isSuccessful() && response.body() != null) {
                    // mList is replaced only here, so a failed or empty-bodied answer keeps the
                    // previous ranking.
                    mList = response.body(); //armazena
                    mAdapter = new RankingTeamAdapter(getActivity(), mList);
                    mRecycler.setAdapter(mAdapter);
                }
                HiddenProgressBar();
            }

            @Override
            public void onFailure(Call<List<RankTeam>> call, Throwable t) {
                if (getActivity() == null) return;
                // The progress bar is hidden on failure as well, so it never stays visible after
                // an attached fragment gets an answer.
                HiddenProgressBar();
            }
        });
    }

    /**
     * Fills up to three podium slots in the activity's views, in list order.
     */
    public void PrintFirstsRanking(){
        if(mList != null){
            RoundedImageView img1 = getActivity().findViewById(R.id.img_user_1);
            RoundedImageView img2 = getActivity().findViewById(R.id.img_user_2);
            RoundedImageView img3 = getActivity().findViewById(R.id.img_user_3);
            TextView tv_points1 = getActivity().findViewById(R.id.tv_pontos1);
            TextView tv_points2 = getActivity().findViewById(R.id.tv_pontos2);
            TextView tv_points3 = getActivity().findViewById(R.id.tv_pontos3);
            TextView tv_Name1 = getActivity().findViewById(R.id.tv_nome1);
            TextView tv_Name2 = getActivity().findViewById(R.id.tv_nome2);
            TextView tv_Name3 = getActivity().findViewById(R.id.tv_nome3);
            RankTeam team1 = null;
            RankTeam team2 = null;
            RankTeam team3 = null;

            // For a list of 1, only team1 is set; slots 2 and 3 keep whatever they showed before.
            if(mList.size() > 0) team1=mList.get(0);
            if(mList.size() > 1) team2=mList.get(1);
            if(mList.size() > 2) team3=mList.get(2);


            if(team1 != null){
                // Cor must be a colour string that Color.parseColor accepts, such as "#FF0000".
                // The parsed value fills a 100x100 ARGB_8888 bitmap, which becomes the slot's
                // image.
                int color = Color.parseColor(team1.Cor);
                // Each slot gets its own bitmap, so the three images never share pixels.
                Bitmap bm = Bitmap.createBitmap(100,100, Bitmap.Config.ARGB_8888);
                bm.eraseColor(color);

                img1.setImageBitmap(bm);
                tv_Name1.setText(team1.Titulo);
                tv_points1.setText(String.valueOf(team1.Pontos));
            }

            if(team2 != null){
                int color = Color.parseColor(team2.Cor);
                Bitmap bm = Bitmap.createBitmap(100,100, Bitmap.Config.ARGB_8888);
                bm.eraseColor(color);

                img2.setImageBitmap(bm);
                tv_Name2.setText(team2.Titulo);
                tv_points2.setText(String.valueOf(team2.Pontos));
            }

            if(team3 != null){
                int color = Color.parseColor(team3.Cor);
                Bitmap bm = Bitmap.createBitmap(100,100, Bitmap.Config.ARGB_8888);
                bm.eraseColor(color);

                img3.setImageBitmap(bm);
                tv_Name3.setText(team3.Titulo);
                tv_points3.setText(String.valueOf(team3.Pontos));
            }
        }else{
            loadData();
        }
    }

    /**
     * Both progress-bar methods dereference getActivity(), so they need an attached fragment.
     */
    public void ShowProgressBar(){
        getActivity().findViewById(R.id.progress_bar).setVisibility(View.VISIBLE);
    }

    public void HiddenProgressBar(){
        getActivity().findViewById(R.id.progress_bar).setVisibility(View.GONE);
    }
}
