/*
 * Holds the list of specials. Each entry has an id, a name and an image under zt keys, plus an
 * intr image and name.
 */
package com.dortatec.bean;

import java.io.Serializable;
import java.util.List;

/**
 * The specials (specials) as the zt* keys give them.
 */
public class SpecialsMoreBean extends BaseBean implements Serializable {
	private static final long serialVersionUID = 8839135003658217064L;

	private Data data;

	public Data getData() {
		return data;
	}

	public class Data {
		private List<ZTList> data;

		public List<ZTList> getData() {
			return data;
		}

		/**
		 * A non-static inner class, so each entry is tied to a Data and, through it, to a
		 * SpecialsMoreBean.
		 */
		public class ZTList {
			private String ztid;
			private String ztname;
			private String ztimg;
			private String intrimg;
			private String intrname;

			public String getZtid() {
				return ztid;
			}

			public String getZtname() {
				return ztname;
			}

			public String getZtimg() {
				return ztimg;
			}

			public String getIntrimg() {
				return intrimg;
			}

			public String getIntrname() {
				return intrname;
			}
		}
	}
}
