/*
 * Reply model parsed by GiftListAdapter.json2Card; data.code is the shown and copied code and
 * data.content the text under it.
 */
package com.dortatec.bean;

import java.io.Serializable;

public class Card_GetBean extends BaseBean implements Serializable {
	private static final long serialVersionUID = 7137666508419924359L;

	public Data data;

	public class Data {
		public String code;
		public String content;

	}

}
