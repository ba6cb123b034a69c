/*
 * Retrofit declarations of the three ranking reads, each a GET that sends the caller's headers.
 * The general and own-team rankings answer user lines (RankInTeam); the teams' ranking answers
 * team lines (RankTeam).
 */
package br.com.beltebex.project.API;

import br.com.beltebex.project.POJO.RankInTeam;
import br.com.beltebex.project.POJO.RankTeam;

import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.HeaderMap;

public interface Ranking_API {
    @GET("rankings/general")
    Call<List<RankInTeam>> GetGeneralRanking(@HeaderMap Map<String, String> headers);

    @GET("rankings/my-team")
    Call<List<RankInTeam>> GetRankingInTeam(@HeaderMap Map<String, String> headers);

    @GET("rankings/teams")
    Call<List<RankTeam>> GetRankingTeam(@HeaderMap Map<String, String> headers);
}
