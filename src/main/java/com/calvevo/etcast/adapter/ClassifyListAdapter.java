/*
 * Renders each SubChannelGroup as a video_classify_item row holding a group name and a container.
 * The container holds a VideoClassIfyItemLay built from that group's sub-channels and the
 * adapter-wide classifyId. The holder is stored in the row's tag and also shared through an
 * adapter field, and every bind rebuilds the container's content.
 */
package com.calvevo.etcast.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calvevo.etcast.R;
import com.calvevo.etcast.layout.home.VideoClassIfyItemLay;
import com.calvevo.etcast.model.SubChannelGroup;

import java.util.ArrayList;

/**
 * 分类列表adapter视频中心列表
 */
public final class ClassifyListAdapter extends BaseAdapter {
    /**
     * Shared across calls and replaced on every getView, so it only refers to the holder of the
     * row just bound.
     */
    ClassifyViewHolder classifyViewHolder;
    private LayoutInflater inflater;
    private SubChannelGroup currentItem;
    private ArrayList<SubChannelGroup> items;
    /**
     * The same value is passed to every group's VideoClassIfyItemLay, whatever the position.
     */
    private String classifyId;
    private Context context;

    public ClassifyListAdapter(Context context, ArrayList<SubChannelGroup> items,String classifyId) {
        this.items = items;
        this.inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.classifyId = classifyId;
        this.context = context;
    }

    public final int getCount() {
		// There is no null check here, so items must be non-null from construction on.
		return this.items.size();
	}

	public final Object getItem(final int position) {
		return this.items.get(position);
	}

	public final long getItemId(final int position) {
		return 0;
	}

	public final View getView(final int position, View convertView, final ViewGroup viewGroup) {
        // A recycled row reuses the ClassifyViewHolder in its tag. A null convertView inflates a
        // new row and stores its holder in the tag. A tag equal to "" also leads to a fresh
        // inflate.
        if(convertView != null && !convertView.getTag().equals("")) {
            classifyViewHolder = (ClassifyViewHolder)convertView.getTag();
        } else {
            convertView = inflater.inflate(R.layout.video_classify_item, null);
            classifyViewHolder = new ClassifyViewHolder(convertView);
            convertView.setTag(classifyViewHolder);
        }

        currentItem = items.get(position);
        classifyViewHolder.nameView.setText(currentItem.getName());
        // the sub-channel layout is built anew on every bind, so a recycled item view shows this
        // position's sub-channels and classifyId, not the previous category's
        classifyViewHolder.contentLayout.removeAllViews();
        classifyViewHolder.contentLayout.addView(new VideoClassIfyItemLay(this.context,items.get(position).getSubChannels(),this.classifyId));
        return convertView;
    }

    /**
     * Holds the name view and the container into which each bind places a newly built sub-channel
     * layout.
     */
    public final class ClassifyViewHolder {
        private TextView nameView;
        private LinearLayout contentLayout;

        public ClassifyViewHolder(View convertView) {
            nameView = (TextView)convertView.findViewById(R.id.classIfyName);
            contentLayout = (LinearLayout)convertView.findViewById(R.id.ContentLay);
        }
    }
}
