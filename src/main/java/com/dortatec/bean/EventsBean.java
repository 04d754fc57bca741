/*
 * Events list reply: pagination plus entries with times, rules, text, type, payload and weight.
 */
package com.dortatec.bean;

import java.io.Serializable;
import java.util.List;

public class EventsBean extends BaseBean implements Serializable {
	private static final long serialVersionUID = -3096876380679472763L;

	public Data data;

	public class Data {
		public List<EventsList> data;
		public Pagination pagination;

		public class EventsList {
			public int client_id;
			public String data;
			public String endtime;
			public int id;
			public String newstext;
			public String rules;
			public String starttime;
			public String title;
			public String titlepic;
			public String type;
			/**
			 * Integer weight of the event, stored as sent.
			 */
			public int weight;
		}
	}

}
