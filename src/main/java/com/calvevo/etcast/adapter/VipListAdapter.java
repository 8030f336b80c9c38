/*
 * Lists PeopleInfo entries in vip_listview_item rows showing avatar, nickname, phone and
 * signature, and attaches a VipClickListener to each row's VIP image. On
 * EtcastApplication.taskExecutor, a click posts the person's id as a multipart "uid" field to
 * ServerConfig.baseUrl followed by the setVipStat action, then reads the first line of the reply
 * as JSON. On success the image switches to vip_past on the UI thread, through the Activity the
 * adapter was built with. A failure reply or an empty reply shows a toast through
 * SelectCompany.showToastResId.
 */
package com.calvevo.etcast.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvevo.etcast.EtcastApplication;
import com.calvevo.etcast.R;
import com.calvevo.etcast.activity.SelectCompany;
import com.calvevo.download.HttpUtils;
import com.calvevo.etcast.config.ServerConfig;
import com.calvevo.etcast.model.PeopleInfo;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONObject;

/**
 * vip列表adapter
 */
public final class VipListAdapter extends BaseAdapter {
    /**
     * Must be non-null, because getCount calls size without a check.
     */
    private ArrayList<PeopleInfo>   items;            // vip列表项
    private LayoutInflater inflater;
    private PeopleInfo     currentItem;        // 当前项
    private Context context;

    public VipListAdapter(Context context, ArrayList<PeopleInfo> items) {
        this.items = items;
        this.inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.context = context;
    }

	public final int getCount() {
		return this.items.size();
	}

	public final Object getItem(final int position) {
		return this.items.get(position);
	}

	public final long getItemId(final int position) {
		return 0;
	}

	public final View getView(final int position, View convertView,final  ViewGroup group) {
        VipViewHolder vipViewHolder;
        // A recycled row is reused when its tag is not equal to "". Such a row must carry a
        // non-null tag, because equals is called on it.
        if(convertView != null && !convertView.getTag().equals("")) {
            vipViewHolder = (VipViewHolder)convertView.getTag();
        } else {
            convertView = inflater.inflate(R.layout.vip_listview_item, null);
            vipViewHolder = new VipViewHolder(convertView);
            convertView.setTag(vipViewHolder);
        }

        currentItem = items.get(position);
        // A new listener is set on every bind and replaces the one a recycled row carried. A click
        // therefore always refers to this position's person and this row's image view.
        vipViewHolder.vipImage.setOnClickListener(new VipClickListener(items.get(position),vipViewHolder.vipImage));
        // The head image URL is trimmed, so it must not be null.
        EtcastApplication.imageLoader.displayImage(currentItem.getHeadImgUrl().trim(),vipViewHolder.avatar,
                EtcastApplication.avatarOptions,EtcastApplication.fadeInListener);
        vipViewHolder.nameView.setText(currentItem.getNickName());
        vipViewHolder.phoneView.setText(currentItem.getPhone());
        vipViewHolder.motoView.setText(currentItem.getSignature());

        return convertView;
    }

    public final class VipViewHolder {
        private ImageView avatar;
        private TextView nameView;
        private TextView phoneView;
        private TextView motoView;
        private ImageView vipImage;

        public VipViewHolder(View convertView) {
            avatar = (ImageView) convertView.findViewById(R.id.img_resuorce);
            nameView = (TextView) convertView.findViewById(R.id.friends_Name);
            phoneView = (TextView) convertView.findViewById(R.id.friends_phone);
            motoView = (TextView) convertView.findViewById(R.id.friends_moto);
            vipImage = (ImageView) convertView.findViewById(R.id.VipPast);
        }
    }

    /**
     * Captures the person and the image view at bind time. The request itself runs off the UI
     * thread.
     */
    private final class VipClickListener implements View.OnClickListener {
        private PeopleInfo item;
        private ImageView  imageView;
        public VipClickListener(PeopleInfo item,ImageView imageView) {
            this.item = item;
            this.imageView = imageView;
        }

        public final void onClick(final View v) {
            EtcastApplication.taskExecutor.execute(new Runnable() {
                public final void run() {
                    try {
                        // The id is turned into text through StringBuilder, whatever its type.
                        final String uid = new StringBuilder().append(
                                item.getId()).toString();
                        final String requestUrl = new StringBuilder()
                                .append(ServerConfig.baseUrl)
                                .append("AppUserAction!setVipStat.action")
                                .toString();
                        HttpPost post = new HttpPost(requestUrl);
                        MultipartEntity postEntity = new MultipartEntity();
                        // The uid is sent as a UTF-8 string part of a multipart body.
                        postEntity.addPart("uid",new StringBody(uid,Charset.forName("UTF-8")));

                       final HttpClient httpClient = HttpUtils
                                .createHttpClient();
                        post.setEntity(postEntity);
                        HttpResponse response = httpClient.execute(post);
                        response.getStatusLine()
                                .getStatusCode();
                        final InputStream is = response.getEntity()
                                .getContent();
                        BufferedReader reader = new BufferedReader(
                                new InputStreamReader(is,
                                        "UTF-8"));
                        // Only the first line of the response body is read, so the whole JSON
                        // object must sit on that line.
                        String result = reader.readLine();
                        reader.close();

                        // A null or empty reply shows Data_access_failed. A reply whose success is
                        // false shows Data_back_to_fail. Only true changes the image.
                        if (result != null && result.length() > 0) {
                            JSONObject object = new JSONObject(result);
                            // getBoolean throws when the success key is missing, and the catch
                            // below handles that case.
                            if(object.getBoolean("success")) {
                                ((Activity)context).runOnUiThread(new Runnable() {
                                    public final void run() {
                                        // The context must be an Activity for the cast above. The
                                        // image change is posted to its UI thread because this
                                        // code runs on the executor.
                                        imageView.setImageResource(R.drawable.vip_past);
                                    }
                                });
                            } else {
                                SelectCompany.showToastResId(R.string.Data_back_to_fail);
                            }
                        } else {
                            SelectCompany
                                    .showToastResId(R.string.Data_access_failed);
                        }
                    } catch (final Exception e) {
                        // Any network, I/O or JSON failure ends the task after printing the stack
                        // trace, and no toast is shown.
                        e.printStackTrace();
                    }

                }
            });
        }
    }
}
