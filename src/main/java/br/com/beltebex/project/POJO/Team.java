package br.com.beltebex.project.POJO;

import com.google.gson.annotations.SerializedName;

/**
 * An id and a name: a state, a city or a classification.
 */
public class Team {
    @SerializedName(value = "id")
    public int id;

    @SerializedName(value = "name")
    public String name;
}
