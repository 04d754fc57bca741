/*
 * Holds one page of the game list: Data carries the paging state and the games, each with its
 * display, package and download fields.
 */
package com.dortatec.bean;

import java.io.Serializable;
import java.util.List;

/**
 * Paged game list (clients).
 */
public class ClientsBean extends BaseBean implements Serializable {
	private static final long serialVersionUID = -7792310286187435027L;

	public Data data;

	/**
	 * Data is a non-static inner class, so every Data instance is tied to a ClientsBean instance.
	 */
	public class Data {
		public Pagination pagination;
		public List<ClientsList> data;

		public class ClientsList {
			public int id;
			public String title;
			public String titlepic;
			public String intrpic;
			public String intrname;
			public String onetext;
			public String gamepic;
			public String packagename;
			public int versioncode;
			public String size;
			public String genre;
			public int downtotal;
			public String downlink;
			public String content;
			/** 1 when the game has gift codes. */
			public int card;

			/**
			 * Returns the numeric id as text, for example 42 becomes "42", matching the String ids
			 * that other beans such as CollectGameBean give.
			 */
			public String getId() {
				return String.valueOf(id);
			}

			public String getTitle() {
				return title;
			}

			public String getTitlepic() {
				return titlepic;
			}

			public String getIntrpic() {
				return intrpic;
			}

			public String getIntrname() {
				return intrname;
			}

			public String getOnetext() {
				return onetext;
			}

			public String getGamepic() {
				return gamepic;
			}
		}
	}

}
