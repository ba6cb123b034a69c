/*
 * Profile screen built on BaseActivity's layout and up button. onCreate shows the Usuario passed
 * as a serializable extra right away; without one, it fetches the user by the integer extra
 * through the root-wrapped client. show then sets the bar's title, adds the profile fragment and
 * reveals the chat button, whose Intent carries the user's Id as text.
 */
package br.com.beltebex.project.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import br.com.beltebex.project.API.Usuario_API;
import br.com.beltebex.project.Classes.Usuario;
import br.com.beltebex.project.R;
import br.com.beltebex.project.TabFragment.Perfil_tab_informacoes;
import br.com.beltebex.project.Utils.ErrorUtils;
import br.com.beltebex.project.Utils.ServiceGenerator;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * A user's profile: the "usuario" extra, or the user loaded by the "usuarioId" extra. Its button
 * opens a chat with that user.
 */
public class UsuarioActivity extends BaseActivity {

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_usuario;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After a recreation nothing is fetched or added, so show never adds a second profile
        // fragment.
        if (savedInstanceState != null) return;
        Usuario usuario = (Usuario) getIntent().getSerializableExtra("usuario");
        if (usuario != null) {
            show(usuario);
            return;
        }
        // With no usuarioId extra, the id sent is 0.
        ServiceGenerator.retrofit(Usuario.class).create(Usuario_API.class)
                .GetUser(ServiceGenerator.getHeaders(this), getIntent().getIntExtra("usuarioId", 0))
                .enqueue(new Callback<Usuario>() {
                    @Override
                    public void onResponse(Call<Usuario> call, Response<Usuario> response) {
                        if (response.isSuccessful()) show(response.body());
                        else ErrorUtils.parseError(response).ShowErrors(UsuarioActivity.this);
                    }

                    // A connection failure is silent: show never runs, so there is no profile and
                    // no chat button listener.
                    @Override
                    public void onFailure(Call<Usuario> call, Throwable t) {
                    }
                });
    }

    private void show(final Usuario usuario) {
        setActionBarTitle(usuario.Nome);
        getSupportFragmentManager().beginTransaction()
                .add(R.id.container, Perfil_tab_informacoes.newInstance(usuario)).commit();
        View chat = findViewById(R.id.bt_chat);
        chat.setVisibility(View.VISIBLE);
        chat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The chat reads "UsuarioId" as a String, so the int Id is turned into text;
                // ChatTest expects "4" for user 4.
                startActivity(new Intent(UsuarioActivity.this, ChatActivity.class)
                        .putExtra("UsuarioId", String.valueOf(usuario.Id)));
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up button closes this screen; the superclass still gets the item afterwards.
        if (item.getItemId() == android.R.id.home) finish();
        return super.onOptionsItemSelected(item);
    }
}
