/*
 * Detail model for a single card, with its code, validity times, usage text, share URL and nested
 * game client.
 */
package com.dortatec.bean;

import java.io.Serializable;

public class CardInfoBean extends BaseBean implements Serializable {
	private static final long serialVersionUID = 5606464262853373586L;

	public Data data;

	public class Data {
		public int card_id;
		public String cardtext;
		public int client_id;
		public Client client;
		public String code;
		public String endtime;
		public String howuse;
		public int remain;
		public String share_url;
		public String starttime;
		public String title;
		public String titlepic;
		public int total;
		/**
		 * Integer status of the card for this user, stored as sent.
		 */
		public int get_status;

		/**
		 * Game linked to the card: download link, counts, genre, name, version code and package
		 * name.
		 */
		public class Client {

			public String downlink;
			public int downtotal;
			public String genre;
			public String name;
			public int onclick;
			public String title;
			public int versioncode;
			public int client_id;
			public String packagename;
		}
	}

}
