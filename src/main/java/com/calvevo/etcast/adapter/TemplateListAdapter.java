/*
 * Shows one image per ChannelSettings entry in rows from choose_template_item. The image URI is
 * the item's description, trimmed, loaded with the thumbnail options and the fade-in listener. A
 * TemplateViewHolder kept in the row's tag spares repeated lookups of the single image view.
 */
package com.calvevo.etcast.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.calvevo.etcast.EtcastApplication;
import com.calvevo.etcast.R;
import com.calvevo.etcast.model.ChannelSettings;

import java.util.ArrayList;

/**
 * 模板列表adapter
 */
public final class TemplateListAdapter extends BaseAdapter {
    /**
     * Held by reference, not copied. A null list gives zero rows in getCount, but getItem and
     * getView index it directly.
     */
    private ArrayList<ChannelSettings>   items;            // 模板列表项
    private Context              context;
    private LayoutInflater       inflater          = null;
    /**
     * Overwritten on every bind, so it holds only the item bound last.
     */
    private ChannelSettings currentItem;        // 当前项
    private Handler              handler           = null;

    public TemplateListAdapter(Context context, ArrayList<ChannelSettings> items) {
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
        // Every position reports id 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TemplateViewHolder viewHolder;
        // A recycled row whose tag holds a holder is reused. Otherwise a new row is inflated and
        // tagged with its holder.
        if(convertView != null && convertView.getTag() != null) {
            viewHolder = (TemplateViewHolder)convertView.getTag();
        } else {
            convertView = inflater.inflate(R.layout.choose_template_item, null);
            viewHolder = new TemplateViewHolder(convertView);
            convertView.setTag(viewHolder);
        }
        currentItem = items.get(position);
        // The description must be non-null, since it is trimmed before loading.
        EtcastApplication.imageLoader.displayImage(currentItem.getDescription().trim(),viewHolder.templateImage,
        EtcastApplication.thumbnailOptions, EtcastApplication.fadeInListener);

        return convertView;
    }

    public final class TemplateViewHolder {
        ImageView templateImage;

        public TemplateViewHolder(View convertView) {
            templateImage = (ImageView)convertView.findViewById(R.id.TemplateImage);
        }
    }
}
