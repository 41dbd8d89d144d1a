/*
 * Carries one traffic record: a direction (up or down), a name and a byte count, each set and read
 * through plain accessors.
 */
package com.zalrino.message.io.net;

/**
 * 网络流量
 * 
 */
public class Traffic {

	private Type type;
	private String name;
	private int bytes;

	public Type getType() {
		return type;
	}

	public void setType(Type type) {
		this.type = type;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getBytes() {
		return bytes;
	}

	public void setBytes(int bytes) {
		this.bytes = bytes;
	}

	/**
	 * 流量类型
	 */
	public enum Type {
		/**
		 * Direction of the traffic.
		 */
		UP, DOWN;
	};
}
