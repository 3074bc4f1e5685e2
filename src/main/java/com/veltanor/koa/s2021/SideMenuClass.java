/*
 * Holds one side menu entry: label, icon resource, activity class, URL and sub-entries, all set by
 * the constructor.
 */
package com.veltanor.koa.s2021;

import java.util.ArrayList;

public class SideMenuClass {
    String info;
    String url;
    int icon;
    ArrayList<SubSideMenuClass> SubSideMenuList = new ArrayList<SubSideMenuClass>();
    Class activity;

    public SideMenuClass(String _info, int _icon, Class _activity, String _url, ArrayList<SubSideMenuClass> arr){
        this.info = _info;
        this.activity = _activity;
        this.url = _url;
        this.icon = _icon;
        // Replaces the default empty list, so a null argument leaves no children.
        this.SubSideMenuList = arr;
    }

}
