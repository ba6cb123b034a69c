package br.com.beltebex.project.POJO;

import android.app.Activity;
import android.content.Context;

import br.com.beltebex.project.Classes.Usuario;
import br.com.beltebex.project.Utils.UsuarioUtils;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

/**
 * The sign-in answer. TokenAuthenticated is the session in use; the signed-in Usuario is kept
 * beside it.
 */
public class Authentication {
    private static final String USUARIO = "usuario";

    public static Authentication TokenAuthenticated;

    @SerializedName(value = "token")
    public String token;

    @SerializedName(value = "name")
    public String Nome;

    @SerializedName(value = "photo")
    public String Photo;

    @SerializedName(value = "complete_registration")
    public boolean CadastroCompleto;

    public static void setAuthenticated(Activity activity, Usuario usuario) {
        UsuarioUtils.getPreferences(activity).edit().putString(USUARIO, new Gson().toJson(usuario)).apply();
    }

    /**
     * The kept Usuario, or null when nobody is signed in.
     */
    public static Usuario getAuthenticated(Context context) {
        return new Gson().fromJson(UsuarioUtils.getPreferences(context).getString(USUARIO, null), Usuario.class);
    }
}
