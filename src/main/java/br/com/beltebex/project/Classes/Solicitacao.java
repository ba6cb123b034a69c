package br.com.beltebex.project.Classes;

/**
 * Answer to a contact request call. No member is read yet.
 */
public class Solicitacao {
}
