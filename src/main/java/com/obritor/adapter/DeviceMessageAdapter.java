/*
 * Backs an expandable list of DeviceMessage. Each list entry is a group, and its status list
 * supplies the children. Group and child views reuse convertView and share fill for title, time,
 * text and unread dot. A group view also shows an expand arrow, but only for combined notices.
 * With single set, groups get no arrow and no children.
 */
package com.obritor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.obritor.bean.DeviceMessage;
import com.obritor.shengminghuan.R;

import java.util.List;

/**
 * Device notices for the message lists. A group is one notice, or the head of a conversation
 * (combine other than "0") whose rows, once loaded into its status field, are the children. A
 * dot marks the unread ones (read_status "1"). With single set (the other-notice list) every
 * notice stands alone.
 */
public class DeviceMessageAdapter extends BaseExpandableListAdapter {
    Context mContext;
    List<DeviceMessage> mData;
    boolean single;

    public DeviceMessageAdapter(Context mContext, List<DeviceMessage> mData) {
        this(mContext, mData, false);
    }

    public DeviceMessageAdapter(Context mContext, List<DeviceMessage> mData, boolean single) {
        this.mContext = mContext;
        this.mData = mData;
        this.single = single;
    }

    /**
     * A null combine is not equal to "0", so it counts as combined unless single is set.
     */
    boolean isCombine(DeviceMessage mess) {
        return !single && !"0".equals(mess.combine);
    }

    @Override
    public int getGroupCount() {
        return mData == null ? 0 : mData.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        List<DeviceMessage> children = mData.get(groupPosition).status;
        // The count comes from status alone, without checking combine. A group whose status is
        // still null shows no children until it is loaded.
        return single || children == null ? 0 : children.size();
    }

    @Override
    public DeviceMessage getGroup(int groupPosition) {
        return mData.get(groupPosition);
    }

    @Override
    public DeviceMessage getChild(int groupPosition, int childPosition) {
        // Assumes status is non-null, which holds because the list only asks for children when
        // getChildrenCount is above zero.
        return mData.get(groupPosition).status.get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Positions are used as ids and hasStableIds is false, so ids shift whenever mData
        // changes.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null)
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_device_message, parent, false);
        DeviceMessage mess = getGroup(groupPosition);
        fill(convertView, mess);
        TextView arrow = (TextView) convertView.findViewById(R.id.arrow);
        arrow.setVisibility(isCombine(mess) ? View.VISIBLE : View.GONE);
        arrow.setText(isExpanded ? "收起" : "展开");
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null)
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_device_message_child, parent, false);
        fill(convertView, getChild(groupPosition, childPosition));
        return convertView;
    }

    void fill(View view, DeviceMessage mess) {
        ((TextView) view.findViewById(R.id.title)).setText(mess.title);
        ((TextView) view.findViewById(R.id.time)).setText(mess.add_time);
        ((TextView) view.findViewById(R.id.content)).setText(mess.content == null ? mess.description : mess.content);
        // INVISIBLE rather than GONE keeps the dot's space, so read and unread rows line up.
        view.findViewById(R.id.dot).setVisibility("1".equals(mess.read_status) ? View.VISIBLE : View.INVISIBLE);
    }
}
