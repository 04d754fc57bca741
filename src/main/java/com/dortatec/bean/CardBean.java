/*
 * Card list response: pagination plus card rows carrying id, text, code, remaining count and
 * total.
 */
package com.dortatec.bean;

import java.io.Serializable;
import java.util.List;

public class CardBean extends BaseBean implements Serializable {
	private static final long serialVersionUID = 6848560133527255549L;

	public Data data;

	public class Data {
		public Pagination pagination;
		public List<CardList> data;

		public class CardList {

			public int card_id;
			public String cardtext;
			public int client_id;
			public String code;
			public int remain;
			public String title;
			public String titlepic;
			/**
			 * total and remain are counts; GiftListAdapter reads a total from its row maps as the
			 * progress bar maximum.
			 */
			public int total;
		}
	}

}
