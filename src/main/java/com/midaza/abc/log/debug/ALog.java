/*
 * Holds a level, a tag and a message fixed at construction, with getters only; the time is
 * System.currentTimeMillis() read in the constructor.
 */
package com.midaza.abc.log.debug;

/**
 * One log entry, stamped with the time it was created.
 */
public class ALog {
	private int level;
	private long time;
	private String tag;
	private String msg;

	public ALog(int level, String tag, String msg) {
		this.level = level;
		this.time = System.currentTimeMillis();
		this.tag = tag;
		this.msg = msg;
	}

	public int getLevel() {
		return level;
	}

	public long getTime() {
		return time;
	}

	public String getTag() {
		return tag;
	}

	public String getMsg() {
		return msg;
	}
}
