/*
 * Carries no fields or behavior; only a no-argument constructor exists.
 */
package com.brametia.euatleta.model;

public class ChildItem  {
	
	public ChildItem() {
	}
}
