/*
 * Supplies the side menu's entries to an animated expandable list. Each group is a SideMenuClass
 * added through add and dropped by reset, and its children come from that entry's SubSideMenuList.
 * Group views show the label and icon, plus a fold or unfold arrow and state colors when the entry
 * has children. Child views show the sub entry text, with ordinal suffixes superscripted in two
 * groups and a spacer under the last child.
 */
package com.veltanor.koa.s2020;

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

	/**
	 * One holder is shared and refilled on every child view build rather than tied to a view.
	 */
	private ViewHolder viewHolder = null;
	public ArrayList<SideMenuClass> SideMenuList = new ArrayList<SideMenuClass>();

	Context context;

	class ViewHolder {
		public TextView info;
		public LinearLayout margin;

	}

	public SideMenuAdapter(Context _context, int id) {
		context = _context;
		this.inflater = LayoutInflater.from(_context);

	}


	public void add(SideMenuClass _sideMenu) {
		SideMenuList.add(_sideMenu);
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
		return groupPosition;
	}

	/**
	 * Removes every group so the menu can be rebuilt with add.
	 */
	public void reset() {
		SideMenuList.clear();

	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
							 View convertView, ViewGroup parent) {
		SideMenuClass smc = SideMenuList.get(groupPosition);
		View itemView = inflater.inflate(R.layout.s2020_side_menu_item,
				parent, false);
		TextView nameview = (TextView) itemView.findViewById(R.id.name);
		nameview.setText(smc.info);

		ImageView imgview = (ImageView) itemView.findViewById(R.id.img);
		ImageView iconImg = (ImageView) itemView.findViewById(R.id.icon);
		iconImg.setImageResource(smc.icon);
		LinearLayout bg = (LinearLayout) itemView.findViewById(R.id.bg);
		// Only groups with at least one child get the arrow and state colors; a null or empty list
		// keeps the layout's defaults.
		if (smc.SubSideMenuList != null) {
			if (smc.SubSideMenuList.size() > 0) {
				// Expanded groups get a light grey background and a blue label; collapsed ones go
				// back to white and black.
				if (isExpanded) {
					itemView.setBackgroundColor(Color.parseColor("#e7ebef"));
					imgview.setImageResource(R.drawable.btn_d_unfold1);
					nameview.setTextColor(Color.parseColor("#2a51c4"));
					imgview.setColorFilter(Color.parseColor("#000000"));
				} else {
					itemView.setBackgroundColor(Color.parseColor("#ffffff"));
					imgview.setImageResource(R.drawable.btn_d_fold1);
					nameview.setTextColor(Color.parseColor("#000000"));
					imgview.setColorFilter(Color.parseColor("#000000"));
				}
			}
		}

		return itemView;

	}

	@Override
	public SubSideMenuClass getChild(int groupPosition, int childPosition) {
		return SideMenuList.get(groupPosition).SubSideMenuList
				.get(childPosition);
	}


	@Override
	public View getRealChildView(int groupPosition, int childPosition,
								 boolean isLastChild, View convertView, ViewGroup parent) {

		// A fresh child view is inflated on each call, so convertView is never reused.
		viewHolder = new ViewHolder();
		convertView = inflater.inflate(R.layout.f2019_sub_sidemenu_item, null);

		viewHolder.info = (TextView) convertView.findViewById(R.id.info);
		Log.d("menuChild1", SideMenuList.get(groupPosition).SubSideMenuList
				.get(childPosition).info);
		// these groups show the "th" ordinal suffix as superscript
		if (groupPosition == 2) {
			// Every "th" in the text is wrapped, so "5th" becomes "5<sup>th</sup>" and
			// Html.fromHtml renders the suffix raised.
			String convertTxt = SideMenuList.get(groupPosition).SubSideMenuList
					.get(childPosition).info.replace("th", "<sup>th</sup>");
			viewHolder.info.setText(Html.fromHtml(convertTxt));
		} else if (groupPosition == 13) {
			String convertTxt = SideMenuList.get(groupPosition).SubSideMenuList
					.get(childPosition).info;
			String convertChange = convertTxt.replace("th", "<sup>th</sup>");
			viewHolder.info.setText(Html.fromHtml(convertChange));
		} else {
			viewHolder.info.setText(SideMenuList.get(groupPosition).SubSideMenuList
					.get(childPosition).info);
		}
		Log.d("hgkim", "isLastChild : " + childPosition + " : " + isLastChild);
		viewHolder.margin = (LinearLayout) convertView.findViewById(R.id.margin);
		// The margin view shows only under a group's last child, so the extra space follows just
		// the final entry of each group.
		if (isLastChild) {
			viewHolder.margin.setVisibility(View.VISIBLE);
		} else {
			viewHolder.margin.setVisibility(View.GONE);
		}
		return convertView;
	}

	@Override
	public int getRealChildrenCount(int groupPosition) {
		// A group without a sub list reports zero children instead of failing on size.
		if (SideMenuList.get(groupPosition).SubSideMenuList == null) {
			return 0;
		} else {
			return SideMenuList.get(groupPosition).SubSideMenuList.size();
		}
	}

	/**
	 * Child ids are plain positions, so they are unique only within one group.
	 */
	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}


}
