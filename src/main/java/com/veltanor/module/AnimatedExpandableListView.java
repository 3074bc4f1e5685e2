package com.veltanor.module;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

/**
 * An ExpandableListView whose groups open and close child by child. A group being closed stays
 * expanded until its last child has gone, so isGroupExpanded answers true until then. Before the
 * list is laid out, a group simply opens.
 */
public class AnimatedExpandableListView extends ExpandableListView {

    private static final int STEP_MS = 30;

    private AnimatedExpandableListAdapter adapter;

    public AnimatedExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setAdapter(ExpandableListAdapter adapter) {
        super.setAdapter(adapter);
        this.adapter = adapter instanceof AnimatedExpandableListAdapter ? (AnimatedExpandableListAdapter) adapter : null;
    }

    public boolean expandGroupWithAnimation(int groupPos) {
        if (adapter == null || getWidth() == 0) {
            return expandGroup(groupPos);
        }
        int shown = isGroupExpanded(groupPos) ? adapter.getChildrenCount(groupPos) : 0;
        boolean expanded = expandGroup(groupPos);
        animate(groupPos, shown, 1);
        return expanded;
    }

    public boolean collapseGroupWithAnimation(int groupPos) {
        if (!isGroupExpanded(groupPos)) {
            return false;
        }
        if (adapter == null || getWidth() == 0) {
            return collapseGroup(groupPos);
        }
        animate(groupPos, adapter.getChildrenCount(groupPos), -1);
        return true;
    }

    /** Shows one child more (step 1) or less (step -1) every STEP_MS, until the group is whole or closed. */
    private void animate(final int groupPos, int shown, final int step) {
        adapter.shown.put(groupPos, shown);
        adapter.step.put(groupPos, step);
        adapter.notifyDataSetChanged();
        postDelayed(new Runnable() {
            @Override
            public void run() {
                if (adapter == null || adapter.step.get(groupPos) != step) {
                    return; // another animation of this group took over
                }
                int next = adapter.shown.get(groupPos) + step;
                if (next >= 0 && next <= adapter.getRealChildrenCount(groupPos)) {
                    adapter.shown.put(groupPos, next);
                    adapter.notifyDataSetChanged();
                    postDelayed(this, STEP_MS);
                    return;
                }
                adapter.shown.delete(groupPos);
                adapter.step.delete(groupPos);
                if (step < 0) {
                    collapseGroup(groupPos);
                }
                adapter.notifyDataSetChanged();
            }
        }, STEP_MS);
    }

    public static abstract class AnimatedExpandableListAdapter extends BaseExpandableListAdapter {

        /** Groups in animation: how many children are shown now, and the direction. */
        private final SparseIntArray shown = new SparseIntArray();
        private final SparseIntArray step = new SparseIntArray();

        public abstract View getRealChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent);

        public abstract int getRealChildrenCount(int groupPosition);

        @Override
        public final int getChildrenCount(int groupPosition) {
            return shown.get(groupPosition, getRealChildrenCount(groupPosition));
        }

        @Override
        public final View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            return getRealChildView(groupPosition, childPosition, isLastChild, convertView, parent);
        }
    }
}
