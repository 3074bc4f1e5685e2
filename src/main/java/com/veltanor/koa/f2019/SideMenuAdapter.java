/*
 * Feeds AnimatedExpandableListView a two-level side menu held in SideMenuList. Each SideMenuClass
 * is a group row, and the entries of its SubSideMenuList are that group's child rows. Callers fill
 * the list with add or empty it with reset, and the list then asks the adapter for counts and
 * views. getRealChildrenCount and getRealChildView are the hooks that the animated base adapter
 * calls, and its final getChildrenCount can report fewer children while a group opens or closes.
 * Every row view is inflated anew on each call, so no styling carries over from one row to
 * another.
 */
package com.veltanor.koa.f2019;

import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.veltanor.koa.R;
import com.veltanor.module.AnimatedExpandableListView;

import java.util.ArrayList;

public class SideMenuAdapter extends AnimatedExpandableListView.AnimatedExpandableListAdapter {
    Context context;
    private LayoutInflater inflater = null;
    private ViewHolder viewHolder = null;
    /**
     * Public and shared with callers. add and reset change it without notifying the list, so the
     * caller must call notifyDataSetChanged afterwards for the menu to show the change.
     */
    public ArrayList<SideMenuClass> SideMenuList = new ArrayList<SideMenuClass>();

    public SideMenuAdapter(Context c, int current) {
        context = c;
        inflater = LayoutInflater.from(context);
    }

    public void add(SideMenuClass s) {
        SideMenuList.add(s);
    }

    public SideMenuClass getGroup(int groupPosition) {
        return SideMenuList.get(groupPosition);
    }

    public int getGroupCount() {
        return SideMenuList.size();
    }

    public void reset() {
        SideMenuList.clear();
    }

    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        SideMenuClass groupItem = SideMenuList.get(groupPosition);
        // A fresh view on each call means a group without children keeps the layout's own colors
        // and arrow, and never those left over from an earlier row.
        View v = inflater.inflate(R.layout.f2019_side_menu_item, parent, false);

        TextView name = (TextView) v.findViewById(R.id.name);
        name.setText(groupItem.info);

        ImageView img = (ImageView) v.findViewById(R.id.img);
        ImageView icon = (ImageView) v.findViewById(R.id.icon);

        icon.setImageResource(groupItem.icon);

        LinearLayout layout = (LinearLayout) v.findViewById(R.id.bg);

        // Only groups that have children are styled. An expanded group shows the unfold arrow with
        // text and tint #0748bf; a collapsed group shows the fold arrow with text and tint
        // #000000.
        if (groupItem.SubSideMenuList != null && groupItem.SubSideMenuList.size() > 0) {
            if (isExpanded) {
                v.setBackgroundColor(Color.parseColor("#ffffff"));

                img.setImageResource(R.drawable.btn_d_unfold1);
                name.setTextColor(Color.parseColor("#0748bf"));
                img.setColorFilter(Color.parseColor("#0748bf"));
            } else {
                v.setBackgroundColor(Color.parseColor("#ffffff"));
                img.setImageResource(R.drawable.btn_d_fold1);
                name.setTextColor(Color.parseColor("#000000"));
                img.setColorFilter(Color.parseColor("#000000"));
            }
        }

        return v;
    }

    @Override
    public SubSideMenuClass getChild(int groupPosition, int childPosition) {
        return SideMenuList.get(groupPosition).SubSideMenuList.get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // A child's id is its index within its group; BaseExpandableListAdapter combines it with
        // the group id to form an id that is unique across the list.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getRealChildView(int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        viewHolder = new ViewHolder();
        convertView = inflater.inflate(R.layout.f2019_sub_sidemenu_item, null);

        viewHolder.info = (TextView) convertView.findViewById(R.id.info);
        convertView.setBackgroundColor(Color.parseColor("#f2eff6"));
        Log.d("menuChild1", SideMenuList.get(groupPosition).SubSideMenuList.get(childPosition).info);
        if(groupPosition==2){
            // ordinal suffixes in the third group are shown as superscript
            String html = SideMenuList.get(groupPosition).SubSideMenuList.get(childPosition).info.replace("th", "<sup>th</sup>");
            viewHolder.info.setText(Html.fromHtml(html));
        }else{
            viewHolder.info.setText(SideMenuList.get(groupPosition).SubSideMenuList.get(childPosition).info);
        }

        Log.d("hgkim", "isLastChild : "+childPosition + " : "+isLastChild);
        viewHolder.margin = (LinearLayout)convertView.findViewById(R.id.margin);
        // The list works out isLastChild from the number of children the adapter reports. While a
        // group opens or closes, the margin therefore sits under the last child shown so far.
        if(isLastChild) viewHolder.margin.setVisibility(View.VISIBLE);
        else viewHolder.margin.setVisibility(View.GONE);
        return convertView;
    }

    @Override
    public int getRealChildrenCount(int groupPosition) {
        // A null child list counts as zero children, so the list never asks getChild or
        // getRealChildView for any row of that group.
        if(SideMenuList.get(groupPosition).SubSideMenuList==null)
            return 0;
        else
            return SideMenuList.get(groupPosition).SubSideMenuList.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    class ViewHolder {
        public TextView info;
        public LinearLayout margin;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

}
