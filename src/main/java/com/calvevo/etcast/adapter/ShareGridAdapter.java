/*
 * Presents the share targets from ShareOptions as a grid, pairing icon i with label i. The count
 * is the length of the shorter array, so both indexes stay in range. Both the item and its id are
 * the icon's drawable resource id.
 */
package com.calvevo.etcast.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvevo.etcast.R;

/** 分享界面适配器
 */
public final class ShareGridAdapter extends BaseAdapter {
    private Context context;
    
    public ShareGridAdapter(Context context) {
        this.context = context;
    }

    public final int getCount() {
        // Takes the minimum of the two lengths; with five icons and five labels it returns 5.
        return ShareOptions.shareIcons.length<=ShareOptions.shareLabels.length?ShareOptions.shareIcons.length:ShareOptions.shareLabels.length;
    }

    public Object getItem(final int position) {
        return ShareOptions.shareIcons[position];
    }

    public long getItemId(final int position) {
        // The drawable id serves as the item id, so ids stay the same for a given position.
        return ShareOptions.shareIcons[position];
    }

    public View getView(final int position, View convertView, final ViewGroup parent) {
        // Icon and label are set only when a new cell is inflated. A passed-in convertView is
        // returned unchanged.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.gride_ui, null);
            ImageView imageView = (ImageView) convertView.findViewById(R.id.share_ui_grid_image);
            imageView.setBackgroundResource(ShareOptions.shareIcons[position]);
            TextView shareTV = (TextView) convertView.findViewById(R.id.share_ui_grid_tv);
            shareTV.setText(ShareOptions.shareLabels[position]);
            final ShareGridHolder shareGridHolder = new ShareGridHolder();
            shareGridHolder.image = imageView;
            shareGridHolder.label = shareTV;
            convertView.setTag(shareGridHolder);
        }
        return convertView;
    }
    
    /**
     * Stored as the cell's tag when the cell is created. getView never reads it back.
     */
    class ShareGridHolder {
        ImageView image;
        TextView label;
    }
}
