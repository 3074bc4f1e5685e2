/*
 * Supplies the rows of an animated expandable side menu. Each group is a SideMenuClass held in
 * SideMenuList in the order add is called, and its children come from that entry's own
 * SubSideMenuList. Callers fill the list with add or empty it with reset, and the list view then
 * asks for counts and rows. Group rows change colors and arrow image with their expanded state,
 * and child rows show a bottom margin when flagged.
 */
package com.veltanor.koa.s2021;

import android.content.Context;
import android.graphics.Color;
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

    private LayoutInflater inflater = null;
    private ViewHolder viewHolder = null;


    /**
     * Keeps the context and builds the inflater that every group and child row is inflated from.
     */
    public SideMenuAdapter(Context c, int resId) {
        this.context = c;
        this.inflater = LayoutInflater.from(c);

    }

    Context context;


    /**
     * Backs every group lookup: group position n in the list view is index n here, and the list is
     * public, so callers may also change it directly.
     */
    public ArrayList<SideMenuClass> SideMenuList = new ArrayList<SideMenuClass>();
    public void add(SideMenuClass smc){
        SideMenuList.add(smc);
    }
    public SideMenuClass getGroup(int groupPosition) {
        return SideMenuList.get(groupPosition);
    }
    public int getGroupCount() {
        return SideMenuList.size();
    }
    /**
     * The id is just the position, so an id follows whatever entry currently sits at that index.
     */
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }
    public void reset(){
        SideMenuList.clear();
    }





    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        SideMenuClass smc = SideMenuList.get(groupPosition);

        View view = inflater.inflate(R.layout.s2021_side_menu_item, parent, false);

        TextView name = (TextView) view.findViewById(R.id.name);
        name.setText(smc.info);
        ImageView img = (ImageView) view.findViewById(R.id.img);

        ImageView icon = (ImageView) view.findViewById(R.id.icon);
        icon.setImageResource(smc.icon);


        LinearLayout bg = (LinearLayout)view.findViewById(R.id.bg);

        if(smc.SubSideMenuList != null){

            if(smc.SubSideMenuList.size()>0){
                if(isExpanded){
                    view.setBackgroundColor(Color.parseColor("#e7ebef"));
                    img.setImageResource(R.drawable.btn_d_unfold1);
                    name.setTextColor(Color.parseColor("#2a51c4"));
                    img.setColorFilter(Color.parseColor("#000000"));

                }else{
                    view.setBackgroundColor(Color.parseColor("#ffffff"));
                    img.setImageResource(R.drawable.btn_d_fold1);
                    name.setTextColor(Color.parseColor("#000000"));
                    img.setColorFilter(Color.parseColor("#000000"));
                }

            }

        }




        return view;
    }

    /**
     * Indexes the group's child list directly, so positions must lie within the count from
     * getRealChildrenCount.
     */
    public SubSideMenuClass getChild(int groupPosition, int childPosition) {
        return SideMenuList.get(groupPosition).SubSideMenuList.get(childPosition);
    }

    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    /**
     * Builds a fresh child row each time with the child's text. The margin view is visible only
     * when b, logged as isLastChild, is true; otherwise it is GONE and takes no space.
     */
    @Override
    public View getRealChildView(int groupPosition, int childPosition, boolean b, View view, ViewGroup viewGroup) {

        viewHolder = new ViewHolder();
        view = inflater.inflate(R.layout.f2019_sub_sidemenu_item, null);

        viewHolder.info = (TextView)view.findViewById(R.id.info);
        Log.d("menuChild1", SideMenuList.get(groupPosition).SubSideMenuList.get(childPosition).info);
        viewHolder.info.setText(SideMenuList.get(groupPosition).SubSideMenuList.get(childPosition).info);
        Log.d("devtag", "isLastChild : " + childPosition + " : " + b);
        viewHolder.margin = (LinearLayout) view.findViewById(R.id.margin);


        if(b){
            viewHolder.margin.setVisibility(View.VISIBLE);
        }else{
            viewHolder.margin.setVisibility(View.GONE);
        }


        return view;
    }

    /**
     * A null child list counts as zero children, the same as an empty one.
     */
    @Override
    public int getRealChildrenCount(int i) {

        if(SideMenuList.get(i).SubSideMenuList == null){
            return 0;
        }else{
            return SideMenuList.get(i).SubSideMenuList.size();
        }

    }


    /**
     * Holds the views of the child row just built; getRealChildView replaces the instance on every
     * call.
     */
    class ViewHolder{
        public TextView info;
        public LinearLayout margin;
    }



    @Override
    public boolean isChildSelectable(int i, int i1) {
        return true;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

}
