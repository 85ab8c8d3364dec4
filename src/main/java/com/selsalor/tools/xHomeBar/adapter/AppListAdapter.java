/*
 * Binds AppItem objects to RecyclerView rows that show an icon, two text lines and a switch, and
 * narrows the rows through a Filter. The constructor stores the given list as both the full set
 * (allItems) and the shown set (items). getFilter builds a Filter whose performFiltering picks
 * matching rows from allItems and whose publishResults swaps them into items and redraws.
 * getItemCount, getItem and onBindViewHolder all read items, so positions refer to the currently
 * filtered list.
 */
package com.selsalor.tools.xHomeBar.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selsalor.tools.xHomeBar.R;
import com.selsalor.tools.xHomeBar.model.AppItem;

import java.util.ArrayList;

public final class AppListAdapter extends RecyclerView.Adapter implements Filterable {
    private Context context;
    private ArrayList<AppItem> items;
    /**
     * allItems is never reassigned after construction, so each new query filters the full list
     * rather than the previous result.
     */
    private ArrayList<AppItem> allItems;

    public AppListAdapter(ArrayList<AppItem> items, Context context) {
        this.items = items;
        // allItems keeps the complete list; items holds whatever set is currently shown after
        // filtering.
        this.allItems = items;
        this.context = context;
    }

    public final int getItemCount() {
        return this.items.size();
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new AppViewHolder(LayoutInflater.from(this.context).inflate(R.layout.fcenter_item_app, parent, false));
    }

    /**
     * getItem indexes the filtered list, so callers must pass positions from the current display,
     * not from the original list.
     */
    public final AppItem getItem(int position) {
        return this.items.get(position);
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        AppViewHolder viewHolder = (AppViewHolder) holder;
        viewHolder.appName.setText(this.items.get(position).packageName);
        viewHolder.appPackage.setText(this.items.get(position).label);
        viewHolder.appIcon.setImageDrawable(this.items.get(position).icon);
        // Both branches set the switch because holders are recycled; dropping one would leave the
        // state of whichever row this holder showed before.
        if (this.items.get(position).checked == true) viewHolder.switchButton.setChecked(true);
        else viewHolder.switchButton.setChecked(false);

    }

    public final Filter getFilter() {
        return new Filter() {
            @Override
            protected final FilterResults performFiltering(CharSequence constraint) {
                // Matching is a case-insensitive substring test on package name or label: the
                // query "Map" becomes "map" and matches a label "My Maps". An empty query returns
                // allItems itself, so every row comes back.
                String charString = constraint.toString().toLowerCase();
                ArrayList<AppItem> shownItems;
                if (charString.isEmpty()) {
                    shownItems = allItems;
                } else {
                    ArrayList<AppItem> filteredList = new ArrayList<>();
                    for (AppItem row : allItems) {
                        if (row.packageName.toLowerCase().contains(charString) || row.label.toLowerCase().contains(charString)) {
                            filteredList.add(row);
                        }
                    }
                    shownItems = filteredList;
                }

                FilterResults filterResults = new FilterResults();
                filterResults.values = shownItems;
                return filterResults;
            }

            @SuppressWarnings("unchecked")
            @Override
            protected final void publishResults(CharSequence constraint, FilterResults results) {
                // Filter runs performFiltering on a worker thread and publishResults on the main
                // thread, so items is swapped on the main thread just before notifyDataSetChanged.
                items = (ArrayList<AppItem>) results.values;
                AppListAdapter.this.notifyDataSetChanged();
            }
        };
    }

    final class AppViewHolder extends RecyclerView.ViewHolder {
        SwitchCompat switchButton;
        TextView appName;
        TextView appPackage;
        LinearLayout clickLayout;
        ImageView appIcon;

        public AppViewHolder(View itemView) {
            super(itemView);
            this.appIcon = (ImageView) itemView.findViewById(R.id.im_item_app);
            this.appName = (TextView) itemView.findViewById(R.id.tv_item_app);
            this.appPackage = (TextView) itemView.findViewById(R.id.tv_item_app_packet);
            this.clickLayout = (LinearLayout) itemView.findViewById(R.id.liner_item_app_click);
            this.switchButton = (SwitchCompat) itemView.findViewById(R.id.switchButton);
        }
    }
}
