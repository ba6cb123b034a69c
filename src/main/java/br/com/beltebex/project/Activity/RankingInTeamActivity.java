/*
 * Shows a ranking list fetched with GetRankingInTeam, together with a podium of its first three
 * entries. onCreate sets up a vertical list and queues the request. A successful response with a
 * body becomes both the adapter's data and the source that PrintFirstsRanking copies into the
 * podium. The activity is also the adapter's click listener, and tapping a row opens
 * UsuarioActivity for that entry.
 */
package br.com.beltebex.project.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import br.com.beltebex.project.API.Ranking_API;
import br.com.beltebex.project.Adapter.RankingInTeamAdapter;
import br.com.beltebex.project.Interface.AdapterOnClickListener;
import br.com.beltebex.project.POJO.RankInTeam;
import br.com.beltebex.project.R;
import br.com.beltebex.project.Utils.ImageUtils;
import br.com.beltebex.project.Utils.ServiceGenerator;

import com.makeramen.roundedimageview.RoundedImageView;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RankingInTeamActivity extends AppBaseActivity implements AdapterOnClickListener {

    private RankingInTeamAdapter mAdapter;
    /**
     * Assigned only in onResponse, at the same moment the adapter is attached, so a row can be
     * tapped only once this holds the server's list; until then it is null.
     */
    private List<RankInTeam> mList;
    private RecyclerView mRecycler;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ranking);

        // Shown before the request and hidden in both callbacks, whether or not the response
        // succeeded.
        ShowProgressBar();


        mRecycler = findViewById(R.id.rv_ranking);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        mRecycler.setLayoutManager(layoutManager);
        // Item changes never resize the RecyclerView itself, so it can skip full layout passes.
        mRecycler.setHasFixedSize(true);

        Ranking_API API = ServiceGenerator.retrofit().create(Ranking_API.class);
        // The request carries the headers from ServiceGenerator.getHeaders and runs in the
        // background through enqueue; Retrofit delivers the callbacks on the Android main thread,
        // so they can touch views.
        Call<List<RankInTeam>> call = API.GetRankingInTeam(ServiceGenerator.getHeaders(this));

        call.enqueue(new Callback<List<RankInTeam>>() {
            @Override
            public void onResponse(Call<List<RankInTeam>> call, Response<List<RankInTeam>> response) {
                // A failed status or a missing body leaves mList null, the list without an adapter
                // and the podium untouched; only the progress bar is hidden.
                if(response.isSuccessful() && response.body() != null){
                    mList = response.body();
                    mAdapter = new RankingInTeamAdapter(RankingInTeamActivity.this, mList);
                    mAdapter.setmAdapterOnClickListener(RankingInTeamActivity.this);
                    mRecycler.setAdapter(mAdapter);
                    PrintFirstsRanking();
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
     * Copies the first three entries, in list order, into the fixed podium views. Slots past the
     * list's end keep what the layout shows: a two-entry list fills slots 1 and 2 and leaves slot
     * 3 as it was. mList is non-null here because this is only called right after it is assigned.
     */
    private void PrintFirstsRanking() {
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

        if(mList.size() > 0){
            user1 = mList.get(0);
        }
        if(mList.size() > 1){
            user2 = mList.get(1);
        }
        if(mList.size() > 2){
            user3 = mList.get(2);
        }

        if(user1 != null){
            ImageUtils.LoadImageByUrl(this, user1.Avatar, imgUser1);
            tvNome1.setText(user1.Nome);
            tvPontos1.setText(String.valueOf(user1.Pontos));
        }
        if(user2 != null){
            ImageUtils.LoadImageByUrl(this, user2.Avatar, imgUser2);
            tvNome2.setText(user2.Nome);
            tvPontos2.setText(String.valueOf(user2.Pontos));
        }
        if(user3 != null){
            ImageUtils.LoadImageByUrl(this, user3.Avatar, imgUser3);
            tvNome3.setText(user3.Nome);
            tvPontos3.setText(String.valueOf(user3.Pontos));
        }
    }

    @Override
    public void onAdapterOnClickListener(View v, int position) {
        // The adapter was built on this same list, so the position it reports indexes the tapped
        // entry; that entry's UserId is passed on under the key "usuarioId".
        RankInTeam rank = mList.get(position);

        Intent ir = new Intent(this, UsuarioActivity.class);
        ir.putExtra("usuarioId", rank.UserId);
        startActivity(ir);
    }
}
