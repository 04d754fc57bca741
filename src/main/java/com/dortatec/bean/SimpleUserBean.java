/*
 * Declares nothing beyond BaseBean apart from its serialVersionUID, so no data part of a reply can
 * be read from it.
 */
package com.dortatec.bean;

import java.io.Serializable;

/**
 * Reply that only carries status and info.
 */
public class SimpleUserBean extends BaseBean implements Serializable {
	private static final long serialVersionUID = -2417830929164733115L;

}
