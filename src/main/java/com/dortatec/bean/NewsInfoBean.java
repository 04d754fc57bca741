/*
 * Detail model for a news item: the article, its linked game client and a list of related items.
 */
package com.dortatec.bean;

import java.io.Serializable;
import java.util.List;

public class NewsInfoBean extends BaseBean implements Serializable {
	private static final long serialVersionUID = -1615718033679979385L;

	public Data data;

	public class Data {
		public WebData data;
		public GameClient client;
		public List<Correlation> correlation;

		/**
		 * Article body: webView text, share URL and title, with the click count held as a string
		 * here.
		 */
		public class WebData {
			public String created_at;
			public String onclick;
			public String share_url;
			public String title;
			public String webView;
		}

		public class GameClient {

			public int client_id;
			public String downlink;
			public String genre;
			public String name;
			public int onclick;
			public String title;
		}

		/**
		 * Related item, with the same fields as a NewsBean entry but an integer click count.
		 */
		public class Correlation {
			public String created_at;
			public int id;
			public int onclick;
			public String title;
			public String titlepic;
		}
	}

}
