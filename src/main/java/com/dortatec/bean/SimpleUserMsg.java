/*
 * Serializable holder pairing a public int id with a public usermsg String.
 */
package com.dortatec.bean;

import java.io.Serializable;

//简单用户信息
public class SimpleUserMsg implements Serializable{
	
	private static final long serialVersionUID = 4651773269756836737L;
	
	public int id;
	public String usermsg;
}
