/*
 * Main screen hosting four tab pages (home, mine, friends, settings) in a ViewPager, each page
 * being the window of a child activity started through a LocalActivityManager. Tab clicks call
 * setCurrentItem. The pager's page-change callback then swaps tab icons, hides that tab's unread
 * count and slides a quarter-width indicator from the old tab's x to the new one, using currIndex
 * as the old tab. onCreate also starts OnlineService and posts a message to jpushHandler that
 * registers the user's open id as the push alias, retrying on timeout. The static instance lets
 * other screens show toasts through this activity.
 */
package com.calvevo.etcast.activity;

import android.annotation.SuppressLint;
import android.app.LocalActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.calvevo.etcast.EtcastApplication;
import com.calvevo.etcast.R;
import com.calvevo.etcast.SubActivity;
import com.calvevo.etcast.layout.LayFriends;
import com.calvevo.etcast.layout.LayHome;
import com.calvevo.etcast.layout.LayMine;
import com.calvevo.etcast.layout.LaySettings;
import com.calvevo.etcast.service.OnlineService;
import com.calvevo.etcast.util2.NetworkUtil;
import com.calvevo.etcast.util2.UserInfoUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * 主界面，包含首页、我、朋友、设置四个tab
 * 
 */
@SuppressLint("NewApi")
public class SelectCompany extends SubActivity {
	/**
	 * Set in onCreate and read by showToastResId and showToast, so those helpers need this
	 * activity to have been created first.
	 */
	public static SelectCompany instance = null;

	/**
	 * 所有tab view的交互， 包括首页， 我， 朋友， 设置的交互界面的点击事件以及切换事件
	 */
	private ViewPager mPager;// 页卡内容
	/**
	 * Its width is set to one quarter of the screen in onCreate; its position changes only through
	 * the fill-after animations in onPageSelected.
	 */
	private ImageView tab_imgnow; // 当前的tab指示条
	private ImageView tab_home;
	private ImageView tab_mine;
	private ImageView tab_friends;
	private ImageView tab_settings;
	private LinearLayout home;
	private LinearLayout mine;
	private LinearLayout friends;
	private LinearLayout settings;
	private LinearLayout mine_live;
	private int home_offset = 0;// 动画图片偏移量
	/**
	 * Left x of the third tab's indicator. With dw = 1080 it is 540; settings_offset is 810, offset is
	 * 270 and home_offset stays 0.
	 */
	private int friends_offset;// 动画图片偏移量
	private int settings_offset;// 动画图片偏移量

	/**
	 * Also the x of the second tab, since tab n starts at n * offset.
	 */
	private int offset = 0;// 每个tab的宽度
	/**
	 * Index of the page shown before the current selection; onPageSelected reads it to pick the
	 * animation's start x and then overwrites it.
	 */
	private int currIndex = 0;// 当前页卡编号

	Context context;
	/**
	 * Updated only in onConfigurationChanged, so it holds 0 until the first configuration change.
	 */
	public static int orientation;

