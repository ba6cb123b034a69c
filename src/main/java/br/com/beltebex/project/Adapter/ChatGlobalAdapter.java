/*
 * Binds a list of chat messages to RecyclerView rows and lays out each row by sender: messages
 * from the logged-in user appear on the right with the send bubble and no name or avatar, and all
 * others appear on the left with the sender's name and an avatar loaded by Picasso. The caller
 * supplies the list and the adapter keeps that same reference, so new messages should go through
 * addMensagem so the list change and the insert notification happen together.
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
import br.com.beltebex.project.POJO.MessageFirebaseGlobal;
import br.com.beltebex.project.R;

import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class ChatGlobalAdapter extends RecyclerView.Adapter<ChatGlobalAdapter.UsuarioViewHolder> {

    private Context mContext;
    public List<MessageFirebaseGlobal> mList;
    public LayoutInflater mInflater;

    /**
     * The inflater is taken from the given context once and reused for every row created in
     * onCreateViewHolder.
     */
    public ChatGlobalAdapter(Context context, List<MessageFirebaseGlobal> mList) {
        this.mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.mList = mList;
        this.mContext = context;
    }

    @Override
    public UsuarioViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.item_mensagem_global, parent, false);
        return new UsuarioViewHolder(view);
    }

    @Override
    public void onBindViewHolder(UsuarioViewHolder holder, int position) {
        final MessageFirebaseGlobal data = mList.get(position);
        // The logged-in user's Id is looked up again for each bound row and compared as text with
        // the message's userId, so an Id of 7 matches only a userId of exactly "7".
        int Id = Authentication.getAuthenticated(mContext).Id;

        holder.tv_nome.setText(data.text);
        final LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) holder.item_gravity.getLayoutParams();
        if (data.userId.equals(String.valueOf(Id))) {
            // Every style, text and visibility is set in both branches because rows are recycled,
            // and a row first used for another sender would otherwise keep its old look.
            holder.ll_bubble.setBackground(mContext.getResources().getDrawable(R.drawable.bubble_send_message));
            holder.tv_message.setText(data.text);
            holder.tv_message.setTextColor(ContextCompat.getColor(mContext, R.color.texto));
            holder.tv_nome.setVisibility(View.GONE);
            holder.img_perfil.setVisibility(View.GONE);
            layoutParams.gravity = Gravity.RIGHT;
        } else {
            holder.ll_bubble.setBackground(mContext.getResources().getDrawable(R.drawable.bubble_receive_message));
            // Picasso shows nopicture while the image loads and also when the load fails.
            Picasso.with(mContext)
                    .load(data.userImage)
                    .placeholder(R.drawable.nopicture)
                    .error(R.drawable.nopicture)
                    .into(holder.img_perfil);
            holder.tv_nome.setText(data.userName);
            holder.tv_message.setText(data.text);
            holder.tv_message.setTextColor(ContextCompat.getColor(mContext, R.color._74black));
            holder.tv_nome.setVisibility(View.VISIBLE);
            holder.img_perfil.setVisibility(View.VISIBLE);

            layoutParams.gravity = Gravity.LEFT;
        }
        // The changed params are set back on the view so the layout picks up the new gravity.
        holder.item_gravity.setLayoutParams(layoutParams);
    }


    public void addMensagem(MessageFirebaseGlobal messageFirebase) {
        mList.add(messageFirebase);
        // The new message is always the last item, so with 5 messages already in the list the
        // insert is reported at index 5.
        notifyItemInserted(mList.size() - 1);
    }

    public MessageFirebaseGlobal getMessage(int position) {
        return mList.get(position);
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    public class UsuarioViewHolder extends RecyclerView.ViewHolder {

        public TextView tv_message, tv_nome;
        public LinearLayout ll_bubble, item_gravity;
        public CircleImageView img_perfil;

        public UsuarioViewHolder(View itemView) {
            super(itemView);
            tv_nome = itemView.findViewById(R.id.tv_name);
            tv_message = itemView.findViewById(R.id.message);
            ll_bubble = itemView.findViewById(R.id.background_bubble);
            img_perfil = itemView.findViewById(R.id.img_perfil);
            item_gravity = itemView.findViewById(R.id.item_gravity);
        }
    }
}
