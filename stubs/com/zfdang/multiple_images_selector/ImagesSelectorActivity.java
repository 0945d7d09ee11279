// Stand-in for the multiple-images selector library: a plain checkable list of the image files in
// the device's pictures and camera folders. It takes the library's extras and returns the checked
// paths as "selector_results" with RESULT_OK; Back cancels (RESULT_CANCELED).
package com.zfdang.multiple_images_selector;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.util.SparseBooleanArray;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

public class ImagesSelectorActivity extends Activity {
    private final ArrayList<String> paths = new ArrayList<>();
    private ListView list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent in = getIntent();
        final int max = in.getIntExtra("selector_max_image_number", 9);
        int min = in.getIntExtra("selector_min_image_size", 0);
        // Only image files lying directly in these two folders are listed; their subfolders are
        // not searched. The library's selector finds the device's images through the media store
        // instead.
        for (String dir : new String[]{Environment.DIRECTORY_PICTURES, Environment.DIRECTORY_DCIM + "/Camera"}) {
            File[] files = Environment.getExternalStoragePublicDirectory(dir).listFiles();
            if (files == null) continue;
            for (File f : files) {
                String name = f.getName().toLowerCase(Locale.ROOT);
                if (f.isFile() && f.length() >= min
                        && (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png")))
                    paths.add(f.getAbsolutePath());
            }
        }
        list = new ListView(this);
        list.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice, paths));
        ArrayList<String> initial = in.getStringArrayListExtra("selector_initial_selected_list");
        if (initial != null) {
            for (String p : initial) {
                if (paths.contains(p)) list.setItemChecked(paths.indexOf(p), true);
            }
        }
        // The list checks a tapped row itself; past the limit the tap is undone.
        list.setOnItemClickListener((parent, view, position, id) -> {
            if (list.getCheckedItemCount() > max) list.setItemChecked(position, false);
        });
        Button done = new Button(this);
        done.setText(android.R.string.ok);
        done.setOnClickListener(v -> {
            ArrayList<String> checked = new ArrayList<>();
            SparseBooleanArray states = list.getCheckedItemPositions();
            for (int i = 0; i < paths.size(); i++) {
                if (states.get(i)) checked.add(paths.get(i));
            }
            setResult(RESULT_OK, new Intent().putStringArrayListExtra("selector_results", checked));
            finish();
        });
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(done);
        root.addView(list, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);
    }
}
