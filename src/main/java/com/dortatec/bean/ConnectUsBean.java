/*
 * Contact details reply: website, QQ, QQ groups, WeChat and phone, all as plain strings.
 */
package com.dortatec.bean;

public class ConnectUsBean extends BaseBean {
	public ConnectData data;

	public class ConnectData {
		public String website;
		public String qq;
		public String qqgroup;
		public String qqgroupandroid;
		public String weixin;
		public String phone;
	}
}
