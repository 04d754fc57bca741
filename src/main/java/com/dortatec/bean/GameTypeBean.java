/*
 * Holds the list of genres, and each entry carries only its name.
 */
package com.dortatec.bean;

import java.io.Serializable;
import java.util.List;

/**
 * The game genres (category/genres).
 */
public class GameTypeBean extends BaseBean implements Serializable {
	private static final long serialVersionUID = -5318006935016794271L;

	private List<GemaTypeList> data;

	public List<GemaTypeList> getData() {
		return data;
	}

	/**
	 * A non-static inner class, so each entry is bound to its GameTypeBean.
	 */
	public class GemaTypeList {
		private String name;

		public String getName() {
			return name;
		}
	}
}
