/*
 * Banner response model holding a list of banner entries, each with image, type, payload, client
 * id and webview value.
 */
package com.dortatec.bean;

import java.io.Serializable;
import java.util.List;

public class BannerBean extends BaseBean implements Serializable {
	private static final long serialVersionUID = 1952817827784582088L;

	public Data data;

	public class Data {

		public List<BannerList> banner;

		public class BannerList {

			public int client_id;
			public String data;
			public String titlepic;
			public String type;
			public String webview;
		}

	}

}
