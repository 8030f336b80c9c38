/*
 * Shows one category of recommended channels as a paged, pull-to-refresh list and opens a player
 * for the tapped row. The category comes from the title extra. loadRecommendations fetches the
 * first page on EtcastApplication.taskExecutor, parseRecommendations turns the JSON into
 * SubChannelInfo objects, and a UI-thread step wraps them in a new RealTimeListAdapter. Pulling
 * down clears the list, resets pageIndex and runs the same first-page load. Pulling up fetches the
 * page at offset pageIndex * ServerConfig.pageSize and appends it to the current adapter. Worker
 * threads and the UI thread share recommendations, adapter, pageItems and pageIndex, and a load
 * stops the spinner either in loadRecommendations' final UI step or through message 2 to handler.
 */
package com.calvevo.etcast.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.calvevo.etcast.EtcastApplication;
import com.calvevo.etcast.R;
import com.calvevo.etcast.SubActivity;
import com.calvevo.etcast.adapter.RealTimeListAdapter;
import com.calvevo.etcast.api.recommend.RecommendListRequest;
import com.calvevo.etcast.config.ServerConfig;
import com.calvevo.etcast.model.SubChannelInfo;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class MoreRecommen extends SubActivity {

    /**
     * Holds this activity so the anonymous listeners and runnables can build adapters and Intents
     * with it.
     */
    private Context context;
    private PullToRefreshListView listView;
    /**
     * Null until a first-page load parses successfully; each successful first-page load replaces
     * it, and pull up appends to whichever one is current. It is set only on the UI thread but
     * read from the pull-up worker to decide whether to fetch.
     */
    RealTimeListAdapter adapter;
    private TextView emptyView;
    private TextView titleView;
    private String title;
    private String liveCode = "1";                     // 直播
    private String replayCode = "2";                   // 展播
    private String defaultCode = "4";
    private String category;
    /**
     * Counts pages loaded. It starts at 1 because the first load covers offset 0, so the next pull
     * up asks from offset pageSize. It rises only when a pull-up page comes back non-empty, and
     * pull down sets it back to 1.
     */
    private int pageIndex = 1;

    /**
     * The first-page list, set from the worker thread by loadRecommendations (to null when parsing
     * fails) and read on the UI thread by item clicks and pull down.
     */
    ArrayList<SubChannelInfo> recommendations;
    /**
     * Last page parsed by a pull up; a worker writes it, so the UI step uses a final copy of the
     * reference.
     */
    private ArrayList<SubChannelInfo> pageItems;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, since a window feature can't be requested once content
        // is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.more_recomend);
        context = this;
        listView = (PullToRefreshListView) findViewById(R.id.more_content_list);
        // BOTH turns on pull-down and pull-up, which reach onPullDownToRefresh() and
        // onPullUpToRefresh() in the listener below.
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        emptyView = (TextView) findViewById(R.id.noOpenData);
        // The library shows the noOpenData text in place of the list while it has no rows.
        listView.setEmptyView(emptyView);
        titleView = (TextView) findViewById(R.id.more_title);

        title = getIntent().getStringExtra("title");
        titleView.setText(title);

        // The title extra must be present. Only the titles LayHome gives for live and exhibition
        // pick their own codes; any other title falls back to defaultCode.
        if (title.equals(getString(R.string.Live))) {
            category = liveCode;
        } else if (title.equals(getString(R.string.Exhibition))) {
            category = replayCode;
        } else {
            category = defaultCode;
        }

        // The result is posted to the UI thread, which is still busy in onCreate, so it is applied
        // only after the listeners below are attached.
        loadRecommendations(category);

        listView.setOnItemClickListener(itemClickListener);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            // pull down: reload the first page
            @Override
            public void onPullDownToRefresh() {
                Log.e("TAG", "onPullDownToRefresh");
                // recommendations is still null before the first load finishes, or after a reply
                // failed to parse.
                if (recommendations != null) {
                    recommendations.clear();
                }
                // With this reset, the first pull up after a reload asks for the second page
                // again.
                pageIndex = 1;
                loadRecommendations(category);
            }

            // pull up: append the next page
            @Override
            public void onPullUpToRefresh() {
                Log.e("TAG", "onPullUpToRefresh");
                // The request runs off the UI thread and reads adapter, category and pageIndex
                // from there.
                EtcastApplication.taskExecutor.execute(new Runnable() {

                    @Override
                    public void run() {
                        try {
                            // Until the first load has built the adapter, a pull up fetches
                            // nothing and only ends its spinner.
                            if (adapter == null) {
                                handler.obtainMessage(2).sendToTarget();
                            } else if (listView != null) {
                                try {
                                    // With a page size of 10, the first pull up asks for items
                                    // from offset 10; once that page arrives pageIndex becomes 2,
                                    // so the next pull up asks from 20.
                                    String jsonString = RecommendListRequest
                                            .fetchRecommendList(category,
                                                    pageIndex
                                                            * ServerConfig.pageSize,
                                                    ServerConfig.pageSize);
                                    // An empty or null reply shows the failure toast here, so
                                    // parseRecommendations is not called on it.
                                    if (!(jsonString == null || jsonString
                                            .equals(""))) {
                                        pageItems = parseRecommendations(jsonString);
                                        // An empty or unparsable page leaves pageIndex as it is,
                                        // so the next pull up asks for the same offset again.
                                        if (pageItems != null
                                                && pageItems.size() != 0) {
                                            pageIndex++;
                                            // Copying the field keeps a later pull up that
                                            // reassigns pageItems from changing what this runnable
                                            // adds.
                                            final ArrayList<SubChannelInfo> items = pageItems;
                                            // The list the adapter shows changes on the UI thread
                                            // only.
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    for (SubChannelInfo subChannelInfo : items) {
                                                        adapter.addItem(subChannelInfo);
                                                    }
                                                    adapter.notifyDataSetChanged();
                                                }
                                            });
                                            // runOnUiThread and this handler post to the main
                                            // thread's queue, so the message follows the append
                                            // and the spinner stops after the rows are added.
                                            handler.obtainMessage(2)
                                                    .sendToTarget();

                                        } else {
                                            handler.obtainMessage(2)
                                                    .sendToTarget();
                                        }
                                    } else {
                                        SelectCompany.showToastResId(R.string.Data_access_failed);
                                        handler.obtainMessage(2).sendToTarget();

                                    }
                                } catch (Exception e) {
                                    // A failed request or parse still sends message 2, so the
                                    // spinner stops.
                                    e.printStackTrace();
                                    handler.obtainMessage(2).sendToTarget();
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                });
            }
        });
    }

    /**
     * Fetches the first page (offset 0, pageSize items) for the given category and, on the UI
     * thread, replaces the adapter with one over the parsed list. It serves both the first load
     * and pull down; the parameter hides the field of the same name, and both callers pass that
     * field.
     */
    private void loadRecommendations(final String category) {
        EtcastApplication.taskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    String jsonString = RecommendListRequest
                            .fetchRecommendList(category, 0,
                                    ServerConfig.pageSize);
                    // A null reply throws here; the catch then leaves recommendations with its
                    // earlier value instead of null, and finally still runs.
                    Log.e("MoreRecomments----------", "-------------刷新列表" + jsonString.length());
                    // Written on the worker thread and read by the UI runnable below.
                    recommendations = parseRecommendations(jsonString);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // A failed request also ends the spinner.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // A new adapter holds the list parseRecommendations returned. When it
                            // returned null, the adapter stays as it was (none after a failed first
                            // load); after a failed request, the list as it was.
                            if (recommendations != null) {
                                // The adapter is given the same list object that a later pull down
                                // clears.
                                adapter = new RealTimeListAdapter(context,
                                        recommendations);
                                listView.setAdapter(adapter);

                                adapter.notifyDataSetChanged();
                            }
                            listView.onRefreshComplete();

                        }
                    });
                }

            }
        });
    }

    /**
     * Opens a player for the tapped row and passes its SubChannelInfo in the extras.
     */
    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            // Rows come after the list's header rows; a list a failed fetch left null has none.
            position = position - listView.getRefreshableView().getHeaderViewsCount();
            if (recommendations == null || position < 0 || position >= recommendations.size()) {
                return;
            }
            SubChannelInfo subChannelInfo = recommendations.get(position);

                Intent intent;
                // Categories matching exhibitionType or realTimeType open TvPlayerActivity; every other category
                // opens LiveTvPlayerActivity.
                if (category.equals(ServerConfig.exhibitionType)
                        || category.equals(ServerConfig.realTimeType)) {
                    intent = new Intent(context, TvPlayerActivity.class);
                } else {
                    intent = new Intent(context, LiveTvPlayerActivity.class);
                }
                Bundle bundle = new Bundle();
                // putSerializable needs SubChannelInfo to be Serializable; rows from this list
                // always go out with BelongToMe set to false.
                bundle.putSerializable("subChanelInfo", subChannelInfo);
                bundle.putBoolean("BelongToMe", false);
                intent.putExtras(bundle);
                context.startActivity(intent);
        }

    };

    /**
     * Turns a reply of the form {success, list:[{lps:{...}}]} into SubChannelInfo objects, one per
     * list entry, each read from that entry's lps object. It returns a list, possibly empty, only
     * when success reads "true". An empty reply, any other success value or any JSON error, such
     * as a missing key in a single entry, gives null, and the first two also show a toast. It is
     * static and touches no field; the local recommendations hides the field.
     */
    private static ArrayList<SubChannelInfo> parseRecommendations(
            String jsonString) {
        ArrayList<SubChannelInfo> recommendations = new ArrayList<SubChannelInfo>();
        try {
            if (jsonString == null || jsonString.equals("")) {
                SelectCompany.showToastResId(R.string.Data_access_failed);
            } else {
                JSONObject outerObject = new JSONObject(jsonString);

                // Android's org.json getString turns a boolean true into "true", so the flag
                // passes whether it is sent as a boolean or a string.
                if (outerObject.getString("success").equals("true")) {

                    // The list value is read as text and parsed again, which works whether it
                    // arrives as an array or as a string holding one.
                    JSONArray channelList = new JSONArray(
                            outerObject.getString("list"));

                    for (int i = 0; i < channelList.length(); i++) {
                        JSONObject itemObject = new JSONObject(
                                channelList.getString(i));
                        JSONObject lpsObject = new JSONObject(
                                itemObject.getString("lps"));

                        SubChannelInfo recommendation = new SubChannelInfo();
                        // getInt also accepts numeric strings; a missing or non-numeric id throws
                        // and drops the whole page.
                        recommendation.setId(lpsObject.getInt("id"));
                        recommendation.setLiveTemplatePath(lpsObject.getString("liveTemplatePath"));
                        recommendation.setName(lpsObject.getString("name"));
                        // The JSON keys pwd, nickName and userName differ from the setters they
                        // fill: password, owner nickname and owner name.
                        recommendation.setPassword(lpsObject.getString("pwd"));
                        recommendation.setType(lpsObject.getString("type"));
                        recommendation.setDate(lpsObject.getString("date"));
                        recommendation
                                .setLiveTime(lpsObject.getString("liveTime"));
                        recommendation.setDescribe(lpsObject
                                .getString("describe"));
                        recommendation.setPlayCount(lpsObject
                                .getString("playCount"));
                        recommendation.setPraiseCount(lpsObject
                                .getString("praiseCount"));
                        recommendation.setZbFilePath(lpsObject
                                .getString("zbFilePath"));
                        recommendation.setLogoImgUrl(lpsObject
                                .getString("logoImgUrl"));
                        recommendation.setScreenShotsImgUrl(lpsObject
                                .getString("screenShotsImgUrl"));
                        recommendation.setOwnerNickName(lpsObject
                                .getString("nickName"));
                        recommendation.setCommentCount(lpsObject
                                .getString("commentCount"));
                        recommendation.setPlayTime(lpsObject
                                .getString("playTime"));
                        recommendation.setOwnerName(lpsObject
                                .getString("userName"));

                        recommendations.add(recommendation);
                    }
                    return recommendations;
                } else {
                    SelectCompany.showToastResId(R.string.Data_back_to_fail);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Cases 1 and 2 act the same way; only 2 is sent from this class, also before there is an adapter.
     */
    private Handler handler = new Handler() {
        // The no-argument Handler binds to the looper of the thread that builds the activity,
        // which is the main thread, so these cases run on the UI thread even when sent from
        // taskExecutor.
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    adapter.notifyDataSetChanged();
                    listView.onRefreshComplete();

                    break;
                case 2:
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                    listView.onRefreshComplete();

                    break;
            }
        }
    };

    /**
     * The View parameter gives the signature android:onClick handlers need, so a layout can bind
     * this method. System.gc only asks the runtime to collect; finish is what closes the screen.
     */
    public void More_recoment_back(View v) {
        System.gc();
        MoreRecommen.this.finish();
    }

}
