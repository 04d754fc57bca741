/*
 * Binds a two-level list. Groups come from one list of maps, and each group's children come from
 * the list at the same index in the child data. Group and child rows are inflated from their own
 * layouts, reused when offered, and filled by pairing from keys with to ids by index. Each value
 * goes first to the matching binder and then to ViewHelper, here always without a corner radius.
 */
package com.dortatec.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;

import com.dortatec.utils.ViewHelper;

import java.util.List;
import java.util.Map;

/**
 * Two-level counterpart of {@link QuickAdapter}: group rows and child rows are each bound from
 * maps by from keys and to ids, through their own binder first and {@link ViewHelper} otherwise.
 */
public class QuickExpandableListAdapter extends BaseExpandableListAdapter {

    /**
     * Returns true when it has bound the view itself; false falls back to ViewHelper.
     */
    public interface GroupViewBinder {
        boolean setViewValue(View view, Object data, int position);
    }

    /**
     * Same contract as the group binder, but it takes both positions so that a child can be told
     * apart across groups.
     */
    public interface ChildViewBinder {
        boolean setViewValue(View view, Object data, int parentPosition, int childPosition);
    }

    private final Context mContext;
    private final List<? extends Map<String, ?>> mGroupData;
    private final int mGroupLayout;
    private final String[] mGroupFrom;
    private final int[] mGroupTo;
    /**
     * Holds one list per group, at the same index as mGroupData; a missing entry makes
     * getChildrenCount and getChildView throw.
     */
    private final List<? extends List<? extends Map<String, ?>>> mChildData;
    private final int mChildLayout;
    private final String[] mChildFrom;
    private final int[] mChildTo;
    /**
     * Both binders are optional and set after construction; while one is null, every value of that
     * level goes to ViewHelper.
     */
    private GroupViewBinder mGroupViewBinder;
    private ChildViewBinder mChildViewBinder;

    public QuickExpandableListAdapter(Context context, List<? extends Map<String, ?>> groupData,
            int groupLayout, String[] groupFrom, int[] groupTo,
            List<? extends List<? extends Map<String, ?>>> childData, int childLayout,
            String[] childFrom, int[] childTo) {
        mContext = context;
        mGroupData = groupData;
        mGroupLayout = groupLayout;
        mGroupFrom = groupFrom;
        mGroupTo = groupTo;
        mChildData = childData;
        mChildLayout = childLayout;
        mChildFrom = childFrom;
        mChildTo = childTo;
    }

    public void setGroupViewBinder(GroupViewBinder groupViewBinder) {
        mGroupViewBinder = groupViewBinder;
    }

    public void setChildViewBinder(ChildViewBinder childViewBinder) {
        mChildViewBinder = childViewBinder;
    }

    @Override
    public int getGroupCount() {
        return mGroupData.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A group with no children needs an empty list here, not a missing entry.
        return mChildData.get(groupPosition).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return mGroupData.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return mChildData.get(groupPosition).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are plain positions, so they shift when the data moves, and hasStableIds reports
        // exactly that.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Child ids repeat across groups; for example, the first child of every group has id 0.
        // They are unique only within one group.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Every child reports as selectable, so child click listeners receive all children.
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
            ViewGroup parent) {
        View row = convertView != null ? convertView
                : LayoutInflater.from(mContext).inflate(mGroupLayout, parent, false);
        Map<String, ?> item = mGroupData.get(groupPosition);
        for (int i = 0; i < mGroupTo.length; i++) {
            View v = row.findViewById(mGroupTo[i]);
            // Ids missing from the group layout are skipped.
            if (v == null) {
                continue;
            }
            Object value = item.get(mGroupFrom[i]);
            if (mGroupViewBinder == null
                    || !mGroupViewBinder.setViewValue(v, value, groupPosition)) {
                // No radius is passed here, unlike QuickAdapter's rounded option.
                ViewHelper.setViewValue(mContext, v, value);
            }
        }
        return row;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
            View convertView, ViewGroup parent) {
        View row = convertView != null ? convertView
                : LayoutInflater.from(mContext).inflate(mChildLayout, parent, false);
        // Indexes both levels; a child position beyond the group's list throws from the inner get.
        Map<String, ?> item = mChildData.get(groupPosition).get(childPosition);
        for (int i = 0; i < mChildTo.length; i++) {
            View v = row.findViewById(mChildTo[i]);
            if (v == null) {
                continue;
            }
            Object value = item.get(mChildFrom[i]);
            if (mChildViewBinder == null
                    || !mChildViewBinder.setViewValue(v, value, groupPosition, childPosition)) {
                ViewHelper.setViewValue(mContext, v, value);
            }
        }
        return row;
    }
}
