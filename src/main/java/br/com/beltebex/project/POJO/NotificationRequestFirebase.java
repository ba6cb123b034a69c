package br.com.beltebex.project.POJO;

/**
 * A contact request push.
 */
public class NotificationRequestFirebase {
    public String type;
    public String title;
    public String body;
}
