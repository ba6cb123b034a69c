/*
 * Signs in through two chained REST calls. Entrar posts the e-mail and password; on success the
 * answer becomes the session in use (Authentication.TokenAuthenticated) and is kept in
 * preferences. CarregarUsuario then sends that token through ServiceGenerator.getHeaders to load
 * the signed-in Usuario, keeps it, picks the next screen from the session's CadastroCompleto and
 * finishes this one. Any failure on the way hides the progress bar and toasts a message.
 */
package br.com.beltebex.project.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import br.com.beltebex.project.API.Usuario_API;
import br.com.beltebex.project.Classes.Usuario;
import br.com.beltebex.project.POJO.Authentication;
import br.com.beltebex.project.R;
import br.com.beltebex.project.Utils.ErrorUtils;
import br.com.beltebex.project.Utils.ServiceGenerator;
import br.com.beltebex.project.Utils.UsuarioUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Sign-in by e-mail and password. Keeps the session, then opens CompletarPerfilActivity while the
 * profile is incomplete, else FeedActivity.
 */
public class LoginActivity extends AppCompatActivity {

    private EditText tb_email;
    private EditText tb_senha;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        tb_email = findViewById(R.id.et_email);
        tb_senha = findViewById(R.id.et_senha);
        findViewById(R.id.bt_entrar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Entrar();
            }
        });
    }

    private void Entrar() {
        // Shown here and hidden only by falha; on success the screen finishes instead of hiding
        // it.
        findViewById(R.id.progress_bar).setVisibility(View.VISIBLE);
        Usuario usuario = new Usuario(tb_email.getText().toString(), tb_senha.getText().toString());
        // Login uses retrofit() without a root class, so the Usuario holding the credentials is
        // written as a bare JSON object, not wrapped under its root name.
        ServiceGenerator.retrofit().create(Usuario_API.class).Login(usuario)
                .enqueue(new Callback<Authentication>() {
                    @Override
                    public void onResponse(Call<Authentication> call, Response<Authentication> response) {
                        if (response.isSuccessful()) {
                            Authentication.TokenAuthenticated = response.body();
                            // The session must be kept before CarregarUsuario runs: getHeaders
                            // reads the token from preferences, not from TokenAuthenticated, so
                            // without this step the profile call would go out with no
                            // Authorization header.
                            UsuarioUtils.setUsuarioAutenticado(getBaseContext(), response.body());
                            CarregarUsuario();
                        } else {
                            // A non-2xx answer shows the API's error lines, or the HTTP status
                            // when the body is not in the API's error shape.
                            falha(ErrorUtils.parseError(response).getError());
                        }
                    }

                    @Override
                    public void onFailure(Call<Authentication> call, Throwable t) {
                        // onFailure means no usable answer at all, such as a network failure, not
                        // an HTTP error status.
                        falha("Não foi possivel conectar-se ao servidor");
                    }
                });
    }

    /**
     * Keeps the signed-in Usuario, then opens the next screen.
     */
    private void CarregarUsuario() {
        // retrofit(Usuario.class) unwraps the answer from its root object before it becomes a
        // Usuario.
        ServiceGenerator.retrofit(Usuario.class).create(Usuario_API.class)
                .GetUserAuthenticated(ServiceGenerator.getHeaders(this))
                .enqueue(new Callback<Usuario>() {
                    @Override
                    public void onResponse(Call<Usuario> call, Response<Usuario> response) {
                        if (!response.isSuccessful()) {
                            falha(ErrorUtils.parseError(response).getError());
                            return;
                        }
                        Authentication.setAuthenticated(LoginActivity.this, response.body());
                        // The flag comes from the sign-in answer, not from the Usuario just
                        // loaded: true goes to the feed, false to profile completion.
                        Class<?> next = Authentication.TokenAuthenticated.CadastroCompleto
                                ? FeedActivity.class : CompletarPerfilActivity.class;
                        startActivity(new Intent(LoginActivity.this, next));
                        // Finishing takes the login screen off the back stack, so back does not
                        // return to it.
                        finish();
                    }

                    @Override
                    public void onFailure(Call<Usuario> call, Throwable t) {
                        falha("Não foi possivel conectar-se ao servidor");
                    }
                });
    }

    /**
     * Called after any failure, so the user can try again with the form still filled.
     */
    private void falha(String message) {
        findViewById(R.id.progress_bar).setVisibility(View.GONE);
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }
}
