/*
 * Holds the collected games as a flat list with the fields a list row needs, and has getters only.
 */
package com.dortatec.bean;

import java.io.Serializable;
import java.util.List;

/**
 * The games the user has collected (collectiongame).
 */
public class CollectGameBean extends BaseBean implements Serializable {
	private static final long serialVersionUID = -1350984567920158412L;

	/**
	 * Unlike the paged beans, the list sits directly under data, with no pagination.
	 */
	private List<Data> data;

	public List<Data> getData() {
		return data;
	}

	public class Data {
		private String id;
		private String title;
		private String titlepic;
		private String size;
		private String genre;

		public String getId() {
			return id;
		}

		public String getTitle() {
			return title;
		}

		public String getTitlepic() {
			return titlepic;
		}

		public String getSize() {
			return size;
		}

		public String getGenre() {
			return genre;
		}
	}
}
