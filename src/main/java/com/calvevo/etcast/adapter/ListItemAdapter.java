/*
 * Base class for list adapters over a List<T>: subclasses supply a layout id and implement
 * bindView. getView fetches or creates a ListItemHolder for that layout, passes it with the item
 * at the position to bindView, and returns the holder's root view as the row.
 */
package com.calvevo.etcast.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * ListView Adapter的基类，方便使用ViewHolder
 * 子类的getView()方法可以写成
 * bindView(ListItemHolder holder, T item);
 */
public abstract class ListItemAdapter<T> extends BaseAdapter {
	
	protected Context context;
	protected LayoutInflater inflater;
	protected List<T> items;
	protected final int layoutId;
	
	/**
	 * ListItemAdapter的构造函数。
	 * @param context Context用于初始化LayoutInflater和设置listItem的事件监听，通常写成this
	 * @param items 当前的数据
	 * @param layoutId listItem的layout资源id
	 */
	public ListItemAdapter(Context context, List<T> items, int layoutId) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.items = items;
		this.layoutId = layoutId;
	}
	
	/**
	 * 封装了ListView通常使用的ViewHolder，开发者只需要处理UI和数据的绑定
	 * @param holder 一个已经构造好的holder对象
	 * @param item getItem(position)获取到的数据对象
	 */
	public abstract void bindView(ListItemHolder holder, T item);
	
	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position itself serves as the row id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ListItemHolder holder = ListItemHolder.get(context, convertView, parent,
				layoutId, position);
		// The cast always holds, since getItem returns an element of items, which is a List<T>.
		bindView(holder, (T) getItem(position));
		return holder.getRootView();

	}

	
}
