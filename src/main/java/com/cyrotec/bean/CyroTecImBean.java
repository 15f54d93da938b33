/*
 * Holds a single User in the field from, null until set.
 */
package com.cyrotec.bean;

public class CyroTecImBean {
	  private User from;

	public User getFrom() {
		return from;
	}

	public void setFrom(User from) {
		this.from = from;
	}
}
