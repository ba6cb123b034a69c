/*
 * The credentials record written to the chat database; Create builds one from a Usuario.
 */
package br.com.beltebex.project.POJO;

import br.com.beltebex.project.Classes.Usuario;

/**
 * A user's credentials in the chat database (users/<Id>/credentials).
 */
public class UserFirebase {
    public String id;
    public String username;
    public String photo;
    public String token;
    public String conversation;

    /**
     * Copies the Id as text, the name and the thumbnail avatar, and adds the given token;
     * conversation stays null.
     */
    public static UserFirebase Create(Usuario usuario, String token) {
        UserFirebase user = new UserFirebase();
        user.id = String.valueOf(usuario.Id);
        user.username = usuario.Nome;
        user.photo = usuario.AvatarThumb;
        user.token = token;
        return user;
    }
}
