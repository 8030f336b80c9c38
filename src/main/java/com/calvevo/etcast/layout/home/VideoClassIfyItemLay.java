/*
 * Builds one category's block of the home screen: a three-column grid whose adapter and click
 * listener share the same subChannels list. A tapped position therefore maps straight back to its
 * SubChannelInfo. That info then travels in a Bundle to one of two player screens, chosen by its
 * type.
 */
package com.calvevo.etcast.layout.home;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.calvevo.etcast.activity.LiveTvPlayerActivity;
import com.calvevo.etcast.activity.TvPlayerActivity;
import com.calvevo.etcast.adapter.HomeGridAdapter;
import com.calvevo.etcast.base.Mine_GridView;
import com.calvevo.etcast.config.ServerConfig;
import com.calvevo.etcast.model.SubChannelInfo;

import java.util.ArrayList;

/**
 * The sub-channels of one category as a grid that does not scroll; a tap opens the player.
 */
public class VideoClassIfyItemLay extends LinearLayout {

	public VideoClassIfyItemLay(final Context context, final ArrayList<SubChannelInfo> subChannels, String classifyId) {
		super(context);
		// Columns are fixed at three, so the grid's height follows the number of sub-channels
		// divided by three, rounded up.
		Mine_GridView grid = new Mine_GridView(context);
		grid.setNumColumns(3);
		grid.setAdapter(new HomeGridAdapter(subChannels, context));
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The adapter was built from this same list, so position indexes it directly.
				SubChannelInfo info = subChannels.get(position);
				// exhibitions open the video player, the other types the live player
				Intent intent = new Intent(context, info.getType().equals(ServerConfig.exhibitionType) ? TvPlayerActivity.class
						: LiveTvPlayerActivity.class);
				// The player reads the info under the key spelled "subChanelInfo". BelongToMe is
				// always false from this grid.
				Bundle bundle = new Bundle();
				bundle.putSerializable("subChanelInfo", info);
				bundle.putBoolean("BelongToMe", false);
				intent.putExtras(bundle);
				context.startActivity(intent);
			}
		});
		addView(grid, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}
}
