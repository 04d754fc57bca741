/*
 * Carries a public list of searchList entries, each holding an int id and a String name, alongside
 * BaseBean.
 */
package com.dortatec.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 搜索关键字
 *
 */
public class SearchKeywordBean extends BaseBean implements Serializable{

	private static final long serialVersionUID = -239891193910469767L;

	public List<searchList> data;
	
	public class searchList{
		public int id;
		public String name;
	}
}
