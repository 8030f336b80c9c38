package com.calvevo.etcast.activity;

import android.view.View;
import android.widget.AdapterView;

/**
 * 区号选择监听
 * 
 */
final class AreaCodeSelectListener implements AdapterView.OnItemSelectedListener {
	/**
	 * RegisterActivity
	 */
	final RegisterActivity activity;

	/**
	 * 构造函数
	 * 
	 * @param activity
	 */
	AreaCodeSelectListener(final RegisterActivity activity) {
		this.activity = activity;
	}

	/**
	 * 选中区号时调用
	 * 
	 * @param parent
	 * @param view
	 * @param position
	 * @param id
	 * @return None
	 */
	@Override
	public void onItemSelected(final AdapterView<?> parent, final View view,
			final int position, final long id) {
		activity.areaCode = activity.areaCodeList.get(position).get("value");
		activity.areaCodeText.setText(activity.areaCode);
	}

	/**
	 * 未选中时调用
	 * 
	 * @param parent
	 * @return None
	 */
	@Override
	public void onNothingSelected(final AdapterView<?> parent) {
	}
}
