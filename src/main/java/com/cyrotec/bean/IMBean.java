/*
 * Wraps a list of IMList as items, returned without copying.
 */
package com.cyrotec.bean;

import java.util.List;

public class IMBean {
	 private List<IMList> items;

	public List<IMList> getItems() {
		return items;
	}

	public void setItems(List<IMList> items) {
		this.items = items;
	}
}
