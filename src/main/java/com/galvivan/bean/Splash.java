/*
 * Holds one splash screen entry: an int id plus its type, picture and jump URL. The three are kept
 * as strings exactly as given, with no parsing or checks.
 */
package com.galvivan.bean;

public class Splash {

	private int id;
	private String splash_type;
	private String show_pic;
	private String jump_url;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getSplash_type() {
		return splash_type;
	}

	public void setSplash_type(String splash_type) {
		this.splash_type = splash_type;
	}

	public String getShow_pic() {
		return show_pic;
	}

	public void setShow_pic(String show_pic) {
		this.show_pic = show_pic;
	}

	public String getJump_url() {
		return jump_url;
	}

	public void setJump_url(String jump_url) {
		this.jump_url = jump_url;
	}
}
