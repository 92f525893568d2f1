/*
 * Shows every image known to MediaStore in a grid, newest first, and lets the user toggle up to a
 * maximum count of paths. onCreate wires the title buttons and the grid's click handler. It then
 * loads photos right away if read permission is held, or asks for it and loads in
 * onRequestPermissionsResult. The photos and selected lists are shared by the click handler, the
 * adapter and the result intent. Each change to them is followed by notifyDataSetChanged so the
 * grid redraws its highlights.
 */
package com.lordatix.communityclient.utils;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lordatix.communityclient.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** Lists the device's pictures; "完成" returns the chosen paths as "SELECTED_PHOTOS". */
public class PhotoPickerActivity extends Activity implements View.OnClickListener {
    public static final String EXTRA_MAX_COUNT = "MAX_COUNT";
    /**
     * Devices on Android 13 and above need READ_MEDIA_IMAGES; older ones need
     * READ_EXTERNAL_STORAGE. The choice is made once, when the class loads.
     */
    private static final String PERMISSION = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
            ? "android.permission.READ_MEDIA_IMAGES" : "android.permission.READ_EXTERNAL_STORAGE";
    /**
     * Adapter positions index straight into this list, in the order the MediaStore query returned
     * the rows.
     */
    private List<String> photos = new ArrayList<String>();
    /**
     * This is declared as an ArrayList because putStringArrayListExtra requires one. Paths keep
     * the order in which they were tapped.
     */
    private ArrayList<String> selected = new ArrayList<String>();
    private int maxCount;
    private PhotoAdapter adapter = new PhotoAdapter();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_picker);
        // A caller that sets no limit gets 9.
        maxCount = getIntent().getIntExtra(EXTRA_MAX_COUNT, 9);
        findViewById(R.id.title_back).setOnClickListener(this);
        findViewById(R.id.title_right_name).setOnClickListener(this);
        GridView grid = (GridView) findViewById(R.id.photo_grid);
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String path = photos.get(position);
                // A tap toggles the path. An unselected path is added only while fewer than
                // maxCount are chosen; for example, with maxCount 3 and 3 chosen, a fourth tap
                // shows a toast and adds nothing.
                if (selected.contains(path)) {
                    selected.remove(path);
                } else if (selected.size() < maxCount) {
                    selected.add(path);
                } else {
                    ToastUtil.show(PhotoPickerActivity.this, "最多选择" + maxCount + "张照片");
                }
                adapter.notifyDataSetChanged();
            }
        });
        // The request uses code 1, and the answer arrives in onRequestPermissionsResult.
        if (ContextCompat.checkSelfPermission(this, PERMISSION) == PackageManager.PERMISSION_GRANTED) {
            loadPhotos();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{PERMISSION}, 1);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // If the permission is denied, or the request is cancelled and grantResults is empty, the
        // grid stays empty.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            loadPhotos();
        }
    }

    private void loadPhotos() {
        // Only the DATA column, the file path, is fetched, sorted by DATE_ADDED descending.
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                // Column 0 is DATA, because it is the only column requested.
                photos.add(cursor.getString(0));
            }
            cursor.close();
        }
        // This runs even when the query returned null, so the grid is always refreshed.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        // Back finishes without setting a result, so the caller receives RESULT_CANCELED and no
        // paths.
        switch (v.getId()) {
            case R.id.title_back:
                finish();
                break;
            case R.id.title_right_name:
                Intent data = new Intent();
                // The list may be empty if the user pressed the button without choosing anything.
                data.putStringArrayListExtra("SELECTED_PHOTOS", selected);
                setResult(RESULT_OK, data);
                finish();
                break;
        }
    }

    private class PhotoAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return photos.size();
        }

        @Override
        public Object getItem(int position) {
            return photos.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // convertView can only be a view this adapter created earlier, so the cast holds.
            SimpleDraweeView view = (SimpleDraweeView) convertView;
            if (view == null) {
                view = new SimpleDraweeView(PhotoPickerActivity.this);
                // Each cell is a third of the screen width tall and fills its column's width.
                int size = ScreenUtils.getScreenW(PhotoPickerActivity.this) / 3;
                view.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, size));
            }
            String path = photos.get(position);
            view.setImageURI(Uri.fromFile(new File(path)));
            boolean checked = selected.contains(path);
            // A selected cell gets 8 px padding so the theme-color background shows as a frame.
            // Unselected cells are reset to 0 and transparent because views are recycled.
            view.setPadding(checked ? 8 : 0, checked ? 8 : 0, checked ? 8 : 0, checked ? 8 : 0);
            view.setBackgroundColor(checked ? getResources().getColor(R.color.themecolor) : 0);
            return view;
        }
    }
}
