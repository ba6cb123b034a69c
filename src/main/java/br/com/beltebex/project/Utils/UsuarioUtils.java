package br.com.beltebex.project.Utils;

import android.content.Context;
import android.content.SharedPreferences;

import br.com.beltebex.project.POJO.Authentication;

import com.google.gson.Gson;

/**
 * Keeps the signed-in session in the app's preferences.
 */
public class UsuarioUtils {
    private static final String SESSION = "session";

    public static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences("br.com.beltebex.project.session", Context.MODE_PRIVATE);
    }

    public static void setUsuarioAutenticado(Context context, Authentication authentication) {
        getPreferences(context).edit().putString(SESSION, new Gson().toJson(authentication)).apply();
    }

    public static Authentication getUsuarioAutenticado(Context context) {
        return new Gson().fromJson(getPreferences(context).getString(SESSION, null), Authentication.class);
    }

    /**
     * Drops the whole session: the token, the kept user and the one in use.
     */
    public static void Logout(Context context) {
        getPreferences(context).edit().clear().apply();
        Authentication.TokenAuthenticated = null;
    }
}
