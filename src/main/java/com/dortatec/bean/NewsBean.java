/*
 * Model for a page of news items, each with id, click count, title, image and creation time.
 */
package com.dortatec.bean;

import java.io.Serializable;
import java.util.List;

public class NewsBean extends BaseBean implements Serializable {
	private static final long serialVersionUID = 6514835186921206020L;

	public Data data;

	public class Data {
		public Pagination pagination;
		public List<NewsList> data;

		public class NewsList {
			public String created_at;
			public int id;
			public int onclick;
			public String title;
			public String titlepic;
		}
	}

}
