package br.com.beltebex.project.API;

import br.com.beltebex.project.Classes.Solicitacao;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.DELETE;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;

/**
 * Contact requests: Send takes the other user's id, Accept and Reject the match_id of the
 * relation.
 */
public interface Solicitacao_API {
    @POST("users/{id}/requests")
    Call<Solicitacao> Send(@HeaderMap Map<String, String> headers, @Path("id") int id);

    @PUT("matches/{id}")
    Call<Solicitacao> Accept(@HeaderMap Map<String, String> headers, @Path("id") int user);

    @DELETE("matches/{id}")
    Call<Solicitacao> Reject(@HeaderMap Map<String, String> headers, @Path("id") int user);
}
