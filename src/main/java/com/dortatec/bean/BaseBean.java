/*
 * Common status code and info message inherited by the response models.
 */
package com.dortatec.bean;

public class BaseBean {
	public int status;
	public String info;

}
