package br.com.beltebex.project.POJO;

/**
 * A message of a one-to-one conversation in the chat database.
 */
public class MessageFirebase {
    public String fromId;
    public String fromName;
    public String fromToken;
    public String toId;
    public String toToken;
    public boolean read;
    public long date;
    public String type;
    public String text;
}
