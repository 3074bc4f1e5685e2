/*
 * Supplies the rows for a two-level animated expandable side menu. Each SideMenuClass in
 * SideMenuList is a group row showing a name and an icon, and the entries in its SubSideMenuList
 * are its child rows. Callers fill the list with add() or empty it with reset(). Every count and
 * view method reads that list on each call. Group rows that have children show a fold or unfold
 * arrow, with text colour set by expansion state. Child rows get a tinted background and
 * superscript ordinals in groups 2 and 3.
 */
package com.veltanor.koa.f2020;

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
	private LayoutInflater inflater = null;
	private ViewHolder viewHolder = null;
	/**
	 * Group positions index straight into this list, so insertion order is display order.
	 */
	public ArrayList<SideMenuClass> SideMenuList = new ArrayList<SideMenuClass>();

	Context context;
	
	public SideMenuAdapter(Context c, int resId) {
		this.context = c;
		inflater = LayoutInflater.from(c);
	}

	public void add(SideMenuClass sideMenu) {
		SideMenuList.add(sideMenu);
	}

	@Override
	public SideMenuClass getGroup(int groupPosition) {
		return SideMenuList.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return SideMenuList.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		// The id is simply the position.
		return groupPosition;
	}

	public void reset() {
		SideMenuList.clear();
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		SideMenuClass sideMenu = SideMenuList.get(groupPosition);

		// A new row is inflated on every call and the passed convertView is not reused, so no
		// styling carries over from another group.
		convertView = inflater.inflate(R.layout.s2020_side_menu_item, parent, false);
		TextView name = (TextView) convertView.findViewById(R.id.name);
		name.setText(sideMenu.info);

		ImageView img = (ImageView) convertView.findViewById(R.id.img);

		ImageView icon = (ImageView) convertView.findViewById(R.id.icon);
		icon.setImageResource(sideMenu.icon);
		LinearLayout bg = (LinearLayout) convertView.findViewById(R.id.bg);

		// Only groups with at least one child get the arrow and colour changes. Groups with a null
		// or empty sublist keep the layout's default look.
		if (sideMenu.SubSideMenuList != null && sideMenu.SubSideMenuList.size() > 0) {

			if (isExpanded) {
				//열린 상태
				convertView.setBackgroundColor(Color.parseColor("#ffffff"));
				img.setImageResource(R.drawable.btn_d_unfold1);
				name.setTextColor(Color.parseColor("#310061"));
				img.setColorFilter(Color.parseColor("#310061"));
			} else {
				//닫힌 상태
				convertView.setBackgroundColor(Color.parseColor("#ffffff"));
				img.setImageResource(R.drawable.btn_d_fold1);
				name.setTextColor(Color.parseColor("#000000"));
				img.setColorFilter(Color.parseColor("#000000"));
			}
		}
		return convertView;
	}

	@Override
	public SubSideMenuClass getChild(int groupPosition, int childPosition) {
		// A child is found by going through its group's sublist, so childPosition is relative to
		// that group.
		return SideMenuList.get(groupPosition).SubSideMenuList.get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public int getRealChildrenCount(int groupPosition) {
		// A null sublist counts as zero children, so a leaf group expands to nothing.
		if (SideMenuList.get(groupPosition).SubSideMenuList == null) {
			return 0;
		} else {
			return SideMenuList.get(groupPosition).SubSideMenuList.size();
		}
	}

	@Override
	public View getRealChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		
		viewHolder = new ViewHolder();
		convertView = inflater.inflate(R.layout.f2019_sub_sidemenu_item, null);
		viewHolder.info = (TextView) convertView.findViewById(R.id.info);

		convertView.setBackgroundColor(Color.parseColor("#f2eff6"));

		Log.d("menuChild1", SideMenuList.get(groupPosition).SubSideMenuList.get(childPosition).info);

		// groups 2 and 3 show ordinals, so "th" is rendered as superscript
		if (groupPosition == 2) {
			// replace swaps every "th", so "12th" becomes "12<sup>th</sup>", which Html.fromHtml
			// renders raised.
			String concat = SideMenuList.get(groupPosition).SubSideMenuList.get(childPosition).info.replace("th", "<sup>th</sup>");
			viewHolder.info.setText(Html.fromHtml(concat));
		} else if (groupPosition == 3) {
			String concat = SideMenuList.get(groupPosition).SubSideMenuList.get(childPosition).info.replace("th", "<sup>th</sup>");
			viewHolder.info.setText(Html.fromHtml(concat));
		} else {
			viewHolder.info.setText(SideMenuList.get(groupPosition).SubSideMenuList.get(childPosition).info);
		}
		Log.d("hgkim", "isLastChild : " + childPosition + " : " + isLastChild);
		viewHolder.margin = (LinearLayout) convertView.findViewById(R.id.margin);

		// The margin view works as a spacer that is shown only below a group's final child. It is
		// hidden on every other child row.
		if(isLastChild) {
			viewHolder.margin.setVisibility(View.VISIBLE);
		} else {
			viewHolder.margin.setVisibility(View.GONE);
		}

		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	class ViewHolder {
		public TextView info;
		public LinearLayout margin;
	}
}
