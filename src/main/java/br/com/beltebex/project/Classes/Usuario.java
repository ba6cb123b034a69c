/*
 * Holds one user record mapped from the server's JSON, tying each Java field to a JSON key through
 * Gson's SerializedName, and sends contact-request actions to the API. The convenience
 * constructors fill only some fields and leave the rest at Java defaults. Each of the three
 * request methods builds a Solicitacao_API from ServiceGenerator, attaches headers derived from
 * the activity, and enqueues the call. The callback then shows a toast on success or the parsed
 * error body otherwise. SolicitarAmizade acts on this user's Id, while the static accept and
 * reject methods take the other user's id.
 */
package br.com.beltebex.project.Classes;

import android.app.Activity;
import android.widget.Toast;

import br.com.beltebex.project.API.Solicitacao_API;
import br.com.beltebex.project.Utils.ErrorUtils;
import br.com.beltebex.project.Utils.ServiceGenerator;

import com.fasterxml.jackson.annotation.JsonRootName;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Jackson uses this root name only when root wrapping is enabled; the field keys below are Gson's.
 */
@JsonRootName(value = "user")
public class Usuario implements Serializable{
    @SerializedName(value = "id")
    public int Id;

    @SerializedName(value = "match_id")
    public int match_id;

    @SerializedName(value = "points")
    public int Pontos;

    @SerializedName(value = "rank")
    public int Ranking;

    @SerializedName(value = "posts")
    public List<Publicacao> Postagens;

    @SerializedName(value = "rank_classification")
    public int RankClassification;

    @SerializedName(value = "classification_points")
    public float ClassificationPoints;

    @SerializedName(value = "user_classification_id")
    public int user_classification_id;

    @SerializedName(value = "user_classification_name")
    public String user_classification_name;

    @SerializedName(value = "team_name")
    public String MeuTime;

    @SerializedName(value = "firebase_uid")
    public String FirebaseToken;

    /**
     * Amigos and Solicitado pick the action label in UsuarioAdapter, with Amigos checked first.
     */
    @SerializedName(value = "matched")
    public boolean Amigos;

    @SerializedName(value = "requested")
    public boolean Solicitado;

    /**
     * Objects made through the constructors below start with event id 1 unless it is changed
     * afterwards.
     */
    @SerializedName("event_id")
    public int EventoId = 1;

    @SerializedName(value = "name")
    public String Nome;

    @SerializedName(value = "cpf")
    public String Cpf;

    @SerializedName(value = "role")
    public String Cargo;

    @SerializedName(value = "company")
    public String Empresa;

    @SerializedName(value = "cellphone")
    public String Telefone;

    @SerializedName(value = "city")
    public String Cidade;
    @SerializedName(value = "state")
    public String UF;

    @SerializedName(value = "email")
    public String Email;

    @SerializedName(value = "password")
    public String Senha;

    /**
     * Gson reads either avatar_thumb or photo into this field and writes it back as avatar_thumb.
     */
    @SerializedName(alternate = {"photo"}, value = "avatar_thumb")
    public String AvatarThumb;

    @SerializedName(value = "avatar")
    public String Avatar;

    @SerializedName(value = "site")
    public String Site;

    @SerializedName(value = "my_description")
    public String Descricao;

    @SerializedName(value = "allow_feed")
    public boolean AllowFeed;

    /**
     * Sets only the email and password; UsuarioAdapter calls it with two empty strings to make its
     * footer placeholder.
     */
    public Usuario(String email, String senha) {
        this.Email = email;
        this.Senha = senha;
    }

    public Usuario(String email, String nome, String senha) {
        this.Nome = nome;
        this.Email = email;
        this.Senha = senha;
    }

    /**
     * Argument order differs from assignment order: descricao comes before photo, and photo is
     * stored in Avatar, not AvatarThumb.
     */
    public Usuario(String cpf, String nome, String empresa, String cargo, String telefone, String cidade, String estado, String site, String descricao, String photo) {
        this.Cpf = cpf;
        this.Nome = nome;
        this.Empresa = empresa;
        this.Cargo = cargo;
        this.Telefone = telefone;
        this.Cidade = cidade;
        this.UF = estado;
        this.Site = site;
        this.Avatar = photo;
        this.Descricao = descricao;
    }

    /**
     * Unlike the larger constructor, this leaves Cpf, Cargo, Site and Descricao null.
     */
    public Usuario(String nome, String telefone, String empresa, String cidade, String estado, String photo) {
        this.Nome = nome;
        this.Telefone = telefone;
        this.Empresa = empresa;
        this.Avatar = photo;
        this.Cidade = cidade;
        this.UF = estado;
    }

    public void SolicitarAmizade(final Activity activity){

        // A service proxy is created on each call from ServiceGenerator.retrofit().
        Solicitacao_API ser = ServiceGenerator.retrofit().create(Solicitacao_API.class);
        Call<Solicitacao> call = ser.Send(ServiceGenerator.getHeaders(activity), this.Id);
        // enqueue returns at once; on Android, Retrofit runs these callbacks on the main thread,
        // which is what allows them to show toasts on the activity.
        call.enqueue(new Callback<Solicitacao>() {
            @Override
            public void onResponse(Call<Solicitacao> call, Response<Solicitacao> response) {

                if (response.isSuccessful()){
                    Toast.makeText(activity, "Solicitação de contato enviada!", Toast.LENGTH_SHORT).show();
                }else {
                    // Any status outside 2xx is turned into an error object by ErrorUtils and
                    // shown on the activity.
                    ErrorUtils.parseError(response).ShowErrors(activity);
                }
            }

            @Override
            public void onFailure(Call<Solicitacao> call, Throwable t) {
            }
        });
    }

    /**
     * Static because it needs only the requester's id, not a Usuario instance.
     */
    public static void AceitarSolicitacao(final Activity activity, int user){

        Solicitacao_API ser = ServiceGenerator.retrofit().create(Solicitacao_API.class);
        Call<Solicitacao> call = ser.Accept(ServiceGenerator.getHeaders(activity), user);
        call.enqueue(new Callback<Solicitacao>() {
            @Override
            public void onResponse(Call<Solicitacao> call, Response<Solicitacao> response) {
                // As with sending, a success shows a toast and any other status its error body.
                if (response.isSuccessful()){
                    Toast.makeText(activity, "Solicitação de contato aceita!", Toast.LENGTH_SHORT).show();
                }else {
                    ErrorUtils.parseError(response).ShowErrors(activity);
                }
            }

            @Override
            public void onFailure(Call<Solicitacao> call, Throwable t) {
            }
        });
    }

    public static void RecusarSolicitacao(final Activity activity, int user){

        Solicitacao_API ser = ServiceGenerator.retrofit().create(Solicitacao_API.class);
        // Same flow as accepting; only the endpoint and the toast text differ.
        Call<Solicitacao> call = ser.Reject(ServiceGenerator.getHeaders(activity), user);
        call.enqueue(new Callback<Solicitacao>() {
            @Override
            public void onResponse(Call<Solicitacao> call, Response<Solicitacao> response) {
                if (response.isSuccessful()){
                    Toast.makeText(activity, "Solicitação de contato cancelada!", Toast.LENGTH_SHORT).show();
                }else {
                    ErrorUtils.parseError(response).ShowErrors(activity);
                }
            }

            @Override
            public void onFailure(Call<Solicitacao> call, Throwable t) {
            }
        });
    }
}
