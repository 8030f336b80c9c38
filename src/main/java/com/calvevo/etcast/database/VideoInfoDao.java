/*
 * Reads and writes the videoInfo table of the local database as VideoUploadInfo objects. The
 * constructor opens one writable connection, and each method reuses it until close is called, so
 * close must come last. Rows are listed newest first by _id, either all of them or filtered by
 * VideoType, and the vgType column is mapped to and from the video name.
 */
package com.calvevo.etcast.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.calvevo.etcast.model.VideoUploadInfo;

import java.util.ArrayList;

/**
 * 数据访问层
 */

public final class VideoInfoDao {

    private DatabaseHelper helper;
    private SQLiteDatabase database;

    public VideoInfoDao(Context context) {
        helper = new DatabaseHelper(context);
        //判断是否存在数据库，如果没有则创建数据库
        database = helper.getWritableDatabase();

    }

    /**
     * 查询所有记录
     */
    public final ArrayList<VideoUploadInfo> getAllVideos() {

        ArrayList<VideoUploadInfo> videos = new ArrayList<>();
        // Column indexes are looked up by name for each row, so the mapping does not depend on
        // vgType being appended last by ALTER TABLE.
        Cursor cursor = database.rawQuery(
                "SELECT * FROM videoInfo order by _id DESC ", null);
        while (cursor.moveToNext()) {
            VideoUploadInfo video = new VideoUploadInfo();
            video.setId(cursor.getInt(cursor.getColumnIndex("_id")));
            video.setUid(cursor.getString(cursor.getColumnIndex("uid")));
            video.setFxRadio(cursor.getString(cursor.getColumnIndex("fxRadio")));
            video.setUserGroup(cursor.getString(cursor.getColumnIndex("userGroup")));
            video.setLpName(cursor.getString(cursor.getColumnIndex("lpName")));
            // The vgType column carries the video name; insertVideo writes getVideoName into that
            // same column.
            video.setVideoName(cursor.getString(cursor.getColumnIndex("vgType")));
            video.setLpDescribe(cursor.getString(cursor.getColumnIndex("lpDescribe")));
            video.setIsRec(cursor.getString(cursor.getColumnIndex("isRec")));
            video.setVideoPath(cursor.getString(cursor.getColumnIndex("VideoPath")));
            video.setVideoType(cursor.getInt(cursor.getColumnIndex("VideoType")));
            video.setVideoCreateTime(cursor.getString(cursor.getColumnIndex("VideoCreateTime")));
            videos.add(video);
        }
        cursor.close();
        return videos;
    }

    /**
     * 按视频分组查询所有记录
     *
     * @param videoType 视频分组类型
     */
    public final ArrayList<VideoUploadInfo> getVideosByType(int videoType) {
        ArrayList<VideoUploadInfo> videos = new ArrayList<>();
        // VideoType is bound as a string. The column's INTEGER affinity converts it, so "2"
        // matches a stored 2.
        Cursor cursor = database.rawQuery(
                "SELECT * FROM videoInfo where VideoType=? order by _id DESC ",
                new String[]{videoType + ""});
        while (cursor.moveToNext()) {
            VideoUploadInfo video = new VideoUploadInfo();
            video.setId(cursor.getInt(cursor.getColumnIndex("_id")));
            video.setUid(cursor.getString(cursor.getColumnIndex("uid")));
            video.setFxRadio(cursor.getString(cursor.getColumnIndex("fxRadio")));
            video.setUserGroup(cursor.getString(cursor.getColumnIndex("userGroup")));
            video.setLpName(cursor.getString(cursor.getColumnIndex("lpName")));
            video.setVideoName(cursor.getString(cursor.getColumnIndex("vgType")));
            video.setLpDescribe(cursor.getString(cursor.getColumnIndex("lpDescribe")));
            video.setIsRec(cursor.getString(cursor.getColumnIndex("isRec")));
            video.setVideoPath(cursor.getString(cursor.getColumnIndex("VideoPath")));
            video.setVideoType(cursor.getInt(cursor.getColumnIndex("VideoType")));
            video.setVideoCreateTime(cursor.getString(cursor.getColumnIndex("VideoCreateTime")));
            videos.add(video);
        }
        cursor.close();
        return videos;
    }

    /**
     * 添加视频信息
     *
     * @param video
     */
    public final void insertVideo(VideoUploadInfo video) {
        database.beginTransaction();
        try {
            // This positional insert depends on the column order from onCreate. The null lets _id
            // autoincrement, followed by uid through VideoType, with the video name last in
            // vgType. If the table gains a column, SQLite rejects this statement until the value
            // list matches the new count.
            database.execSQL(
                    "INSERT INTO videoInfo VALUES(null, ?, ?, ? , ?, ?, ?,?,?,?,?)",
                    new Object[]{video.getUid(),
                            video.getFxRadio(), video.getUserGroup(),
                            video.getLpName(), video.getLpDescribe(),
                            video.getIsRec(), video.getVideoPath(),
                            video.getVideoCreateTime(), video.getVideoType(), video.getVideoName()});
            Log.e("UploadVideoDBManager", "添加数据到数据库成功");
            // Without this call, endTransaction rolls the insert back. If execSQL throws, this
            // line is skipped and the exception reaches the caller.
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    /**
     * 更新视频分组类型
     *
     * @param video
     */
    public final void updateVideoType(VideoUploadInfo video, int videoType) {
        // Changes only VideoType for the row with this id. An id with no row updates nothing and
        // raises no error.
        database.execSQL(
                "update videoInfo set VideoType=? where _id=?",
                new Object[]{videoType, video.getId()});
    }

    /**
     * 根据id查询视频分组类型
     *
     * @param video
     */
    public final int getVideoTypeById(VideoUploadInfo video) {
        Cursor cursor = database
                .rawQuery(
                        "select VideoType from videoInfo where _id=?",
                        new String[]{video.getId() + ""});
        // Returns 0 when no row has this id, which looks the same as a stored type of 0.
        int videoType = 0;
        if (cursor.moveToFirst()) {
            videoType = cursor.getInt(cursor.getColumnIndex("VideoType"));
        }
        cursor.close();
        return videoType;
    }

    /**
     * 关闭数据库
     */
    public final void close() {
        database.close();
    }

    public final void deleteVideo(VideoUploadInfo item) {
        // Deletes by _id only; an id with no matching row deletes nothing.
        database.delete("videoInfo", "_id = ?", new String[]{String.valueOf(item.getId())});
    }
}
