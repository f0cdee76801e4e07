/*
 * Stand-in for the framework's Beans: a page of loaded beans.
 */
package org.jalrezo.core.bean;

import java.util.ArrayList;
import java.util.List;

public class Beans<T> {

	List<T> list = new ArrayList<T>();

	public List<T> getList() {
		return list;
	}
}
