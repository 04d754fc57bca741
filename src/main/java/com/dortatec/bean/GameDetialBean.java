/*
 * Holds what one game's page shows: download facts, HTML content, the share link and screenshots.
 * Most fields are public, but the last three can only be read through their getters.
 */
package com.dortatec.bean;

import java.io.Serializable;
import java.util.List;

/**
 * One game (clients/info).
 */
public class GameDetialBean extends BaseBean implements Serializable {
	private static final long serialVersionUID = 4419508157720307723L;

	public Data data;

	public class Data {
		public int id;
		public String packagename;
		public String title;
		public String titlepic;
		public String size;
		/**
		 * The count is text here, while ClientsBean holds the download count as an int.
		 */
		public String downtotal;
		public String downlink;
		/** HTML. */
		public String content;
		public String versionname;
		public String platform;
		public String genre;
		public String date;
		/** "1" when the user has collected the game. */
		public String collection;
		public String share_url;
		public List<String> screenshot;
		private String versioncode;
		private String intrname;
		private String intrpic;

		public String getVersioncode() {
			return versioncode;
		}

		public String getIntrname() {
			return intrname;
		}

		public String getIntrpic() {
			return intrpic;
		}
	}

}
