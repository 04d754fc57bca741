/*
 * Holds the games of one special as a plain list under Data, with the short fields a list row
 * uses. Unlike most beans here, the outer data field is public and has no getter.
 */
package com.dortatec.bean;

import java.io.Serializable;
import java.util.List;

/**
 * The games of one special (clients?special_id).
 */
public class SpecialGameBean extends BaseBean implements Serializable {
	private static final long serialVersionUID = 2154939287415009931L;

	public Data data;

	public class Data {
		/**
		 * There is no pagination field, so paging cannot be read from this reply.
		 */
		private List<SpecialGameInfo> data;

		public List<SpecialGameInfo> getData() {
			return data;
		}

		public class SpecialGameInfo {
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
}
