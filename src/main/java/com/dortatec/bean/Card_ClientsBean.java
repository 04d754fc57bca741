/*
 * Model for a page of games with cards: each row has title, image, content, total and client id.
 */
package com.dortatec.bean;

import java.io.Serializable;
import java.util.List;

public class Card_ClientsBean extends BaseBean implements Serializable {
	private static final long serialVersionUID = 1262717478670079275L;

	public Data data;

	public class Data {
		public Pagination pagination;
		public List<Card_ClientsList> data;

		public class Card_ClientsList {

			public String content;
			public String title;
			public String titlepic;
			public int total;
			public int client_id;
		}
	}

}
