/*
 * An activity whose id is read straight from the inherited uuid field, with no field of its own.
 */
package com.brametia.euatleta.model;

/**
 * An activity of the user. Its server id is the inherited uuid.
 */
public class Atividade extends AtividadeBase {

	public String getId() {
		return uuid;
	}
}
