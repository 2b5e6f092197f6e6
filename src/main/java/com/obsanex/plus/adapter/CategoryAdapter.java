/*
 * Shows one category name per row, using the list given to ArrayAdapter. getView inflates
 * item_category only when no recycled row is offered, and otherwise reuses the holder stored in
 * the row's tag.
 */
package com.obsanex.plus.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.obsanex.plus.R;
import com.obsanex.plus.model.Category;

import java.util.ArrayList;

public class CategoryAdapter extends ArrayAdapter<Category> {
    /**
     * Must be non-null: getCount, getView and getItem all read it with no null check.
     */
    private ArrayList<Category> categories;
    private Context context;
    private final LayoutInflater inflater;

    public CategoryAdapter(ArrayList<Category> categories, Context context) {
        super(context,0, categories);
        this.categories = categories;
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Caches the single name view of a row so recycling skips the lookup.
     */
    static class CategoryViewHolder {
        private TextView nameView;

        public CategoryViewHolder(View view) {
            nameView = (TextView) view.findViewById(R.id.tvCategoryName);
        }
    }

    @Override
    public int getCount() {
        return categories.size();
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        CategoryViewHolder categoryViewHolder = null;
        // A null view means no recycled row, so one is inflated and given a holder in its tag.
        // Later calls for that row take the else branch.
        if (view == null) {
            view = inflater.inflate(R.layout.item_category, viewGroup, false);
            categoryViewHolder = new CategoryViewHolder(view);
            view.setTag(categoryViewHolder);
        } else {
            categoryViewHolder = (CategoryViewHolder) view.getTag();
        }
        // The text is overwritten on every call, so a recycled row never shows an old name.
        categoryViewHolder.nameView.setText(categories.get(i).getName());
        return view;

    }

    @Override
    public @Nullable
    Category getItem(int i) {
        return categories.get(i);
    }
}
