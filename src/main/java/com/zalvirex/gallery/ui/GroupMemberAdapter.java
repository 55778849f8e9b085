/*
 * Adapter listing the members of an Eva, founder included, with one GroupMemberAdapterView per
 * row. The row count comes from eva.getMemberCount(), while the rows read a member list that the
 * first getItem loads and the adapter keeps. If loading fails, the stack trace is printed,
 * KinAlbumListActivity.instance.networkOops() is called, and rows get a null member until a later
 * call loads the list.
 */
package com.zalvirex.gallery.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.zalvirex.gallery.activity.KinAlbumListActivity;
import com.zalvirex.gallery.domain.Eva;
import com.zalvirex.gallery.domain.GroupMember;

import java.util.List;

public class GroupMemberAdapter extends BaseAdapter {

    private final Context context;
    private final Eva eva;
    private List<GroupMember> members;

    public GroupMemberAdapter(Context context, Eva eva) {
        this.context = context;
        this.eva = eva;
    }

    @Override
    public int getCount() {
        return eva.getMemberCount();
    }

    @Override
    public Object getItem(int i) {
        List<GroupMember> loadedMembers = getMembers();
        return loadedMembers != null ? loadedMembers.get(i) : null;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        GroupMember member = (GroupMember) getItem(i);
        // A new row view is created on every call; the recycled view is not reused.
        return new GroupMemberAdapterView(context, member);
    }

    private List<GroupMember> getMembers() {
        if (members == null) {
            try {
                members = eva.getMembersIncFounder();
            } catch (Exception e) {
                e.printStackTrace();
                KinAlbumListActivity.instance.networkOops();
            }
        }
        return members;
    }
}
