/*
 * Adapts a list of string maps to list rows. Each row view is inflated once and then reused
 * through convertView. The adapter holds the caller's list itself, so rows added to or removed
 * from that list change what getCount and getView see.
 */
package com.dorsaNo;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Shows the title, artist and duration of each map in a row; a row's item id is its "id" value.
 */
public class LazyAdapter extends BaseAdapter {

    private final ArrayList<HashMap<String, String>> data;
    private final LayoutInflater inflater;

    public LazyAdapter(Activity activity, ArrayList<HashMap<String, String>> d) {
        data = d;
        inflater = activity.getLayoutInflater();
    }

    public int getCount() {
        return data.size();
    }

    public Object getItem(int position) {
        return data.get(position);
    }

    public long getItemId(int position) {
        // Every map needs a numeric "id"; a missing or non-numeric value makes parseLong throw.
        return Long.parseLong(data.get(position).get("id"));
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View vi = convertView;
        // The layout is inflated only when there is no recycled view; passing false keeps it out
        // of the parent until the list adds it.
        if (vi == null) vi = inflater.inflate(R.layout.list_row, parent, false);
        HashMap<String, String> item = data.get(position);
        ((TextView) vi.findViewById(R.id.title)).setText(item.get("title"));
        ((TextView) vi.findViewById(R.id.artist)).setText(item.get("artist"));
        ((TextView) vi.findViewById(R.id.duration)).setText(item.get("duration"));
        return vi;
    }
}
