package com.veltanor.koa.f2020;

/**
 * One child row of a side-menu group: its label, the page it opens and the screen that shows it.
 */
public class SubSideMenuClass {
    String info; //메뉴명
    String url; //클릭시 이동하고자 하는 url
    Class activity; //클릭시 이동하고자 하는 액티비티

    public SubSideMenuClass(String info, String url, Class activity) {
        this.info = info;
        this.url = url;
        this.activity = activity;
    }
}
