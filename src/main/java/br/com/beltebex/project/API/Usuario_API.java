/*
 * Retrofit declarations of the user calls. Login posts the Usuario and answers the session
 * (Authentication), and is the only call without headers; every other call takes the caller's
 * headers. GetUsers pages and filters the user list by name, and the "me" pair reads and completes
 * the signed-in profile. States and cities both come back as Team id/name pairs, with cities found
 * by their state's id.
 */
package br.com.beltebex.project.API;

import br.com.beltebex.project.Classes.Usuario;
import br.com.beltebex.project.POJO.Authentication;
import br.com.beltebex.project.POJO.Team;

import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface Usuario_API {
    @POST("sessions")
    Call<Authentication> Login(@Body Usuario usuario);

    @GET("users")
    Call<List<Usuario>> GetUsers(@HeaderMap Map<String, String> headers, @Query("page") int page, @Query("name") String name);

    @GET("users/me")
    Call<Usuario> GetUserAuthenticated(@HeaderMap Map<String, String> headers);

    @PUT("users/me")
    Call<Usuario> RegisterComplete(@HeaderMap Map<String, String> headers, @Body Usuario usuario);

    @GET("users/{id}")
    Call<Usuario> GetUser(@HeaderMap Map<String, String> headers, @Path("id") int id);

    @GET("states")
    Call<List<Team>> GetStates(@HeaderMap Map<String, String> headers);

    @GET("states/{id}/cities")
    Call<List<Team>> GetCities(@HeaderMap Map<String, String> headers, @Path("id") String id);
}
