/*
 * Opens a one-to-one chat with the user whose id arrives in the "UsuarioId" intent extra. onCreate
 * checks the id, getUsuario reads that user's credentials once, makeChat builds the message list,
 * and IniciaMonitoramento finds or creates the shared conversation key before it starts listening
 * and enables sending. Each step needs the value the one before it stores, first toUser and then
 * toUser.conversation, so the calls chain from inside the Firebase callbacks. Sent messages are
 * pushed to the conversation node, and every child that node reports, the sender's own included,
 * comes back through onChildAdded into the adapter.
 */
package br.com.beltebex.project.Activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.Toast;

import br.com.beltebex.project.Adapter.ChatAdapter;
import br.com.beltebex.project.Classes.Usuario;
import br.com.beltebex.project.POJO.Authentication;
import br.com.beltebex.project.POJO.MessageFirebase;
import br.com.beltebex.project.POJO.UserFirebase;
import br.com.beltebex.project.R;

import com.firebase.client.ChildEventListener;
import com.firebase.client.DataSnapshot;
import com.firebase.client.Firebase;
import com.firebase.client.FirebaseError;
import com.firebase.client.ValueEventListener;
import com.google.firebase.iid.FirebaseInstanceId;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChatActivity extends BaseActivity implements ChildEventListener, View.OnClickListener {

    private Firebase mFirebase;
    private ChatAdapter mAdapter;

    private Usuario mUsuarioAutenticado;
    /**
     * The other participant, read from storage by getUsuario; its id and conversation fields are
     * set in this class.
     */
    private UserFirebase toUser;

    private RecyclerView mRecycler;
    private List<MessageFirebase> mMessages;

    /**
     * Raw id from the intent, used as the path key when loading toUser.
     */
    private String toUserId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Keeps the soft keyboard closed when the screen opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        super.onCreate(savedInstanceState);
        // The Firebase client needs the Android context set before any Firebase reference, such as
        // the one built below, is created.
        Firebase.setAndroidContext(this);

        //DEFINI O ID DO USUÁRIO OU FINALIZO A ACTIVITY
        toUserId = getIntent().getStringExtra("UsuarioId");

        //CARREGO USUÁRIO AUTENTICADO
        mUsuarioAutenticado = Authentication.getAuthenticated(this);

        //FIREBASE
        mFirebase = new Firebase("https://chat-app.example/");

        // A missing or empty extra ends the screen with a message, and no Firebase read is made.
        if(toUserId != null && !toUserId.isEmpty()){
            getUsuario();
        }
        else{
            Toast.makeText(getApplicationContext(),
                    "Usuário não encontrado.",Toast.LENGTH_LONG).show();
            finish();
        }
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_chat;
    }

    private void getUsuario(){
        // Reads users/<toUserId>/credentials under the "1" root once;
        // CompletarPerfilActivity.SalvarUserFirebase writes this same node.
        mFirebase.child(String.valueOf(1)).child("users")
                .child(toUserId)
                .child("credentials")
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot snapshot) {
                       if(snapshot.getValue() != null){
                           toUser = snapshot.getValue(UserFirebase.class);
                           // The id is taken from the lookup path, and later paths and outgoing
                           // messages use it.
                           toUser.id = toUserId;
                           makeChat();
                       }
                       else{
                           // No stored credentials for that id closes the chat without building
                           // it.
                           finish();
                       }
                    }

                    @Override
                    public void onCancelled(FirebaseError firebaseError) {

                    }
                });
    }

    private void makeChat(){
        setTitle(toUser.username);

        //CONFIGURAÇÃO DO LINEARLAYOUT
        mMessages = new ArrayList<>();
        mAdapter = new ChatAdapter(getBaseContext(), mMessages, toUser.photo);
        LinearLayoutManager llm = new LinearLayoutManager(this,LinearLayoutManager.VERTICAL,false);

        //CONFIGURAÇÃO DO RECYCLERVIEW
        mRecycler = findViewById(R.id.rv_mensagens);
        mRecycler.setLayoutManager(llm);
        mRecycler.setHasFixedSize(true);
        mRecycler.setAdapter(mAdapter);

        IniciaMonitoramento();
    }

    private void IniciaMonitoramento(){
        // Looks up the conversation key stored under the authenticated user's conversations entry
        // for toUser.
        mFirebase.child(String.valueOf(1)).child("users")
                .child(String.valueOf(mUsuarioAutenticado.Id))
                .child("conversations")
                .child(String.valueOf(toUser.id))
                .addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {

                if(snapshot.exists()){
                    // The stored value is a map whose "location" entry holds the conversation key.
                    HashMap map = snapshot.getValue(HashMap.class);
                    toUser.conversation = (String)map.get("location");
                }
                else{
                    Map<String, Object> map = new HashMap<>();
                    // push().getKey() only generates a new unique child key; nothing is written at
                    // that point.
                    map.put("location", mFirebase.push().getKey());

                    // The same map is written under both users, each keyed by the other's id, so
                    // either side opening the chat later finds this key.
                    mFirebase.child(String.valueOf(1))
                            .child("users")
                            .child(String.valueOf(mUsuarioAutenticado.Id))
                            .child("conversations")
                            .child(String.valueOf(toUser.id))
                            .setValue(map);

                    mFirebase.child(String.valueOf(1))
                            .child("users")
                            .child(toUser.id)
                            .child("conversations")
                            .child(String.valueOf(mUsuarioAutenticado.Id))
                            .setValue(map);
                    toUser.conversation = (String)map.get("location");
                }

                // Attached only once the key is known; from then on onChildAdded runs for each
                // message already stored and for each new one.
                mFirebase.child(String.valueOf(1))
                        .child("conversations")
                        .child(toUser.conversation)
                        .addChildEventListener(ChatActivity.this);

                //DEFINI O FONTE DE DADOS A MONITORAR AS MENSAGENS E DEFINI O BOTÃO DE ACÃO
                findViewById(R.id.bt_enviar).setOnClickListener(ChatActivity.this);
            }

            @Override
            public void onCancelled(FirebaseError firebaseError) {

            }
        });
    }


    /**
     * Stops listening to the conversation, so a closed chat gets no more messages.
     */
    @Override
    protected void onDestroy() {
        // The lookups may not have finished, or the screen may have closed inside onCreate, so
        // toUser or its conversation can still be null; in that case no listener was attached.
        if (toUser != null && toUser.conversation != null) {
            mFirebase.child(String.valueOf(1))
                    .child("conversations")
                    .child(toUser.conversation)
                    .removeEventListener(this);
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if(id == android.R.id.home){
            this.finish();
        }
        return super.onOptionsItemSelected(item);
    }


    //EVENTO DE CLIQUE
    @Override
    public void onClick(View v) {
        EditText tbMessage = findViewById(R.id.tb_mensagem);
        // Text made only of spaces counts as empty, so nothing is sent.
        if(isEmpty(tbMessage))
            return;

        String text = tbMessage.getText().toString();

        MessageFirebase message = new MessageFirebase();
        message.fromId = String.valueOf(mUsuarioAutenticado.Id);
        message.fromName = mUsuarioAutenticado.Nome;
        message.fromToken = FirebaseInstanceId.getInstance().getToken();

        message.toId = toUser.id;
        message.toToken = toUser.token;

        message.read = false;
        // Milliseconds divided by 1000 give whole seconds; 12,345,678 ms becomes 12,345.
        message.date = Calendar.getInstance().getTime().getTime() / 1000;

        message.type ="text";
        message.text = text;

        // push() gives each message its own new key under the conversation, so messages never
        // overwrite one another.
        mFirebase.child(String.valueOf(1))
                .child("conversations")
                .child(toUser.conversation)
                .push()
                .setValue(message);

        // Clearing the box does not add the message to the list; it appears when Firebase reports
        // it through onChildAdded.
        tbMessage.setText("");
    }



    /**
     * Trims before measuring, so "  " gives length 0 and counts as empty.
     */
    private boolean isEmpty(EditText editText) {
        String text = editText.getText().toString();
        return text.trim().length() == 0;
    }

    @Override
    public void onChildAdded(DataSnapshot dataSnapshot, String s) {
        //VALIDAR CASO DELETE
        if (!dataSnapshot.exists())
            return;

        MessageFirebase message = dataSnapshot.getValue(MessageFirebase.class);

        mAdapter.addMensagem(message);
        // mMessages is the list handed to the adapter, so its size minus one is the index of the
        // newest row.
        mRecycler.scrollToPosition(mMessages.size() -1);
    }
    /**
     * Only additions update the list; edits, removals and moves of messages are ignored.
     */
    @Override public void onChildChanged(DataSnapshot dataSnapshot, String s) { }
    @Override public void onChildRemoved(DataSnapshot dataSnapshot) { }
    @Override public void onChildMoved(DataSnapshot dataSnapshot, String s) { }
    @Override public void onCancelled(FirebaseError firebaseError) { }

}
