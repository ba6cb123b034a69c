/*
 * Lists users in a RecyclerView with a loading footer at the bottom, built for pages that are
 * appended as they arrive. The backing list always ends with a blank Usuario that stands for the
 * footer: the constructor and clearList put it there, addList inserts in front of it, and
 * getItemViewType treats the last index as the loading row. The isLoading flag only decides
 * whether that footer row is shown or collapsed. User rows show the name, the company or else the
 * role, the avatar, and an action label chosen from the friendship flags.
 */
package br.com.beltebex.project.Adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.beltebex.project.Classes.Usuario;
import br.com.beltebex.project.Interface.AdapterOnClickListener;
import br.com.beltebex.project.R;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class UsuarioAdapter  extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public List<Usuario> mList;
    public LayoutInflater mInflater;
    public static final int TYPE_ITEM = 1;
    public static final int TYPE_LOADING = 2;
    /**
     * Public so callers can turn the footer off when no pages remain; the change takes effect the
     * next time the footer row is bound.
     */
    public boolean isLoading = true;

    private Context mContext;

    private AdapterOnClickListener mAdapterOnClickListener;

    public UsuarioAdapter(Context context, List<Usuario> l){
        mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // The caller's list is used in place, so the sentinel added below also ends up in the
        // caller's list.
        this.mList = l;

        // A null list means nothing to page through: an empty list with loading off. Either way a
        // blank Usuario is appended to the list to act as the footer.
        if (mList == null){
            mList = new ArrayList<>();
            isLoading = false;
        }
        mList.add(new Usuario("", ""));

        mContext = context;
    }

    public void setmAdapterOnClickListener(AdapterOnClickListener listener){
        this.mAdapterOnClickListener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // getItemViewType only yields these two constants, so the final return is not reached
        // through it.
        switch (viewType) {
            case TYPE_ITEM:
                View view = mInflater.inflate(R.layout.item_usuario, parent, false);
                return new UsuarioViewHolder(view);
            case TYPE_LOADING:
                View loadingView = mInflater.inflate(R.layout.item_loading, parent, false);
                return new LoadingViewHolder(loadingView);
        }
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // For the footer row this reads the sentinel, which is then left unused.
        Usuario usuario = mList.get(position);

        if (holder instanceof UsuarioViewHolder) {

            UsuarioViewHolder view = (UsuarioViewHolder) holder;
            // Prefers Empresa, then Cargo, and shows a dash when both are null or empty; for
            // example, an empty Empresa with Cargo set shows the Cargo.
            String cargo_empresa = "-";

            if(usuario.Empresa != null && !usuario.Empresa.isEmpty()){
                cargo_empresa = usuario.Empresa;
            }else if(usuario.Cargo != null && !usuario.Cargo.isEmpty()){
                cargo_empresa = usuario.Cargo;
            }

            setContextActionButton(usuario, view.tv_action);

            view.tv_nome.setText(usuario.Nome);
            view.tv_cidade.setText(cargo_empresa);

            Picasso.with(mContext).load(usuario.AvatarThumb).placeholder(R.drawable.nopicture).error(R.drawable.nopicture).into(view.img_perfil);

        } else if (holder instanceof LoadingViewHolder) {

            if (isLoading){
                holder.itemView.setVisibility(View.VISIBLE);
            }else{
                holder.itemView.setVisibility(View.GONE);
            }
        }
    }

    public class UsuarioViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener
    {
        public TextView tv_nome;
        public TextView tv_cidade;
        public ImageView img_perfil;
        public TextView tv_action;

        public UsuarioViewHolder(View itemView) {
            super(itemView);

            tv_nome = itemView.findViewById(R.id.tv_nome);
            tv_cidade = itemView.findViewById(R.id.tv_cidade);
            tv_action = itemView.findViewById(R.id.tv_action);
            img_perfil = itemView.findViewById(R.id.img_perfil);

            itemView.setOnClickListener(this);
            // The row and the action label report to the same listener, and the View argument
            // tells the two apart.
            tv_action.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if(mAdapterOnClickListener != null){
                mAdapterOnClickListener.onAdapterOnClickListener(v, getPosition());
            }
        }
    }

    public class LoadingViewHolder extends RecyclerView.ViewHolder
    {
        public LoadingViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Amigos is checked before Solicitado, so a friend gets the remove label even when Solicitado
     * is also true; only the add label uses the accent colour.
     */
    public void setContextActionButton(Usuario usuario, TextView tv){
        tv.setVisibility(View.VISIBLE);

        if (usuario.Amigos){
            tv.setText(R.string.bt_remover);
            tv.setTextColor(ContextCompat.getColor(mContext, R.color._25black));

        }else {
            if (usuario.Solicitado){
                tv.setText(R.string.bt_cancelar);
                tv.setTextColor(ContextCompat.getColor(mContext, R.color._25black));

            }else {
                tv.setText(R.string.bt_adicionar);
                tv.setTextColor(ContextCompat.getColor(mContext, R.color.colorAccent));
            }

        }
    }

    @Override
    public int getItemViewType(int position) {
        return isPositionBottom(position) ? TYPE_LOADING : TYPE_ITEM;
    }

    private boolean isPositionBottom(int position) {
        // With 3 users plus the sentinel (size 4), only position 3 is TYPE_LOADING; a list holding
        // only the sentinel makes position 0 the footer.
        return position == mList.size() - 1;
    }

    /**
     * Positions count the footer, so the last valid index returns the blank sentinel.
     */
    public Usuario getUsuario(int i){
        return mList.get(i);
    }

    /**
     * Keep position below the footer's index so the sentinel stays last; only the inserted row is
     * redrawn.
     */
    public void addListItem(Usuario u, int position) {
        mList.add(position, u);
        notifyItemInserted(position);
    }

    public void addList(List<Usuario> list){
        // Inserts in front of the last element so the sentinel stays at the bottom. With 4 users
        // plus the footer (size 5), new users go in at index 4.
        // A null page adds nothing, but the footer is still redrawn.
        int position = mList.size()-1;
        if (list != null) mList.addAll(position, list);
        notifyDataSetChanged();
    }

    public void clearList(){
        // Empties the list it shares with the fragment, whose scroll check reads its size, then
        // restores the sentinel and turns loading back on.
        mList.clear();
        mList.add(new Usuario("", ""));
        isLoading = true;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // The count includes the footer, so an empty result still reports one item.
        return mList.size();
    }
}
