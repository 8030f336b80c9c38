/*
 * Generic row holder. get either inflates a new row for a layout and stores the holder in the root
 * view's tag, or takes the holder back from a recycled root view and updates its position.
 * findView caches looked-up children by id, so each id is searched once per row. The setter
 * methods return the holder so that calls can be chained.
 */
package com.calvevo.etcast.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvevo.etcast.EtcastApplication;

/**
 * presents a list item view holder
 */
public final class ListItemHolder {
    private View rootView;
    /**
     * Child views keyed by resource id. A lookup that finds nothing stores null, so that id is
     * searched again on the next call.
     */
    private final SparseArray<View> views;
    private int position;

    private ListItemHolder(
        final Context context,
        final ViewGroup parent,
        final int layout,
        final int position
        ) {
        this.position = position;
        views = new SparseArray<View>();
        // Inflated with attachToRoot false, so the parent supplies layout params but does not get
        // the row added; the calling list adds it.
        rootView = LayoutInflater.from(context).inflate(layout, parent, false);
        rootView.setTag(this);
    }

    public static ListItemHolder get(
        final Context context,
        final View rootView,
        final ViewGroup parent,
        final int layout,
        final int position
        ) {
        // A non-null rootView must have come from this class, because its tag is cast to
        // ListItemHolder. The layout argument is ignored on reuse.
        if(rootView == null) {
            return new ListItemHolder(context, parent, layout, position);
        } else {
            final ListItemHolder holder = (ListItemHolder)rootView.getTag();
            holder.position = position;

            return holder;
        }
    }

    public View getRootView() {
        return rootView;
    }

    public <T extends View> T findView(final int id) {
        View view = views.get(id);

        if(view == null) {
            view = rootView.findViewById(id);
            views.put(id, view);
        }

        // Unchecked cast: the caller's expected type must match the view with that id, or a
        // ClassCastException occurs at the call site.
        return (T)view;
    }

    public ListItemHolder setImageResource(final int id, final int imageResId) {
        ((ImageView)findView(id)).setImageResource(imageResId);

        return this;
    }

    public ListItemHolder setText(final int id, final String text) {
        ((TextView)findView(id)).setText(text);

        return this;
    }

    /**
     * imageUri must be non-null because it is trimmed, and it is a bare local path rather than a
     * full URI.
     */
    public ListItemHolder loadImage(final int id, final String imageUri) {
        // as image locally, use scheme "file://" ahead of path
        EtcastApplication.imageLoader.displayImage("file://" + imageUri.trim(), (ImageView)findView(id),
            EtcastApplication.thumbnailOptions, EtcastApplication.fadeInListener);

        return this;
    }
}
