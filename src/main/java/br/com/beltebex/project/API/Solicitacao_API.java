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
 * Contact requests with another user, by that user's id (match_id in a listed Usuario): Send asks,
 * Accept takes the request that user sent, Reject drops a request either way or the contact.
 */
public interface Solicitacao_API {
    @POST("users/{id}/requests")
    Call<Solicitacao> Send(@HeaderMap Map<String, String> headers, @Path("id") int id);

    @PUT("users/{id}/requests")
    Call<Solicitacao> Accept(@HeaderMap Map<String, String> headers, @Path("id") int user);

    @DELETE("users/{id}/requests")
    Call<Solicitacao> Reject(@HeaderMap Map<String, String> headers, @Path("id") int user);
}
