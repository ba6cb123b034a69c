/*
 * Fills a RecyclerView with a ranked list of teams, one item_ranking row per RankTeam, and numbers
 * each row by its place in the list rather than by any score field. Rows for teams flagged Dono
 * are drawn in inverted colours. The avatar comes from the team's photo through Picasso, or else
 * from a square of the team's colour. Taps go through the holder to an optional
 * AdapterOnClickListener, set after construction, which receives the tapped view and the adapter
 * position.
 */
package br.com.beltebex.project.Adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import br.com.beltebex.project.Interface.AdapterOnClickListener;
import br.com.beltebex.project.POJO.RankTeam;
import br.com.beltebex.project.R;

import com.makeramen.roundedimageview.RoundedImageView;
import com.squareup.picasso.Picasso;

import java.util.List;

public class RankingTeamAdapter extends RecyclerView.Adapter<RankingTeamAdapter.UsuarioViewHolder> {
    /**
     * The caller's list is kept by reference, so its order is the ranking shown, and later changes
     * to it need a notify call before they appear.
     */
    public List<RankTeam> mList;
    public LayoutInflater mInflater;
    /**
     * Used for Picasso requests and for resolving colour resources.
     */
    private Context mContext;

    private AdapterOnClickListener mAdapterOnClickListener;

    public RankingTeamAdapter(Context context, List<RankTeam> l){
        mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.mList = l;
        this.mContext = context;
    }

    public void setmAdapterOnClickListener(AdapterOnClickListener listener){
        this.mAdapterOnClickListener = listener;
    }

    @Override
    public UsuarioViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.item_ranking, parent, false);
        return new UsuarioViewHolder(view);
    }

    @Override
    public void onBindViewHolder(UsuarioViewHolder holder, int position) {
        RankTeam team = mList.get(position);

        holder.tv_nome.setText(team.Titulo);
        holder.tv_pontos.setText(String.valueOf(team.Pontos) + " pts");
        // The place is the zero-based position plus one, so the first row reads 1˚ whatever its
        // Pontos value.
        holder.tv_posicao.setText(String.valueOf(position + 1) + "˚");

        // Each branch sets the background and all three text colours because holders are recycled;
        // otherwise a highlighted row's colours would carry over to the next team bound to that
        // holder.
        if (team.Dono){
            holder.view.setBackgroundColor(ContextCompat.getColor(mContext, R.color.colorAccent));

            holder.tv_nome.setTextColor(ContextCompat.getColor(mContext, R.color.branco));
            holder.tv_pontos.setTextColor(ContextCompat.getColor(mContext, R.color.branco));
            holder.tv_posicao.setTextColor(ContextCompat.getColor(mContext, R.color.branco));

        }else {
            holder.view.setBackgroundColor(ContextCompat.getColor(mContext, R.color.branco));

            holder.tv_nome.setTextColor(ContextCompat.getColor(mContext, R.color._74black));

            holder.tv_pontos.setTextColor(ContextCompat.getColor(mContext, R.color.colorAccent));
            holder.tv_posicao.setTextColor(ContextCompat.getColor(mContext, R.color.colorAccent));
        }

        // GONE rather than INVISIBLE, so rows without States take no space for the location line.
        if (team.States != null){
            holder.tv_location.setVisibility(View.VISIBLE);
            holder.tv_location.setText(team.States);
        }else {
            holder.tv_location.setVisibility(View.GONE);
        }

        if (team.Photo != null){
            // Picasso shows nopicture while the photo loads and also when the load fails.
            Picasso.with(mContext).load(team.Photo).placeholder(R.drawable.nopicture).error(R.drawable.nopicture).into(holder.img_perfil);
        }else {
            // With no photo, a 100x100 bitmap filled with the team colour is the avatar, and a photo
            // still loading into this recycled holder is cancelled.
            Picasso.with(mContext).cancelRequest(holder.img_perfil);
            // Color.parseColor takes strings like "#RRGGBB" and throws IllegalArgumentException on
            // text it cannot parse.
            int color = Color.parseColor(team.Cor);
            Bitmap bitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(color);
            holder.img_perfil.setImageBitmap(bitmap);
        }
    }

    /**
     * Lets a click listener map the reported position back to its team; an index outside the list
     * throws.
     */
    public RankTeam getRanking(int i){
        return mList.get(i);
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    public class UsuarioViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener
    {
        public TextView tv_nome;
        public TextView tv_posicao;
        public TextView tv_pontos;
        public TextView tv_location;
        public RoundedImageView img_perfil;
        public View view;

        public UsuarioViewHolder(View itemView) {
            super(itemView);

            view = itemView;

            tv_nome = itemView.findViewById(R.id.tv_nome);
            tv_posicao = itemView.findViewById(R.id.tv_posicao);
            tv_pontos = itemView.findViewById(R.id.tv_pontos);

            img_perfil = itemView.findViewById(R.id.img_perfil);
            tv_location = itemView.findViewById(R.id.tv_location);
            // The whole row is the click target, so the listener always receives the item view.
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // With no listener set, taps are ignored.
            if(mAdapterOnClickListener != null){
                mAdapterOnClickListener.onAdapterOnClickListener(v, getPosition());
            }
        }
    }
}