	/**
	 * 未读消息数
	 * 
	 */
	private TextView mineMsgText;
	private TextView friendsMsgText;
	private TextView settingsMsgText;


	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		EtcastApplication.updateScreenMetrics();
		orientation = getResources().getConfiguration().orientation;
	}

	/**
	 * Starts the child activity under id in activityManager and returns its window's decor view,
	 * which becomes one pager page; activityManager must already exist.
	 */
	private View startTab(String id, Intent intent) {
		return activityManager.startActivity(id, intent).getDecorView();
	}

	/**
	 * Created in onCreate before any startTab call.
	 */
	LocalActivityManager activityManager = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);// 隐藏标题栏
		setContentView(R.layout.company);
		// 始终隐藏软键盘
		this.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		instance = this;
		context = this;

		/***** layout *******/
		// 把tabhost工具栏切换按钮手动初始化出来.
		mPager = (ViewPager) findViewById(R.id.tabpager);
		mPager.setOnPageChangeListener(new TabPageChangeListener());
		tab_home = (ImageView) findViewById(R.id.lay_home);
		tab_mine = (ImageView) findViewById(R.id.lay_mine);
		tab_friends = (ImageView) findViewById(R.id.lay_friends);
		tab_settings = (ImageView) findViewById(R.id.lay_settings);
		tab_imgnow = (ImageView) findViewById(R.id.img_tab_now);
		home = (LinearLayout) findViewById(R.id.Layout_home);
		mine = (LinearLayout) findViewById(R.id.Layout_mine);
		friends = (LinearLayout) findViewById(R.id.Layout_friends);
		settings = (LinearLayout) findViewById(R.id.Layout_settings);
		mine_live = (LinearLayout) findViewById(R.id.Layout_mine_live);

		// Indices 0 to 3 must match the order in which the pages are added to listViews below.
		home.setOnClickListener(new TabClickListener(0));
		mine.setOnClickListener(new TabClickListener(1));
		friends.setOnClickListener(new TabClickListener(2));
		settings.setOnClickListener(new TabClickListener(3));
		mine_live.setOnClickListener(liveClickListener);

		// With a 720-pixel-wide display, offset is 180, friends_offset 360, settings_offset 540,
		// and the indicator is 180 wide.
		Display currentDisplay = getWindowManager().getDefaultDisplay();
		int dw = currentDisplay.getWidth();

		// 4个tab时候的效果
		offset = dw / 4;
		friends_offset = offset * 2;
		settings_offset = offset * 3;
		ViewGroup.LayoutParams lp = tab_imgnow.getLayoutParams();
		lp.width = dw / 4;
		tab_imgnow.setLayoutParams(lp);

		

		/*****************************************************************/
		/* layout Action */
		/*****************************************************************/
		activityManager = new LocalActivityManager(this, true);
		// dispatchCreate runs before the tabs are started so the manager can hand saved child
		// state from savedInstanceState to them.
		activityManager.dispatchCreate(savedInstanceState);
		// The ids "A" to "D" key the child activities inside activityManager, so they must stay
		// distinct.
		String home_id = "A";
		String mine_id = "B";
		String friends_id = "C";
		String settings_id = "D";
		ArrayList<View> listViews = new ArrayList<View>(); // Tab页面列表
		listViews.add(startTab(home_id, new Intent(context, LayHome.class)));
		listViews.add(startTab(mine_id, new Intent(context, LayMine.class)));
		listViews.add(startTab(friends_id, new Intent(context, LayFriends.class)));
		listViews.add(startTab(settings_id, new Intent(context, LaySettings.class)));

		// The adapter holds the four prebuilt views, so a list position equals a tab index.
		mPager.setAdapter(new TabPagerAdapter(listViews));
		mPager.setCurrentItem(0);

		mineMsgText = (TextView) findViewById(R.id.mine_msg_unread_number);
		friendsMsgText = (TextView) findViewById(R.id.friends_msg_unread_number);
		settingsMsgText = (TextView) findViewById(R.id.setting_msg_unread_number);
		Intent serviceIntent = new Intent(this, OnlineService.class);
		startService(serviceIntent);
		// Message 1001 carries the open id as the alias; jpushHandler then calls
		// JPushInterface.setAliasAndTags with no tags.
		jpushHandler.sendMessage(jpushHandler.obtainMessage(
				1001, UserInfoUtil.getOpenId()));
	}

	/**
	 * Posts the toast to instance's UI thread, so it can be called from worker threads such as
	 * SearchAddFriend's executor tasks.
	 */
	public static void showToastResId(final int strId) {
		instance.runOnUiThread(new Runnable() {
			public void run() {
				Toast toast = Toast.makeText(instance, strId, Toast.LENGTH_SHORT);
				toast.show();
			}
		});
	}

	/**
	 * Same as showToastResId but takes literal text instead of a string resource id.
	 */
	public static void showToast(final String str) {
		instance.runOnUiThread(new Runnable() {
			public void run() {
				Toast toast = Toast.makeText(instance, str, Toast.LENGTH_SHORT);
				toast.show();
			}
		});
	}

	/**
	 * 隐藏对应tab的未读消息数
	 */
	private void hideUnreadCount(String type) {
		// An empty type does nothing, "mine" and "friend" hide their own counts, and any other
		// non-empty value, such as "setting", hides the settings count.
		if (type.length() > 0) {

			if (type.equals("mine")) {

				mineMsgText.setVisibility(View.GONE);
			} else if (type.equals("friend")) {
				friendsMsgText.setVisibility(View.GONE);
			} else {
				settingsMsgText.setVisibility(View.GONE);
			}

		}
	}

	@Override
	protected void onDestroy() {
		 System.gc();
		super.onDestroy();
	}

	/**
	 * 直播按钮的点击事件，跳转到直播界面
	 */
	View.OnClickListener liveClickListener = new View.OnClickListener() {

		public void onClick(View v) {
			startActivity(new Intent(context, LiveActivity.class));
		}
	};


	/**
	 * tab 切换处理， 增加了一点动画进场和退场的动画特效处理。
	 * 
	 *
	 */
	public final class TabPageChangeListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}

		/**
		 * Each case marks the new tab pressed, resets the previous tab's icon to normal and builds
		 * a TranslateAnimation from the old tab's x to the new one; on a 720-pixel screen, going
		 * from tab 1 to tab 3 slides from 180 to 540.
		 */
		@Override
		public void onPageSelected(int position) {
			Animation animation = null;
			switch (position) {
			case 0:
				tab_home.setImageDrawable(getResources().getDrawable(
						R.drawable.tab_home_pressed));
				if (currIndex == 1) {
					animation = new TranslateAnimation(offset, 0, 0, 0);
					tab_mine.setImageDrawable(getResources().getDrawable(
							R.drawable.tab_mine_normal));
				} else if (currIndex == 2) {
					animation = new TranslateAnimation(friends_offset, 0, 0, 0);
					tab_friends.setImageDrawable(getResources().getDrawable(
							R.drawable.tab_friends_normal));
				} else if (currIndex == 3) {
					animation = new TranslateAnimation(settings_offset, 0, 0, 0);
					tab_settings.setImageDrawable(getResources().getDrawable(
							R.drawable.tab_setting_normal));
				}

				break;
			case 1:
				tab_mine.setImageDrawable(getResources().getDrawable(
						R.drawable.tab_mine_pressed));
				hideUnreadCount("mine");
				if (currIndex == 0) {
					animation = new TranslateAnimation(home_offset, offset, 0,
							0);
					tab_home.setImageDrawable(getResources().getDrawable(
							R.drawable.tab_home_normal));
				} else if (currIndex == 2) {
					animation = new TranslateAnimation(friends_offset, offset, 0, 0);
					tab_friends.setImageDrawable(getResources().getDrawable(
							R.drawable.tab_friends_normal));
				} else if (currIndex == 3) {
					animation = new TranslateAnimation(settings_offset, offset, 0, 0);
					tab_settings.setImageDrawable(getResources().getDrawable(
							R.drawable.tab_setting_normal));
				}
				break;
			case 2:
				tab_friends.setImageDrawable(getResources().getDrawable(
						R.drawable.tab_friends_pressed));
				hideUnreadCount("friend");
				if (currIndex == 0) {
					animation = new TranslateAnimation(home_offset, friends_offset,
							0, 0);
					tab_home.setImageDrawable(getResources().getDrawable(
							R.drawable.tab_home_normal));
				} else if (currIndex == 1) {
					animation = new TranslateAnimation(offset, friends_offset, 0, 0);
					tab_mine.setImageDrawable(getResources().getDrawable(
							R.drawable.tab_mine_normal));
				} else if (currIndex == 3) {
					animation = new TranslateAnimation(settings_offset, friends_offset,
							0, 0);
					tab_settings.setImageDrawable(getResources().getDrawable(
							R.drawable.tab_setting_normal));
				}

				break;
			case 3:
				tab_settings.setImageDrawable(getResources().getDrawable(
						R.drawable.tab_setting_pressed));
				hideUnreadCount("setting");
				if (currIndex == 0) {
					animation = new TranslateAnimation(home_offset, settings_offset,
							0, 0);
					tab_home.setImageDrawable(getResources().getDrawable(
							R.drawable.tab_home_normal));
				} else if (currIndex == 1) {
					animation = new TranslateAnimation(offset, settings_offset, 0, 0);
					tab_mine.setImageDrawable(getResources().getDrawable(
							R.drawable.tab_mine_normal));
				} else if (currIndex == 2) {
					animation = new TranslateAnimation(friends_offset, settings_offset,
							0, 0);
					tab_friends.setImageDrawable(getResources().getDrawable(
							R.drawable.tab_friends_normal));
				}
				break;
			}
			// currIndex is updated only after the switch has read the old value as the start
			// position.
			currIndex = position;
			animation.setFillAfter(true);// True:图片停在动画结束位置
			animation.setDuration(150);
			tab_imgnow.startAnimation(animation);
		}
	}

	/**
	 * 点击tab页的监听函数，点击切换，切换到对应的页面 index：0首页，1我，2朋友，3设置
	 *
	 */
	public final class TabClickListener implements View.OnClickListener {
		private int index = 0;

		public TabClickListener(int i) {
			index = i;
		}

		@Override
		public void onClick(View v) {
			Log.e("---------------------------SelectComapany",
					"---------------index" + index);

			// The home tab also broadcasts the action com.etcast.activity.LayHome.UpdateView
			// before switching, even when home is already showing.
			if (index == 0) {

				Intent intent = new Intent(
						"com.etcast.activity.LayHome.UpdateView");
				context.sendBroadcast(intent);
			}
			// When the page actually changes, this triggers TabPageChangeListener.onPageSelected,
			// which updates the icons and the indicator.
			mPager.setCurrentItem(index);

		}
	}

	/**
	 * Tab适配器
	 * 
	 */
	public final class TabPagerAdapter extends PagerAdapter {

		List<View> views = new ArrayList<View>();

		public TabPagerAdapter(ArrayList<View> views) {
			super();
			this.views = views;
		}

		/**
		 * Pages are not rebuilt: destroyItem detaches the stored view and instantiateItem
		 * reattaches that same object, which isViewFromObject then matches by identity.
		 */
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {

			((ViewPager) container).removeView(views.get(position));
		}

		@Override
		public int getCount() {
			return views.size();
		}

		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(views.get(position));
			return views.get(position);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		/**
		 * No pager state is saved, so restoreState has nothing to apply.
		 */
		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void startUpdate(View container) {

		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {

		}

	}

	private boolean isJPushInited = false;

	/**
	 * Delayed retries from the callbacks come back through this handler; what 1001 sets the alias
	 * from a String obj, 1002 sets tags from a Set<String> obj, and other codes are only logged.
	 */
	public final Handler jpushHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1002:
				Log.d("LoginActivity_JPush", "Set tags in handler.");
				// Passing null for the alias here leaves the alias out of this call so only the
				// tags are sent.
				JPushInterface.setAliasAndTags(getApplicationContext(), null,
						(Set<String>) msg.obj, tagCallback);
				break;

			case 1001:
				Log.d("LoginActivity_JPush", "Set alias in handler.");
				JPushInterface.setAliasAndTags(getApplicationContext(),
						(String) msg.obj, null, aliasCallback);
				break;

			default:
				Log.i("LoginActivity_JPush", "Unhandled msg - " + msg.what);
			}
		}
	};

	// TagAliasCall back handler
	// 6002: 超时，有网络时60秒后重试
	private final TagAliasCallback aliasCallback = new TagAliasCallback() {
		// Code 0 logs success; 6002 re-posts message 1001 with the same alias after 1000 * 60 =
		// 60000 ms when a network is connected, so timeouts keep retrying while online, and other
		// codes are only logged.
		@Override
		public void gotResult(int responseCode, String alias, Set<String> tags) {
			String logs;
			switch (responseCode) {
			case 0:
				logs = "Set tag and alias success";
				Log.i("LoginActivity_JPush", logs);
				break;

			case 6002:
				logs = "Failed to set alias and tags due to timeout. Try again after 60s.";
				Log.i("LoginActivity_JPush", logs);
				if (NetworkUtil.isNetworkConnected(getApplicationContext())) {
					jpushHandler.sendMessageDelayed(
							jpushHandler.obtainMessage(
									1001, alias),
							1000 * 60);
				} else {
					Log.i("LoginActivity_JPush", "No network");
				}
				break;

			default:
				logs = "Failed with errorCode = " + responseCode;
				Log.e("LoginActivity_JPush", logs);
			}
		}
	};

	/**
	 * Mirrors aliasCallback for tags: a 6002 timeout re-posts message 1002 with the same tag set
	 * after 60000 ms while a network is connected.
	 */
	private final TagAliasCallback tagCallback = new TagAliasCallback() {
		@Override
		public void gotResult(int responseCode, String alias, Set<String> tags) {
			String logs;
			switch (responseCode) {
			case 0:
				logs = "Set tag and alias success";
				Log.i("LoginActivity_JPush", logs);
				break;

			case 6002:
				logs = "Failed to set alias and tags due to timeout. Try again after 60s.";
				Log.i("LoginActivity_JPush", logs);
				if (NetworkUtil.isNetworkConnected(getApplicationContext())) {
					jpushHandler.sendMessageDelayed(
							jpushHandler.obtainMessage(
									1002, tags),
							1000 * 60);
				} else {
					Log.i("LoginActivity_JPush", "No network");
				}
				break;

			default:
				logs = "Failed with errorCode = " + responseCode;
				Log.e("LoginActivity_JPush", logs);
			}
		}
	};
}
