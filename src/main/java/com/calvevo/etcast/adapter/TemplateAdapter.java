/*
 * Feeds a list with one thumbnail per ScreenLayout, reusing recycled rows and loading each image
 * through the shared application image loader.
 */
package com.calvevo.etcast.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.calvevo.etcast.EtcastApplication;
import com.calvevo.etcast.R;
import com.calvevo.etcast.model.ScreenLayout;

import java.util.ArrayList;

/**
 * 多屏模板列表adapter: one thumbnail per ScreenLayout, as TemplateListAdapter shows ChannelSettings.
 */
public final class TemplateAdapter extends BaseAdapter {
    private ArrayList<ScreenLayout> items;
    private LayoutInflater inflater = null;

    public TemplateAdapter(Context context, ArrayList<ScreenLayout> items) {
        this.items = items;
        this.inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        // A null list shows as empty instead of failing.
        return items != null ? items.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so they change if the list is reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView templateImage;
        // A recycled row keeps its ImageView in its tag, which spares the findViewById lookup; a
        // view with no tag is replaced by a fresh inflation.
        if (convertView != null && convertView.getTag() != null) {
            templateImage = (ImageView) convertView.getTag();
        } else {
            // Inflating with a null parent leaves the row root's layout parameters from the XML
            // unapplied.
            convertView = inflater.inflate(R.layout.choose_template_item, null);
            templateImage = (ImageView) convertView.findViewById(R.id.TemplateImage);
            convertView.setTag(templateImage);
        }
        // The description holds the template's "thumbnail" URL.
        EtcastApplication.imageLoader.displayImage(items.get(position).getDescription().trim(), templateImage,
                EtcastApplication.thumbnailOptions, EtcastApplication.fadeInListener);
        return convertView;
    }
}
