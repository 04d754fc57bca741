/*
 * Holds a public Data object that pairs a Pagination block with a list of SpecialsList entries,
 * whose fields, id and client_id included, are all Strings.
 */
package com.dortatec.bean;

import java.io.Serializable;
import java.util.List;

public class SpecialsBean extends BaseBean implements Serializable {

	private static final long serialVersionUID = 9117041088412440394L;
	public Data data;
	
	public class Data{
		public Pagination pagination;
		public List<SpecialsList> data;
		public class SpecialsList{
			public String client_id;
			public String id;
			public String intrimg;
			public String intrname;
			public String intro;
			public String title;
			public String titlepic;
		}
	}
}
