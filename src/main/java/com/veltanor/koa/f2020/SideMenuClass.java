/*
 * Holds one side-menu entry: its label, icon resource, target class, URL and child entries. The
 * constructor overwrites the default child list with the one passed in.
 */
package com.veltanor.koa.f2020;

import java.util.ArrayList;

public class SideMenuClass {
	int icon;
	String info;
	Class activity;
	String url;
	ArrayList<SubSideMenuClass> SubSideMenuList = new ArrayList<SubSideMenuClass>();

	public SideMenuClass(String infomation, int icon, Class intent_class, String url, ArrayList<SubSideMenuClass> sublist) {
		this.info = infomation;
		this.activity = intent_class;
		this.url = url;
		this.icon = icon;
		this.SubSideMenuList = sublist;
	}
}
