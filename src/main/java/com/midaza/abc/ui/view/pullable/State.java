/*
 * Enum constants are single shared instances, so a tag added to one is seen by every holder of
 * that constant until fetchTag clears it.
 */
package com.midaza.abc.ui.view.pullable;

/**
 * States of a PullableListView. A tag may ride along with a state change.
 */
public enum State {
	RESET, PULL_TO_RUN, RELEASE_TO_RUN, RUNNING;

	private Object tag;

	public void addTag(Object tag) {
		this.tag = tag;
	}

	/**
	 * Returns the tag and clears it.
	 */
	public Object fetchTag() {
		Object t = tag;
		tag = null;
		return t;
	}
}
