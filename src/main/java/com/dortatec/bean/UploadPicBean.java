/*
 * Holds the upload reply's data part, which is just the url string of the stored picture.
 */
package com.dortatec.bean;

import java.io.Serializable;

/**
 * Reply of a picture upload: where the picture can now be found.
 */
public class UploadPicBean extends BaseBean implements Serializable {
	private static final long serialVersionUID = -6153790612298415823L;

	private Data data;

	public Data getData() {
		return data;
	}

	public class Data {
		private String url;

		public String getUrl() {
			return url;
		}
	}
}
