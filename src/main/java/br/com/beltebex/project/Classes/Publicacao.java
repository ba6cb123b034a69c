package br.com.beltebex.project.Classes;

import java.io.Serializable;

/**
 * A post of a user. Usuario lists them; no member is read yet.
 */
public class Publicacao implements Serializable {
}
