/*
 * Shows a team ranking in a RecyclerView, one row per entry with name, points, position and an
 * avatar, and highlights the row flagged as the current user with the accent background and white
 * text. Row clicks are passed, with the clicked position, to an optional listener set through
 * setmAdapterOnClickListener. The listener can then use getRanking to get the clicked entry.
 */
package br.com.beltebex.project.Adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import br.com.beltebex.project.Interface.AdapterOnClickListener;
import br.com.beltebex.project.POJO.RankInTeam;
import br.com.beltebex.project.R;

import com.makeramen.roundedimageview.RoundedImageView;
import com.squareup.picasso.Picasso;

import java.util.List;

public class RankingInTeamAdapter extends RecyclerView.Adapter<RankingInTeamAdapter.UsuarioViewHolder> {

    private Context mContext;
    public List<RankInTeam> mList;
    public LayoutInflater mInflater;
    private AdapterOnClickListener mAdapterOnClickListener;

    /**
     * The listener may be set or replaced at any time; until it is set, row clicks do nothing.
     */
    public void setmAdapterOnClickListener(AdapterOnClickListener mAdapterOnClickListener) {
        this.mAdapterOnClickListener = mAdapterOnClickListener;
    }


    public RankingInTeamAdapter(Context context, List<RankInTeam> mList) {
        this.mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.mList = mList;
        this.mContext = context;
    }

    @Override
    public UsuarioViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.item_ranking, parent, false);
        return new UsuarioViewHolder(view);
    }

    @Override
    public void onBindViewHolder(UsuarioViewHolder holder, int position) {
        final RankInTeam data = mList.get(position);
        holder.tv_nome.setText(data.Nome);
        // Points and position are turned into display text, so Pontos 120 shows as "120 pts" and
        // Colocacao 3 shows as "3˚".
        holder.tv_pontos.setText(String.valueOf(data.Pontos) + " pts");
        holder.tv_posicao.setText(String.valueOf(data.Colocacao) + "˚");

        // Both branches set the background and all three text colors, because a recycled row that
        // once showed the current user would otherwise keep its highlight.
        if (data.CurrentUser) {
            holder.view.setBackgroundColor(ContextCompat.getColor(mContext, R.color.colorAccent));
            holder.tv_nome.setTextColor(ContextCompat.getColor(mContext, R.color.branco));
            holder.tv_pontos.setTextColor(ContextCompat.getColor(mContext, R.color.branco));
            holder.tv_posicao.setTextColor(ContextCompat.getColor(mContext, R.color.branco));
        } else {
            holder.view.setBackgroundColor(ContextCompat.getColor(mContext, R.color.branco));
            holder.tv_nome.setTextColor(ContextCompat.getColor(mContext, R.color._74black));
            holder.tv_pontos.setTextColor(ContextCompat.getColor(mContext, R.color.colorAccent));
            holder.tv_posicao.setTextColor(ContextCompat.getColor(mContext, R.color.colorAccent));
        }

        // Picasso shows nopicture while the avatar loads and also when the load fails.
        Picasso.with(mContext)
                .load(data.AvatarThumb)
                .placeholder(R.drawable.nopicture)
                .error(R.drawable.nopicture)
                .into(holder.img_perfil);
    }

    /**
     * Returns the entry at an adapter position, such as the one given to the click listener; a
     * position outside the list throws from List.get.
     */
    public RankInTeam getRanking(int position) {
        return mList.get(position);
    }


    @Override
    public int getItemCount() {
        return mList.size();
    }

    public class UsuarioViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public View view;
        public TextView tv_nome, tv_posicao, tv_pontos;
        public RoundedImageView img_perfil;

        public UsuarioViewHolder(View itemView) {
            super(itemView);
            view = itemView;
            tv_nome = itemView.findViewById(R.id.tv_nome);
            tv_posicao = itemView.findViewById(R.id.tv_posicao);
            tv_pontos = itemView.findViewById(R.id.tv_pontos);
            img_perfil = itemView.findViewById(R.id.img_perfil);
            // The whole row is the click target, and each holder handles its own clicks.
            itemView.setOnClickListener(this);
        }


        @Override
        public void onClick(View view) {
            if (mAdapterOnClickListener != null) {
                mAdapterOnClickListener.onAdapterOnClickListener(view, getPosition());
            }
        }
    }
}
