/*
 * Feeds a list of group invitation and join-request messages, one row per message: sender, a
 * status line chosen from the message's status, the group name and the reason. Each row's four
 * TextViews are looked up once when the row is first inflated. They are then kept in a ViewHolder
 * stored as the view's tag, so a recycled row skips findViewById.
 */
package com.galvotia.maternityonline_doctor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galvotia.maternityonline_doctor.R;
import com.galvotia.maternityonline_doctor.bean.InviteMessage;

import java.util.List;

/**
 * 申请与通知列表
 */
public class ApplyAdapter extends BaseAdapter {
    /**
     * Held by reference, so later changes to the caller's list show up on the next refresh. A null
     * list counts as empty in getCount.
     */
    private List<InviteMessage> list;
    private Context mContext;

    public ApplyAdapter(List<InviteMessage> list, Context context) {
        this.list = list;
        this.mContext = context;
    }

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_apply_list, null);
            holder.name = (TextView) convertView.findViewById(R.id.item_apply_list_name);
            holder.status = (TextView) convertView.findViewById(R.id.item_apply_list_status);
            holder.group = (TextView) convertView.findViewById(R.id.item_apply_list_group);
            holder.reason = (TextView) convertView.findViewById(R.id.item_apply_list_reason);
            // The tag links the inflated row to its holder; the else branch relies on every
            // recycled row having passed through here.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        InviteMessage msg = list.get(position);
        holder.name.setText(msg.getFrom());
        // Any status other than BEINVITEED, including BEAPPLYED and a null status, gets the
        // join-request text.
        if (msg.getStatus() == InviteMessage.InviteMesageStatus.BEINVITEED) {
            holder.status.setText("邀请你加入群聊");
        } else {
            holder.status.setText("申请加入群聊");
        }
        holder.group.setText(msg.getGroupName());
        // The reason is concatenated as is, so a null reason is shown as the text "null" after the
        // label.
        holder.reason.setText("原因：" + msg.getReason());
        return convertView;
    }

    private class ViewHolder {
        TextView name, status, group, reason;
    }
}
