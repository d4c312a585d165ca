/*
 * Serializable holder pairing a position and total with a title and an enabled flag; the
 * constructor leaves selected false.
 */
package com.iflytek.uvoice.user;

import java.io.Serializable;

public class FilterParams implements Serializable {
	public int position; 
	public int total;
	public String title;
	public boolean enabled;
	public boolean selected;

	public FilterParams(int position, int total, String title, boolean enabled) {
		this.position = position;
		this.total = total;
		this.title = title;
		this.enabled = enabled;
	}
}
