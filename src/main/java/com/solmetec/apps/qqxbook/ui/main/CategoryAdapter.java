/*
 * Adapter that lists Category objects by name; setList replaces the rows with a copy of the given
 * list and refreshes the grid.
 */
package com.solmetec.apps.qqxbook.ui.main;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.solmetec.apps.qqxbook.R;
import com.solmetec.apps.qqxbook.model.Category;

import java.util.ArrayList;
import java.util.List;

/**
 * Category grid cells, each showing the category's name.
 */
public class CategoryAdapter extends BaseAdapter {
    private Context context;
    private List<Category> categories = new ArrayList<>();

    public CategoryAdapter(Context context) {
        this.context = context;
    }

    public void setList(List<Category> list) {
        // Copied, so the caller may keep changing its own list.
        categories = new ArrayList<>(list);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return categories.size();
    }

    @Override
    public Category getItem(int position) {
        return categories.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.category_item, parent, false);
        }
        ((TextView) convertView).setText(getItem(position).strName);
        return convertView;
    }
}
