/*
 * Gson target for one team's line of the teams' ranking: title, points, photo, colour, states and
 * owner flag, each mapped from its lower-case API key.
 */
package br.com.beltebex.project.POJO;

import com.google.gson.annotations.SerializedName;

/**
 * One team's line in the teams' ranking.
 */
public class RankTeam {
    @SerializedName(value = "title")
    public String Titulo;

    @SerializedName(value = "points")
    public int Pontos;

    @SerializedName(value = "photo")
    public String Photo;

    @SerializedName(value = "color")
    public String Cor;

    @SerializedName(value = "states")
    public String States;

    @SerializedName(value = "owner")
    public boolean Dono;
}
