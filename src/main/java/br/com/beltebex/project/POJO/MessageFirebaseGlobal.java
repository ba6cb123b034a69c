package br.com.beltebex.project.POJO;

/**
 * A message of a group chat in the chat database.
 */
public class MessageFirebaseGlobal {
    public String userId;
    public String userName;
    public String userToken;
    public String userImage;
    public String chatKey;
    public long date;
    public String text;
}
