/*
 * Gson target for one user's line of a ranking list. It maps the API's snake-case keys, such as
 * user_id and avatar_thumb, onto fields; the place and points are taken from the server as given.
 */
package br.com.beltebex.project.POJO;

import com.google.gson.annotations.SerializedName;

/**
 * One user's line in a ranking.
 */
public class RankInTeam {
    @SerializedName(value = "user_id")
    public int UserId;

    @SerializedName(value = "name")
    public String Nome;

    @SerializedName(value = "points")
    public int Pontos;

    @SerializedName(value = "place")
    public int Colocacao;

    @SerializedName(value = "avatar")
    public String Avatar;

    @SerializedName(value = "avatar_thumb")
    public String AvatarThumb;

    @SerializedName(value = "current_user")
    public boolean CurrentUser;
}
