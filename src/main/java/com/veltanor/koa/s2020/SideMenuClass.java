/*
 * One side menu entry: label, icon resource, activity class, URL and sub entries; a null list
 * passed in replaces the empty default.
 */
package com.veltanor.koa.s2020;

import java.util.ArrayList;

public class SideMenuClass {
	String info = null;
    Class activity;
	String url;
	int icon;
	ArrayList<SubSideMenuClass> SubSideMenuList = new ArrayList<SubSideMenuClass>();
	
	public SideMenuClass(String _info,int _icon, Class _activity, String _url,ArrayList<SubSideMenuClass> _SubSideMenuList){
		info = _info;
		activity = _activity;
		url = _url;
		icon = _icon;
		SubSideMenuList	 = _SubSideMenuList;
	}
}
