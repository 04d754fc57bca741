/*
 * Model for a suggested-games list, where each entry carries a card count, client id, title and
 * image.
 */
package com.dortatec.bean;

import java.io.Serializable;
import java.util.List;

public class Card_YouLikeBean extends BaseBean implements Serializable {
	private static final long serialVersionUID = -7637914017087488046L;

	public Data data;

	public class Data {
		public List<Card_YouLikeList> data;

		public class Card_YouLikeList {

			public int card_count;
			public int client_id;
			public String title;
			public String titlepic;
		}
	}

}
