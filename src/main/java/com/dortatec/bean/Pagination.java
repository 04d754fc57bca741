/*
 * Holds a list reply's page position; the fields are public and also have getters.
 */
package com.dortatec.bean;

import java.io.Serializable;

/**
 * Paging of a list reply: current is the 1-based page, total the number of pages (0 when the list
 * is empty).
 */
public class Pagination implements Serializable {
	private static final long serialVersionUID = 2871150394410235619L;

	/**
	 * More pages remain while current < total; for example, current 3 with total 3 is the last
	 * page.
	 */
	public int current;
	public int total;

	public int getCurrent() {
		return current;
	}

	public int getTotal() {
		return total;
	}
}
