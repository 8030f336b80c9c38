/*
 * Adapts a list of PeopleInfo to list rows showing an avatar, a current live thumbnail, a nickname
 * and a live badge, with a letter header on the first row of each sort-letter group.
 * SectionIndexer is implemented by treating a section as the character code of a sort letter.
 * getView calls getSectionForPosition and then getPositionForSection to decide whether a row
 * starts its group. The list is held by reference, and setItems replaces it and refreshes the
 * view.
 */
package com.calvevo.etcast.contacts_sort;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.calvevo.etcast.EtcastApplication;
import com.calvevo.etcast.R;
import com.calvevo.etcast.model.PeopleInfo;

import java.util.List;

/**
 * 用户列表listview适配器
 */
public final class ContactListAdapter extends BaseAdapter implements SectionIndexer {

    /**
     * A null list here makes getCount throw, so a list must be supplied before the adapter is
     * attached.
     */
    private List<PeopleInfo> items = null;
    private Context context;

    public ContactListAdapter(Context context, List<PeopleInfo> items) {
        this.context = context;
        this.items = items;
    }

    public final void setItems(List<PeopleInfo> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public final int getCount() {
        return this.items.size();
    }

    @Override
    public final Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public final long getItemId(int position) {
        return position;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        // View lookups are cached in a ViewHolder tag only for newly inflated rows. Recycled rows
        // reuse that holder, so every view state set below must be reset on each call, as the
        // visibility branches do.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.activity_group_member_item, null);
            viewHolder.nameView = (TextView) convertView.findViewById(R.id.FriendName);
            viewHolder.catalogView = (TextView) convertView.findViewById(R.id.catalog);
            viewHolder.headImageView = (ImageView) convertView.findViewById(R.id.FriendHeadImg);
            viewHolder.currentLiveImageView = (ImageView) convertView.findViewById(R.id.CurrentLiveImg);
            viewHolder.liveingImageView = (ImageView) convertView.findViewById(R.id.IsLiveingImg);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        PeopleInfo friend = items.get(position);
        // A section is the first character code of the sort letter, e.g. "A..." gives 65; the header
        // is shown only on the first row of that section.
        int section = getSectionForPosition(position);
        if (position == getPositionForSection(section)) {
            viewHolder.catalogView.setVisibility(View.VISIBLE);
            viewHolder.catalogView.setText(friend.getSortLetter());
        } else {
            viewHolder.catalogView.setVisibility(View.GONE);
        }
        // The URLs are trimmed before loading, so a null head image or live image URL throws here.
        EtcastApplication.imageLoader.displayImage(items.get(position).getHeadImgUrl().trim(), viewHolder.headImageView, EtcastApplication.avatarOptions, EtcastApplication.fadeInListener);
        EtcastApplication.imageLoader.displayImage(items.get(position).getLiveImgUrl().trim(), viewHolder.currentLiveImageView, EtcastApplication.thumbnailOptions, EtcastApplication.fadeInListener);
        viewHolder.nameView.setText(items.get(position).getNickName());
        // The live badge shows only when getIsLive is exactly "1". Any other value hides it, which
        // also clears a badge left on a recycled row.
        if (items.get(position).getIsLive().equals("1")) {
            viewHolder.liveingImageView.setVisibility(View.VISIBLE);
        } else {
            viewHolder.liveingImageView.setVisibility(View.GONE);
        }
        return convertView;
    }

    @Override
    public final Object[] getSections() {
        // Returns null, so no section objects are supplied; only the position and section lookups
        // give results.
        return null;
    }

    @Override
    public final int getPositionForSection(int sectionIndex) {
        for (int i = 0; i < getCount(); i++) {
            // Linear scan that returns the first row whose uppercased first sort letter character
            // equals sectionIndex, or -1 if none does; an empty sort letter throws here.
            int firstChar = items.get(i).getSortLetter().toUpperCase().charAt(0);
            if (firstChar == sectionIndex) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public final int getSectionForPosition(int position) {
        // Returns the raw first character, while getPositionForSection uppercases before
        // comparing. The header logic in getView therefore expects sort letters already in upper
        // case, for example "A" giving 65 on both sides.
        return items.get(position).getSortLetter().charAt(0);
    }

    static final class ViewHolder {
        TextView catalogView;
        TextView nameView;
        ImageView headImageView;
        ImageView liveingImageView;
        ImageView currentLiveImageView;
    }
}
