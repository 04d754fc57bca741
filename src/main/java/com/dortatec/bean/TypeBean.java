/*
 * Carries a public list of TypeList entries; only id is an int, while total, youxi and the
 * created_at, updated_at and deleted_at values stay Strings.
 */
package com.dortatec.bean;

import java.io.Serializable;
import java.util.List;

public class TypeBean extends BaseBean implements Serializable {

	private static final long serialVersionUID = -600884600300260292L;
	public List<TypeList> data;
	
	public class TypeList{
		public String name;
		public String letter;
		public int id;
		public String titlepic;
		public String created_at;
		public String updated_at;
		public String deleted_at;
		public String total;
		public String youxi;
	}

}
