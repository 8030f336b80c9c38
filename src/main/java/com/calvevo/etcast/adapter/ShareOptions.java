/*
 * Parallel arrays pair each share label with its icon drawable by index. ShareGridAdapter shows as
 * many entries as the shorter array holds.
 */
package com.calvevo.etcast.adapter;

import com.calvevo.etcast.R;

public interface ShareOptions {
	
    String[] shareLabels = {"微信","朋友圈","QQ","新浪微博","发送邮件"};
    int[] shareIcons = {
            R.drawable.share_wechat_selector,
            R.drawable.share_wecircle_selector,
            R.drawable.share_qq_selector,
            R.drawable.share_sina_selector,
            R.drawable.share_email_selector
    };
}
