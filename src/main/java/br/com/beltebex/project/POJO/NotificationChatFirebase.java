/*
 * A chat push's payload as plain fields: the sender's id, name, token and photo, and the message.
 */
package br.com.beltebex.project.POJO;

/**
 * A chat push.
 */
public class NotificationChatFirebase {
    public String type;
    public String id;
    public String name;
    public String token;
    public String photo;
    public String message;
}
