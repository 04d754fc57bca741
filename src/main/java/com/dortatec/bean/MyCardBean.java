/*
 * Model for a page of the user's cards, each with id, code, validity times, title and image, all
 * as strings.
 */
package com.dortatec.bean;

import java.io.Serializable;
import java.util.List;

public class MyCardBean extends BaseBean implements Serializable {
	private static final long serialVersionUID = 9053817449608666268L;

	public Data data;

	public class Data {
		public Pagination pagination;
		public List<MyCardList> data;

		public class MyCardList {

			public String card_id;
			public String code;
			public String endtime;
			public String starttime;
			public String title;
			public String titlepic;

		}
	}

}
