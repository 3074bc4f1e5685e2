/*
 * Holds one side-menu group: its label, its icon resource, the screen and url it names, and its
 * child rows, which SideMenuAdapter renders.
 */
package com.veltanor.koa.s2019;

import java.util.ArrayList;

public class SideMenuClass {
    String info; //메뉴명
    Class activity; //클릭시 이동하고자 하는 액티비티
    String url; //클릭시 이동하고자 하는 url
    int icon;
    ArrayList<SubSideMenuClass> SubSideMenuList = new ArrayList<SubSideMenuClass>();


    public SideMenuClass(String info, int icon, Class activity, String url, ArrayList<SubSideMenuClass> SubSideMenuList) {
        this.info = info;
        this.activity = activity;
        this.url = url;
        this.icon=icon;
        // A null argument replaces the empty default list; the adapter then treats the group as
        // having no children.
        this.SubSideMenuList = SubSideMenuList;
    }
}
