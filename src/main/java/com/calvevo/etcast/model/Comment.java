/*
 * Holds one comment of a live or video, as built from a server reply, together with its replies.
 * readReplies is the shared parser that both players use for a comment's "replys" array. The
 * getters expose the stored fields under the names the comment views use.
 */
package com.calvevo.etcast.model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One live/video comment and its replies.
 */
public final class Comment {

    /**
     * Kept from the constructor; nothing reads it.
     */
    private int liveId;
    private int commentId;
    private String date;
    private String userImg;
    private String userName;
    private String content;
    private String uid;
    /**
     * Kept as passed: getReplies returns this same list, so changes by a caller show here.
     */
    private ArrayList<ReplyInfo> replies;

    public Comment(int liveId, int commentId, String date, String userImg, String userName,
            String content, String uid, ArrayList<ReplyInfo> replies) {
        this.liveId = liveId;
        this.commentId = commentId;
        this.date = date;
        this.userImg = userImg;
        this.userName = userName;
        this.content = content;
        this.uid = uid;
        this.replies = replies;
    }

    public final int getCommentId() {
        return commentId;
    }

    public final String getHeadImgUrl() {
        return userImg;
    }

    public final String getCommentor() {
        return userName;
    }

    public final String getCommentorId() {
        return uid;
    }

    public final String getContent() {
        return content;
    }

    public final String getTime() {
        return date;
    }

    public final ArrayList<ReplyInfo> getReplies() {
        return replies;
    }

    /**
     * The replies a comment of getLiveComment carries under "replys", for both players.
     */
    public static ArrayList<ReplyInfo> readReplies(JSONObject comment) throws JSONException {
        ArrayList<ReplyInfo> replies = new ArrayList<ReplyInfo>();
        // optJSONArray gives null when "replys" is missing or is not an array. The loop test
        // checks for that, so such a comment yields an empty list.
        JSONArray replysJson = comment.optJSONArray("replys");
        for (int k = 0; replysJson != null && k < replysJson.length(); k++) {
            JSONObject replyJson = replysJson.getJSONObject(k);
            ReplyInfo reply = new ReplyInfo();
            // Each reply is tagged with the parent's "id", parsed per reply. A comment without
            // "id" throws JSONException, and a non-numeric one throws NumberFormatException, but
            // only when it has replies.
            reply.setCommentId(Integer.parseInt(comment.getString("id")));
            // optInt gives 0 when "huid" is missing. huName is who replied and buName who was
            // replied to.
            reply.setReplierId(replyJson.optInt("huid"));
            reply.setReplyPeople(replyJson.optString("huName"));
            reply.setReplyWho(replyJson.optString("buName"));
            reply.setReplyContent(replyJson.optString("content"));
            reply.setReplyHeadImg(replyJson.optString("userImg"));
            reply.setReplyTime(replyJson.optString("date"));
            replies.add(reply);
        }
        return replies;
    }
}
