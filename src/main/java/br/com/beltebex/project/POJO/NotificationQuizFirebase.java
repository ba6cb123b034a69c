package br.com.beltebex.project.POJO;

/**
 * A push that names a quiz or a product by its id.
 */
public class NotificationQuizFirebase {
    public String type;
    public String title;
    public String body;
    public String id;
}
