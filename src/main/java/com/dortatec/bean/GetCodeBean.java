/*
 * Reply to a code request: error description plus data.expires_in, kept as a string.
 */
package com.dortatec.bean;

import java.io.Serializable;

public class GetCodeBean extends BaseBean implements Serializable {
	private static final long serialVersionUID = 5231230049386445474L;

	public String error_description;
	public Data data;

	public class Data {
		public String expires_in;
	}

}
