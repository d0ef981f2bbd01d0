// Stand-in for com.xinlan.imageeditlibrary.picchooser.SelectPictureActivity (image editor library, not
// served by any registry): lists the pictures in the external DCIM and Pictures folders, newest first,
// and returns the chosen one's path in the "imgPath" extra. With no picture it finishes with
// RESULT_CANCELED. Views are built in code.
package com.xinlan.imageeditlibrary.picchooser;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class SelectPictureActivity extends Activity {
    public static final String IMAGE_PATH = "imgPath";

    private final List<File> pictures = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        collect(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM));
        collect(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES));
        if (pictures.isEmpty()) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        pictures.sort((a, b) -> Long.compare(b.lastModified(), a.lastModified()));

        ListView list = new ListView(this);
        list.setAdapter(new PictureAdapter());
        list.setOnItemClickListener((parent, view, position, id) -> {
            Intent data = new Intent();
            data.putExtra(IMAGE_PATH, pictures.get(position).getAbsolutePath());
            setResult(RESULT_OK, data);
            finish();
        });
        setContentView(list);
    }

    private void collect(File dir) {
        File[] files = dir == null ? null : dir.listFiles();
        if (files == null) return;
        for (File f : files) {
            if (f.getName().startsWith(".")) continue;
            if (f.isDirectory()) {
                collect(f);
            } else if (isPicture(f.getName())) {
                pictures.add(f);
            }
        }
    }

    private static boolean isPicture(String name) {
        String n = name.toLowerCase(Locale.ROOT);
        return n.endsWith(".jpg") || n.endsWith(".jpeg") || n.endsWith(".png") || n.endsWith(".webp")
                || n.endsWith(".bmp");
    }

    private class PictureAdapter extends BaseAdapter {
        private final int thumbSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 72,
                getResources().getDisplayMetrics());

        @Override
        public int getCount() {
            return pictures.size();
        }

        @Override
        public Object getItem(int position) {
            return pictures.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LinearLayout row = (LinearLayout) convertView;
            if (row == null) {
                row = new LinearLayout(SelectPictureActivity.this);
                row.setOrientation(LinearLayout.HORIZONTAL);
                row.setGravity(Gravity.CENTER_VERTICAL);
                ImageView thumb = new ImageView(SelectPictureActivity.this);
                thumb.setScaleType(ImageView.ScaleType.CENTER_CROP);
                row.addView(thumb, new LinearLayout.LayoutParams(thumbSize, thumbSize));
                TextView name = new TextView(SelectPictureActivity.this);
                name.setPadding(thumbSize / 4, 0, 0, 0);
                row.addView(name, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
            }
            File picture = pictures.get(position);
            Glide.with(SelectPictureActivity.this).load(picture).into((ImageView) row.getChildAt(0));
            ((TextView) row.getChildAt(1)).setText(picture.getName());
            return row;
        }
    }
}
