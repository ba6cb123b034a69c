/*
 * RecyclerView adapter for a one-to-one conversation that reuses the group chat's row layout with
 * the name hidden. It compares each message's fromId with the kept user's Id, which is read once
 * at construction, to choose the bubble, text colour, side and photo. The list is shared with the
 * caller. addMensagem appends a message and notifies a single insertion, so a message added
 * through it is drawn at once.
 */
package br.com.beltebex.project.Adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.com.beltebex.project.POJO.Authentication;
import br.com.beltebex.project.POJO.MessageFirebase;
import br.com.beltebex.project.R;

import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

/**
 * One-to-one chat list adapter: own messages on the right, the other user's on the left with
 * the photo given.
 */
public class ChatAdapter extends RecyclerView.Adapter<ChatAdapter.MensagemViewHolder> {

    private Context mContext;
    /**
     * Held by reference: changes the caller makes directly show only after a notify call.
     */
    public List<MessageFirebase> mList;
    public LayoutInflater mInflater;
    private String mPhoto;
    /**
     * The signed-in user's Id as text, in the same form as MessageFirebase.fromId. A kept Usuario
     * must exist when the adapter is built.
     */
    private String mUsuarioId;

    public ChatAdapter(Context context, List<MessageFirebase> mList, String photo) {
        this.mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.mList = mList;
        this.mContext = context;
        // The other user's photo URL, used for every received message.
        this.mPhoto = photo;
        this.mUsuarioId = String.valueOf(Authentication.getAuthenticated(context).Id);
    }

    @Override
    public MensagemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MensagemViewHolder(mInflater.inflate(R.layout.item_mensagem_global, parent, false));
    }

    @Override
    public void onBindViewHolder(MensagemViewHolder holder, int position) {
        MessageFirebase data = mList.get(position);
        holder.tv_message.setText(data.text);
        // One-to-one rows never show a name. This is set on every bind because the layout is
        // shared with the group chat.
        holder.tv_nome.setVisibility(View.GONE);
        // The row's params are changed in place and set back at the end of the method, so the new
        // gravity takes effect on a recycled row.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) holder.item_gravity.getLayoutParams();
        // The ids are compared as text: a local Id of 4 becomes "4" and matches a message whose
        // fromId is "4".
        if (mUsuarioId.equals(data.fromId)) {
            holder.ll_bubble.setBackground(ContextCompat.getDrawable(mContext, R.drawable.bubble_send_message));
            holder.tv_message.setTextColor(ContextCompat.getColor(mContext, R.color.texto));
            holder.img_perfil.setVisibility(View.GONE);
            layoutParams.gravity = Gravity.RIGHT;
        } else {
            holder.ll_bubble.setBackground(ContextCompat.getDrawable(mContext, R.drawable.bubble_receive_message));
            holder.tv_message.setTextColor(ContextCompat.getColor(mContext, R.color._74black));
            // Picasso shows nopicture while loading and when the URL fails.
            Picasso.with(mContext).load(mPhoto)
                    .placeholder(R.drawable.nopicture)
                    .error(R.drawable.nopicture)
                    .into(holder.img_perfil);
            // Each branch sets the photo's visibility, because a recycled row may come from the
            // other side.
            holder.img_perfil.setVisibility(View.VISIBLE);
            layoutParams.gravity = Gravity.LEFT;
        }
        holder.item_gravity.setLayoutParams(layoutParams);
    }

    public void addMensagem(MessageFirebase messageFirebase) {
        mList.add(messageFirebase);
        // The new item is the last one: with 3 messages before, it is inserted at position 3.
        notifyItemInserted(mList.size() - 1);
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    public class MensagemViewHolder extends RecyclerView.ViewHolder {

        public TextView tv_message, tv_nome;
        public LinearLayout ll_bubble, item_gravity;
        public CircleImageView img_perfil;

        public MensagemViewHolder(View itemView) {
            super(itemView);
            tv_nome = itemView.findViewById(R.id.tv_name);
            tv_message = itemView.findViewById(R.id.message);
            ll_bubble = itemView.findViewById(R.id.background_bubble);
            img_perfil = itemView.findViewById(R.id.img_perfil);
            item_gravity = itemView.findViewById(R.id.item_gravity);
        }
    }
}
