/*
 * Holds a public Data object pairing a Pagination block with StrategyList entries; unlike
 * SpecialsBean, client_id and count here are ints while the rest are Strings.
 */
package com.dortatec.bean;

import java.io.Serializable;
import java.util.List;

public class StrategyBean extends BaseBean implements Serializable {

	private static final long serialVersionUID = 6871867466798479706L;

	public Data data;
	public class Data{
		public Pagination pagination;
		public List<StrategyList> data;
		
		public class StrategyList{
			public int client_id;
			public String content;
			public int count;
			public String title;
			public String titlepic;
		}
	}
}
