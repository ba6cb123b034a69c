/*
 * Shows a group chat stored under global-chats at the key held in mParam, with no lookup step
 * before it. onCreate sets the layout, loads the authenticated user and calls makeChat, which
 * builds the message list and starts listening on that node before enabling the send button.
 * onClick pushes a new message to the same node, and onChildAdded adds each reported message to
 * the adapter, so the sender sees a message only once Firebase reports it back. onDestroy removes
 * the listener from that node.
 */
package br.com.beltebex.project.Activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

import br.com.beltebex.project.Adapter.ChatGlobalAdapter;
import br.com.beltebex.project.Classes.Usuario;
import br.com.beltebex.project.POJO.Authentication;
import br.com.beltebex.project.POJO.MessageFirebaseGlobal;
import br.com.beltebex.project.R;

import com.firebase.client.ChildEventListener;
import com.firebase.client.DataSnapshot;
import com.firebase.client.Firebase;
import com.firebase.client.FirebaseError;
import com.google.firebase.iid.FirebaseInstanceId;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class ChatGlobalActivity extends AppBaseActivity implements ChildEventListener, View.OnClickListener {

    private Firebase mFirebase;
    private ChatGlobalAdapter mAdapter;

    private Usuario mUsuarioAutenticado;

    private RecyclerView mRecycler;
    private List<MessageFirebaseGlobal> mMessages;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        super.onCreate(savedInstanceState);
        // The layout is set here explicitly and is the one ChatActivity uses, so the rv_mensagens,
        // tb_mensagem and bt_enviar ids resolve; it must come before the findViewById calls in
        // makeChat.
        super.setContentView(R.layout.activity_chat);
        // Must be set before any Firebase reference is built.
        Firebase.setAndroidContext(this);

        //CARREGO USUÁRIO AUTENTICADO
        mUsuarioAutenticado = Authentication.getAuthenticated(this);

        //FIREBASE
        mFirebase = new Firebase("https://chat-app.example/");

        makeChat();
    }

    private void makeChat(){
        //CONFIGURAÇÃO DO LINEARLAYOUT
        mMessages = new ArrayList<>();
        mAdapter = new ChatGlobalAdapter(getBaseContext(), mMessages);
        LinearLayoutManager llm = new LinearLayoutManager(this,LinearLayoutManager.VERTICAL,false);

        //CONFIGURAÇÃO DO RECYCLERVIEW
        mRecycler = findViewById(R.id.rv_mensagens);
        mRecycler.setLayoutManager(llm);
        mRecycler.setHasFixedSize(true);
        mRecycler.setAdapter(mAdapter);

        IniciaMonitoramento();
    }

    private void IniciaMonitoramento(){
        // Attaching the listener makes onChildAdded run once for every message already stored,
        // then once for each new one.
        mFirebase.child(String.valueOf(1))
                .child("global-chats")
                .child(mParam)
                .addChildEventListener(ChatGlobalActivity.this);

        //GLOBAL - DEFINI O BOTÃO ACAO
        findViewById(R.id.bt_enviar).setOnClickListener(ChatGlobalActivity.this);
    }

    /**
     * Stops listening to the group chat, so a closed screen gets no more messages.
     */
    @Override
    protected void onDestroy() {
        // Uses the same path as IniciaMonitoramento, so the listener attached there is the one
        // removed.
        mFirebase.child(String.valueOf(1))
                .child("global-chats")
                .child(mParam)
                .removeEventListener(this);
        super.onDestroy();
    }

    //EVENTO DE CLIQUE
    @Override
    public void onClick(View v) {
        EditText tbMessage = findViewById(R.id.tb_mensagem);
        // Whitespace-only text is ignored.
        if(isEmpty(tbMessage))
            return;

        String text = tbMessage.getText().toString();

        MessageFirebaseGlobal message = new MessageFirebaseGlobal();
        message.userId = String.valueOf(mUsuarioAutenticado.Id);
        message.userName = mUsuarioAutenticado.Nome;
        message.userToken = FirebaseInstanceId.getInstance().getToken();
        // Each group message carries the sender's avatar thumbnail and the chat key along with the
        // text.
        message.userImage = mUsuarioAutenticado.AvatarThumb;

        message.chatKey = mParam;

        // Seconds, not milliseconds: 12,345,678 ms is stored as 12,345.
        message.date = Calendar.getInstance().getTime().getTime() / 1000;
        message.text = text;

        mFirebase.child(String.valueOf(1))
                .child("global-chats")
                .child(mParam)
                .push()
                .setValue(message);

        // The message is shown only when onChildAdded reports it.
        tbMessage.setText("");
    }



    private boolean isEmpty(EditText editText) {
        String text = editText.getText().toString();
        return text.trim().length() == 0;
    }

    @Override
    public void onChildAdded(DataSnapshot dataSnapshot, String s) {
        //VALIDAR CASO DELETE
        if (!dataSnapshot.exists())
            return;

        MessageFirebaseGlobal message = dataSnapshot.getValue(MessageFirebaseGlobal.class);

        mAdapter.addMensagem(message);
        // Index of the newest row in the list shared with the adapter.
        mRecycler.scrollToPosition(mMessages.size() -1);
    }
    /**
     * Changes, removals and moves are ignored, so the list only grows while the screen is open.
     */
    @Override public void onChildChanged(DataSnapshot dataSnapshot, String s) { }
    @Override public void onChildRemoved(DataSnapshot dataSnapshot) { }
    @Override public void onChildMoved(DataSnapshot dataSnapshot, String s) { }
    @Override public void onCancelled(FirebaseError firebaseError) { }

}
