/*
 * Lets the user browse external storage and pick a video file to hand to LocalVideoUploads.
 * loadDirectory is the one place that reads a folder: it sets currentPath, shows it in the path
 * text and refills fileList. Both the grid adapter and the list adapter are built over that same
 * fileList, so each move only needs a notify. Folder clicks in either view, the back key and the
 * back button all change currentPath through loadDirectory, and going up from the storage root
 * closes the screen. The options menu switches between the grid and list views over the same list.
 */
package com.calvevo.etcast.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.calvevo.etcast.R;
import com.calvevo.etcast.adapter.FileChooserGridAdapter;
import com.calvevo.etcast.adapter.FileChooserListAdapter;
import com.calvevo.etcast.model.FileInfo;
import com.calvevo.etcast.util.FileLoader;
import com.calvevo.etcast.util2.ThumbnailUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class FileChooserActivity extends Activity {

    Context context;

    /**
     * Handed to both adapters and cleared in onDestroy.
     */
    FileLoader fileLoader;

    //当前路径
    private String currentPath;
    //磁盘根路径
    private String rootPath = "/";
    //文件列表
    private ArrayList<FileInfo> fileList;
    //网格文件视图
    private GridView gridView;
    //列表文件视图
    private ListView listView;
    //网格适配器
    private FileChooserGridAdapter gridAdapter;
    //列表适配器
    private FileChooserListAdapter listAdapter;
    // 返回按钮
    private LinearLayout backFolderLayout;
    //当前路径说明文本
    private TextView pathText;

    /**
     * Builds the views and points both path fields at the external storage directory, so that
     * directory is the top goUp will not leave. The grid is filled before the list view is looked
     * up, and the list adapter stays null until list mode is chosen from the menu.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Must come before setContentView; Android refuses window features once content has been
        // added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.filechooser_show);

        context = this;

        fileLoader = new FileLoader();

        //返回上级目录按钮
        backFolderLayout = (LinearLayout) findViewById(R.id.imgBackFolder);
        backFolderLayout.setOnClickListener(backClickListener);

        //当前路径说明文本
        pathText = (TextView) findViewById(R.id.tvPath);

        //网格文件视图
        gridView = (GridView) findViewById(R.id.gvFileChooser);
        // The grid shows this hint whenever its adapter reports no items, for example for a folder
        // holding only hidden or non-video files.
        gridView.setEmptyView(findViewById(R.id.tvEmptyHint));
        gridView.setOnItemClickListener(gridItemClickListener);

        //当前访问的路径
        currentPath = Environment.getExternalStorageDirectory().getPath();
        // rootPath equals the starting path, so goUp finishes the screen at this directory instead
        // of climbing above it.
        rootPath = Environment.getExternalStorageDirectory().getPath();
        if (currentPath != null || !currentPath.equals("")) {
            initGrid(currentPath);
        } else {
            initGrid(rootPath);
        }

        //列表文件视图
        listView = (ListView) findViewById(R.id.lvFileDownloadChoser);
        listView.setOnItemClickListener(listItemClickListener);
    }

    @Override
    protected void onDestroy() {
        // Releases what the loader holds before the activity goes away; both adapters were given
        // this same loader.
        fileLoader.clear();
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Ids 1 and 2 are the cases handled in onOptionsItemSelected, so changing one means
        // changing the other.
        menu.add(0, 1, 0, R.string.Tiling);
        menu.add(0, 2, 0, R.string.Lists);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case 1:
                // Grid mode rereads currentPath and builds a new grid adapter, so the view shows
                // the folder the user was in when switching.
                gridView.setVisibility(View.VISIBLE);
                listView.setVisibility(View.GONE);
                initGrid(currentPath);
                break;
            case 2:
                gridView.setVisibility(View.GONE);
                listView.setVisibility(View.VISIBLE);
                // List mode rereads the folder first, then wraps the same fileList in a new list
                // adapter each time it is chosen.
                loadDirectory(currentPath);
                listAdapter = new FileChooserListAdapter(this, fileList, fileLoader);
                listView.setAdapter(listAdapter);
                listAdapter.notifyDataSetChanged();
                break;
        }
        // Returns true for every item, including ids not handled above.
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the press is handled; BACK is consumed so goUp replaces the default finish, and
        // other keys fall through to the platform.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_BACK:
                    goUp();
                    return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 按钮点击监听
     */
    private View.OnClickListener backClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.imgBackFolder:
                    goUp();
                    break;
            }
        }
    };


    /**
     * 返回上级目录，已在根目录时关闭页面
     */
    private void goUp() {
        // Plain string comparison against rootPath. Example: from <root>/Movies, getParent gives
        // <root>, which is loaded; the next press then takes the else branch and closes the
        // screen.
        if (!currentPath.equals(rootPath)) {
            File file = new File(currentPath);
            String parentPath = file.getParent();
            loadDirectory(parentPath);
        } else {
            // RESULT_CANCELED tells a caller that used startActivityForResult that nothing was
            // picked.
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    /**
     * Loads the folder before creating the adapter, so the new adapter starts over a filled list;
     * it replaces any earlier grid adapter.
     */
    private void initGrid(String path) {

        loadDirectory(path);
        gridAdapter = new FileChooserGridAdapter(this, fileList, fileLoader);
        gridView.setAdapter(gridAdapter);
    }


    /**
     * 加载磁盘文件
     */
    private void loadDirectory(String path) {
        // currentPath and the label change even when the folder turns out to be unreadable below.
        currentPath = path;
        pathText.setText(currentPath);

        // The list object is created once and afterwards only cleared and refilled, because the
        // adapters hold this same instance.
        if (fileList == null) {
            fileList = new ArrayList<FileInfo>();

        }
        if (!fileList.isEmpty()) {
            fileList.clear();
        }

        File file = new File(path);
        File[] files = file.listFiles();
        // listFiles gives null when the path is not a readable directory; the list is then left
        // empty and the method returns before notifying the adapters.
        if (files == null) {
            return;
        }

        ArrayList<FileInfo> entries = new ArrayList<FileInfo>();
        // One formatter per load; modification times are shown to the second.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        for (int i = 0; i < files.length; i++) {

            File tempFile = files[i];

            // Hidden entries, such as dot-files, are never listed.
            if (tempFile.isHidden()) {
                continue;
            }

            String filePath = tempFile.getAbsolutePath();
            String fileName = tempFile.getName();
            String modify = sdf.format(tempFile.lastModified());
            boolean isDir = tempFile.isDirectory();
            // Size is bytes divided by 1000 with integer truncation: 2,500 bytes gives 2, and
            // anything under 1000 bytes gives 0.
            long fileSize = tempFile.length() / 1000;
            String extension = "";
            // A name with a dot after its first character is kept only if its suffix, dot
            // included, is in ThumbnailUtil.videoExtensions; "clip.mp4" is tested with ".mp4".
            // This test applies to folders as well as files, and names with no such dot, such as
            // "Movies", skip it and are kept.
            if (fileName.lastIndexOf(".") > 0) {
                extension = fileName.substring(fileName.lastIndexOf("."));
                if (!ThumbnailUtil.videoExtensions.contains(extension)) {
                    continue;
                }
            }

            FileInfo fileInfo = new FileInfo(filePath, fileName, modify, isDir, fileSize);
            entries.add(fileInfo);
        }
        // Entries are collected first and appended in one step, in listFiles order, which is not
        // sorted.
        fileList.addAll(entries);
        // Either adapter may still be null; the one that exists is refreshed in place over the
        // same list.
        if (gridAdapter != null)
            gridAdapter.notifyDataSetChanged();
        if (listAdapter != null)
            listAdapter.notifyDataSetChanged();
    }

    /**
     * 网格点击监听
     */
    private AdapterView.OnItemClickListener gridItemClickListener = new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            // The position indexes fileList as it was last loaded, read through the adapter's
            // getItemAt.
            FileInfo fileInfo = ((FileChooserGridAdapter) parent.getAdapter()).getItemAt(position);
            if (fileInfo.isDirectory()) {
                // A folder replaces the listing in place; the only way back is the parent path
                // used by goUp.
                loadDirectory(fileInfo.getFilePath());

            } else {

                // Files go to LocalVideoUploads with the absolute path in "VideoPath" and the
                // string "no" in "isRec"; this screen stays open beneath it.
                Intent intent = new Intent();
                intent.setClass(context, LocalVideoUploads.class);
                intent.putExtra("VideoPath", fileInfo.getFilePath());
                intent.putExtra("isRec", "no");

                startActivity(intent);

            }
        }
    };
    /**
     * 列表点击监听
     */
    private AdapterView.OnItemClickListener listItemClickListener = new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Same behaviour as the grid listener, but it reads from the list adapter.
            FileInfo fileInfo = ((FileChooserListAdapter) parent.getAdapter()).getItemAt(position);
            if (fileInfo.isDirectory()) {
                loadDirectory(fileInfo.getFilePath());
            } else {
                Intent intent = new Intent();
                intent.setClass(context, LocalVideoUploads.class);
                intent.putExtra("VideoPath", fileInfo.getFilePath());
                intent.putExtra("isRec", "no");

                startActivity(intent);
            }

        }
    };

    /**
     * Layout click handler that closes the screen at once, unlike the back key, which walks up
     * through folders first.
     */
    public void FileChooserBack(View v) {

        System.gc();
        FileChooserActivity.this.finish();
    }

}
