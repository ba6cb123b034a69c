/*
 * Loads a ranking of RankInTeam entries from the server into a vertical list and fills a
 * three-slot podium in views owned by the host activity. onCreateView inflates the layout and
 * calls loadData, which sends a Retrofit request; a successful answer replaces mList and installs
 * a new adapter. PrintFirstsRanking reads mList to fill the podium, and when mList is null or
 * empty it calls loadData instead. The progress bar is looked up in the activity, so it is shared
 * with whatever else that activity shows.
 */
package br.com.beltebex.project.TabFragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import br.com.beltebex.project.API.Ranking_API;
import br.com.beltebex.project.Adapter.RankingInTeamAdapter;
import br.com.beltebex.project.POJO.RankInTeam;
import br.com.beltebex.project.R;
import br.com.beltebex.project.Utils.ImageUtils;
import br.com.beltebex.project.Utils.ServiceGenerator;

import com.makeramen.roundedimageview.RoundedImageView;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class Ranking_in_time_tab_fragment extends Fragment {
    private View mView;
    private RecyclerView mRecycler;
    private RankingInTeamAdapter mAdapter;
    private List<RankInTeam> mList;

    /**
     * The arguments bundle is empty; the factory only ensures getArguments() is non-null.
     */
    public static Ranking_in_time_tab_fragment newInstance() {
        Ranking_in_time_tab_fragment fragment = new Ranking_in_time_tab_fragment();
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
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        mView = inflater.inflate(R.layout.tab_usuarios_fragment, container, false);

        // mView must be assigned before this call, because loadData looks up the RecyclerView
        // inside it.
        loadData();

        return mView;
    }

    /**
     * Rebuilds the layout manager and sends a fresh request on every call. The progress bar
     * belongs to the activity, so the fragment must be attached when this runs; the callbacks do
     * nothing once it is detached.
     */
    public void loadData(){

        ShowProgressBar();

        LinearLayoutManager llm = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        // Looked up again on each load, so mRecycler always points into the current mView.
        mRecycler = mView.findViewById(R.id.rv_users);
        mRecycler.setHasFixedSize(true);
        mRecycler.setLayoutManager(llm);

        Ranking_API api = ServiceGenerator.retrofit().create(Ranking_API.class);
        // The call is enqueued, so it runs off the main thread and its callbacks come back later,
        // possibly after the fragment is gone.
        Call<List<RankInTeam>> call = api.GetRankingInTeam(ServiceGenerator.getHeaders(getActivity()));
        call.enqueue(new Callback<List<RankInTeam>>() {
            @Override
            public void onResponse(Call<List<RankInTeam>> call, Response<List<RankInTeam>> response) {
                if (getActivity() == null) return;
                // If the response is not successful or has no list, mList keeps its previous value
                // (null before the first load). The progress bar is hidden on every outcome.
                if(response.isSuccessful() && response.body() != null) {
                    mList = response.body(); //armazena
                    // Each successful load builds a new adapter instead of updating the old one;
                    // setAdapter drops the previous adapter.
                    mAdapter = new RankingInTeamAdapter(getActivity(), mList);
                    mRecycler.setAdapter(mAdapter);
                }
                HiddenProgressBar();
            }

            @Override
            public void onFailure(Call<List<RankInTeam>> call, Throwable t) {
                if (getActivity() == null) return;
                HiddenProgressBar();
            }
        });
    }

    /**
     * Fills the podium from the first three entries. If mList is null or empty it only starts a
     * fetch, and the podium stays unchanged until this method is called again after the answer
     * arrives.
     */
    public void PrintFirstsRanking(){
        if(mList != null && !mList.isEmpty()){
            RoundedImageView img1 = getActivity().findViewById(R.id.img_user_1);
            RoundedImageView img2 = getActivity().findViewById(R.id.img_user_2);
            RoundedImageView img3 = getActivity().findViewById(R.id.img_user_3);
            TextView tv_points1 = getActivity().findViewById(R.id.tv_pontos1);
            TextView tv_points2 = getActivity().findViewById(R.id.tv_pontos2);
            TextView tv_points3 = getActivity().findViewById(R.id.tv_pontos3);
            TextView tv_Name1 = getActivity().findViewById(R.id.tv_nome1);
            TextView tv_Name2 = getActivity().findViewById(R.id.tv_nome2);
            TextView tv_Name3 = getActivity().findViewById(R.id.tv_nome3);
            RankInTeam user1 = null;
            RankInTeam user2 = null;
            RankInTeam user3 = null;

            // The size checks fill only the leading slots. For a list of 2, user3 stays null, the
            // third block is skipped, and slot 3 keeps its old text and image.
            if(mList.size() > 0) user1=mList.get(0);
            if(mList.size() > 1) user2=mList.get(1);
            if(mList.size() > 2) user3=mList.get(2);

            if(user1 != null){
                ImageUtils.LoadImageByUrl(getActivity(), user1.Avatar, img1);
                tv_Name1.setText(user1.Nome);
                // The points are turned into text before setText.
                tv_points1.setText(String.valueOf(user1.Pontos));
            }

            if(user2 != null){
                ImageUtils.LoadImageByUrl(getActivity(), user2.Avatar, img2);
                tv_Name2.setText(user2.Nome);
                tv_points2.setText(String.valueOf(user2.Pontos));
            }

            if(user3 != null){
                ImageUtils.LoadImageByUrl(getActivity(), user3.Avatar, img3);
                tv_Name3.setText(user3.Nome);
                tv_points3.setText(String.valueOf(user3.Pontos));
            }
        }else{
            loadData();
        }
    }

    public void ShowProgressBar(){
        // Needs an attached fragment: getActivity() is dereferenced without a check.
        getActivity().findViewById(R.id.progress_bar).setVisibility(View.VISIBLE);
    }

    public void HiddenProgressBar(){
        getActivity().findViewById(R.id.progress_bar).setVisibility(View.GONE);
    }
}
