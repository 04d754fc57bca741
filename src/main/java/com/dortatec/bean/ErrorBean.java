/*
 * Error reply model: status, error key, description and an untyped data field.
 */
package com.dortatec.bean;

import java.io.Serializable;

public class ErrorBean implements Serializable {
	private static final long serialVersionUID = 8468217494015071646L;
	public int status;
	public String error;
	public String error_description;
	public Object data;

}
