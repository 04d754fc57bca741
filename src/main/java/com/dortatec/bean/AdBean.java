/*
 * Ad response model: a status and info from BaseBean plus a list of ad entries.
 */
package com.dortatec.bean;

import java.io.Serializable;
import java.util.List;

public class AdBean extends BaseBean implements Serializable {
	private static final long serialVersionUID = -4163730650436728864L;

	public Data data;

	public class Data {

		public List<AdList> ad;

		/**
		 * One ad entry: image, type, payload string and client id.
		 */
		public class AdList {

			public int client_id;
			public String data;
			public String titlepic;
			public String type;

		}
	}

}
