/*
 * Binds a list of ChannelCategory items to rows inflated from simple_channel_list_item, and keeps
 * a ChannelViewHolder in each row's tag so the child views are found only once. Each bind sets the
 * name, loads an icon from the item's describe string or from a bundled default, and loads one of
 * two label drawables depending on whether the category has sub-channels. All images go through
 * the shared EtcastApplication.imageLoader with the avatar options and the fade-in listener.
 */
package com.calvevo.etcast.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvevo.etcast.EtcastApplication;
import com.calvevo.etcast.R;
import com.calvevo.etcast.model.ChannelCategory;

import java.util.ArrayList;

/**
 * 频道列表adapter
 */
public final class ChannelListAdapter extends BaseAdapter {

    /**
     * Held by reference, not copied. getCount treats null as empty, but getItem and getView index
     * it directly.
     */
    private ArrayList<ChannelCategory>   items;            // 频道列表项
    private Context              context;
    private LayoutInflater       inflater          = null;
    /**
     * Overwritten on every getView call, so it only refers to the item of the row bound last.
     */
    private ChannelCategory             currentItem;        // 当前项

    public ChannelListAdapter(Context context, ArrayList<ChannelCategory> items) {
        this.context = context;
        this.items = items;
        this.inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every position reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ChannelViewHolder viewHolder;
        // A recycled row whose tag holds a holder skips inflation and view lookup. Otherwise a
        // fresh row is inflated and its holder is stored in the tag for later reuse.
        if(convertView != null && convertView.getTag() != null) {
            viewHolder = (ChannelViewHolder)convertView.getTag();
        } else {
            convertView = inflater.inflate(R.layout.simple_channel_list_item, null);
            viewHolder = new ChannelViewHolder(convertView);
            convertView.setTag(viewHolder);
        }

        currentItem = items.get(position);
        viewHolder.nameView.setText(currentItem.getName());
        if(currentItem.getDescribe().length() <= 0) {
            EtcastApplication.imageLoader.displayImage("drawable://" + R.drawable.default_channel_icon,viewHolder.icon,
                    EtcastApplication.avatarOptions, EtcastApplication.fadeInListener);
        } else {
            EtcastApplication.imageLoader.displayImage(currentItem.getDescribe(),viewHolder.icon,
                    EtcastApplication.avatarOptions, EtcastApplication.fadeInListener);
        }

        // A null sub-channel list and an empty one both pick the no-subchannels label. Both
        // branches set an image, so a recycled row never keeps the previous row's label.
        if(currentItem.getSubChannels()!= null && currentItem.getSubChannels().size() > 0) {
            EtcastApplication.imageLoader.displayImage("drawable://" + R.drawable.label_has_subchannels,viewHolder.labelImage,
                    EtcastApplication.avatarOptions, EtcastApplication.fadeInListener);
        } else {
            EtcastApplication.imageLoader.displayImage("drawable://" + R.drawable.label_no_subchannels,viewHolder.labelImage,
                    EtcastApplication.avatarOptions, EtcastApplication.fadeInListener);
        }
        return convertView;
    }

    /**
     * Caches the three child views found once per inflated row.
     */
    public final class ChannelViewHolder {
        ImageView icon;
        TextView nameView;
        ImageView labelImage;

        public ChannelViewHolder(View convertView) {
            icon = (ImageView)convertView.findViewById(R.id.channel_icon);
            nameView = (TextView)convertView.findViewById(R.id.ChannelName);
            labelImage = (ImageView) convertView.findViewById(R.id.labImage);
        }
    }
}
