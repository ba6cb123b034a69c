/*
 * Lists the general ranking fetched from the server in a RecyclerView and fills the three-place
 * podium that lives in the host activity's layout. loadData sets up the list, shows the activity's
 * progress bar and requests the ranking asynchronously. On success the callback stores the list in
 * mList and installs a new RankingInTeamAdapter over it. PrintFirstsRanking and getmList read
 * mList afterwards, so they see nothing until a response has arrived, and the podium is filled
 * only when PrintFirstsRanking is called after that.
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

public class Ranking_geral_tab_Fragment extends Fragment {

    private View mView;
    private RecyclerView mRecycler;
    private RankingInTeamAdapter mAdapter;
    private List<RankInTeam> mList;

    public Boolean changeRank = true;

    public static Ranking_geral_tab_Fragment newInstance() {
        Ranking_geral_tab_Fragment fragment = new Ranking_geral_tab_Fragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Asks the host to include this fragment in its options menu callbacks.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.tab_usuarios_fragment, container, false);
        // Loading starts as soon as the view exists; the fragment is attached at this point, which
        // loadData requires.
        loadData();

        return mView;
    }

    /**
     * Returns mList as it stood before this call, since the request completes later: null on the
     * first call, the previous ranking afterwards. Each call builds a new layout manager and
     * starts a new request. When two requests are in flight, the one that answers last sets the
     * list.
     */
    public List<RankInTeam> loadData() {
        // The progress bar belongs to the activity's layout, so the fragment must be attached when
        // this runs. The callbacks do nothing once it is detached.
        ShowProgressBar();
        final LinearLayoutManager llm = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        mRecycler = mView.findViewById(R.id.rv_users);
        mRecycler.setHasFixedSize(true);
        mRecycler.setLayoutManager(llm);

        Ranking_API ranking_service = ServiceGenerator.retrofit().create(Ranking_API.class);
        // The headers are built from the activity, so this too needs the fragment attached.
        Call<List<RankInTeam>> call = ranking_service.GetGeneralRanking(ServiceGenerator.getHeaders(getActivity()));

        call.enqueue(new Callback<List<RankInTeam>>() {
            @Override
            public void onResponse(Call<List<RankInTeam>> call, Response<List<RankInTeam>> response) {
                // A fragment detached before the answer has no screen left to fill.
                if (getActivity() == null) return;
                // On an HTTP error, an answer with no list or a network failure, the spinner is
                // hidden and the previous list and adapter are kept.
                if (!response.isSuccessful() || response.body() == null) {
                    HiddenProgressBar();
                    return;
                }

                // mList and the new adapter share this one list object, kept in the order the
                // server sent it.
                mList = response.body();
                mAdapter = new RankingInTeamAdapter(getActivity(), mList);
                mRecycler.setAdapter(mAdapter);
                HiddenProgressBar();
            }

            @Override
            public void onFailure(Call<List<RankInTeam>> call, Throwable t) {
                if (getActivity() == null) return;
                HiddenProgressBar();
            }
        });

        return mList;
    }

    /**
     * Fills the podium from the first three entries, which are taken in the order the server sent
     * them. With fewer than three entries the remaining slots keep their previous content. No list
     * yet, or an empty one, triggers a reload instead.
     */
    public void PrintFirstsRanking() {
        // When the list is missing, the reload does not fill the podium when it arrives; a later
        // call to this method does.
        if (mList != null && !mList.isEmpty()) {
            // The podium views are looked up in the activity, not in mView, because they sit
            // outside this fragment's layout.
            RoundedImageView img_user_1 = getActivity().findViewById(R.id.img_user_1);
            RoundedImageView img_user_2 = getActivity().findViewById(R.id.img_user_2);
            RoundedImageView img_user_3 = getActivity().findViewById(R.id.img_user_3);

            TextView txt_patpoints1 = getActivity().findViewById(R.id.tv_pontos1);
            TextView txt_patpoints2 = getActivity().findViewById(R.id.tv_pontos2);
            TextView txt_patpoints3 = getActivity().findViewById(R.id.tv_pontos3);

            TextView txt_user_name1 = getActivity().findViewById(R.id.tv_nome1);
            TextView txt_user_name2 = getActivity().findViewById(R.id.tv_nome2);
            TextView txt_user_name3 = getActivity().findViewById(R.id.tv_nome3);

            RankInTeam firstPlace = null;
            RankInTeam secondPlace = null;
            RankInTeam thirdPlace = null;
            // The list is non-empty here, so first place is always set. With two entries, for
            // example, first and second are filled and the third slot is left untouched.
            if (mList.size() > 0) firstPlace = mList.get(0);
            if (mList.size() > 1) secondPlace = mList.get(1);
            if (mList.size() > 2) thirdPlace = mList.get(2);

            if (firstPlace != null) {
                ImageUtils.LoadImageByUrl(getActivity(), firstPlace.Avatar, img_user_1);
                txt_user_name1.setText(firstPlace.Nome);
                txt_patpoints1.setText(String.valueOf(firstPlace.Pontos));
            }
            if (secondPlace != null) {
                ImageUtils.LoadImageByUrl(getActivity(), secondPlace.Avatar, img_user_2);
                txt_user_name2.setText(secondPlace.Nome);
                txt_patpoints2.setText(String.valueOf(secondPlace.Pontos));
            }
            if (thirdPlace != null) {
                ImageUtils.LoadImageByUrl(getActivity(), thirdPlace.Avatar, img_user_3);
                txt_user_name3.setText(thirdPlace.Nome);
                txt_patpoints3.setText(String.valueOf(thirdPlace.Pontos));
            }
        } else
            loadData();
    }

    /**
     * Both progress bar methods throw if the fragment is detached, since getActivity then returns
     * null. The network callbacks check for that before calling HiddenProgressBar.
     */
    public void ShowProgressBar() {
        getActivity().findViewById(R.id.progress_bar).setVisibility(View.VISIBLE);
    }

    public void HiddenProgressBar() {
        getActivity().findViewById(R.id.progress_bar).setVisibility(View.GONE);
    }

    /**
     * Returns the same list object the adapter displays, or null before the first successful
     * response.
     */
    public List<RankInTeam> getmList() {
        return mList;
    }
}
