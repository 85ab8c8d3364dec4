/*
 * Lets the user tick any number of installed apps, saves them as delimited rows and then tells the
 * HomeButtonAccessibility service to reload. AppLoadTask2 fills appList in the background, and its
 * onPostExecute pre-ticks the apps stored under APP_LIST_KEY before it creates the adapter, so
 * appList and appAdapter are null until loading ends. Taps only flip checked flags in memory.
 * Nothing is written until saveSelection runs, either from the toolbar save button with a toast or
 * silently from onDestroy. saveSelection stores the ticked list and passes both strings to
 * syncSavedState, which prunes and renumbers the separate save_state string. An ActivityHelper is
 * started in onCreate and stopped on back or up navigation.
 */
package com.selsalor.tools.xHomeBar.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.selsalor.tools.xHomeBar.R;
import com.selsalor.tools.xHomeBar.adapter.AppListAdapter;
import com.selsalor.tools.xHomeBar.model.AppItem;
import com.selsalor.tools.xHomeBar.model.AppRecord;
import com.selsalor.tools.xHomeBar.service.HomeButtonAccessibility;
import com.selsalor.tools.xHomeBar.utils.ActivityHelper;
import com.selsalor.tools.xHomeBar.utils.Actions;
import com.selsalor.tools.xHomeBar.utils.AppLoadTask2;
import com.selsalor.tools.xHomeBar.utils.DeviceUtils;
import com.selsalor.tools.xHomeBar.utils.HomeBarUtils;
import com.selsalor.tools.xHomeBar.utils.RecyclerItemClickListener;

import java.util.ArrayList;

public class ActivityChooseApp extends AppCompatActivity {

    private String className = this.getClass().getSimpleName();
    RecyclerView recyclerView;
    AppListAdapter appAdapter;
    ArrayList<AppItem> appList;
    private Toolbar toolbar;


    private LinearLayout progressBar;
    /**
     * Key of the ticked-app list. Rows end with ___ and fields are split by -_-, both when
     * saveSelection writes them and when onPostExecute reads them back.
     */
    public static String APP_LIST_KEY = "arr_app";
    private ActivityHelper helper;
    Context context;


    // Rewrites the saved state so it no longer keeps apps that were unselected.
    private void syncSavedState(String list, String state) {
        // list holds only the rows ticked now. state is the older save_state string plus every
        // ticked row whose label it did not already contain, as built in saveSelection.
        ArrayList<AppRecord> statesSelled = HomeBarUtils.parseAppItemString(context, "-_-", "___", list);
        ArrayList<AppRecord> statesSaved = HomeBarUtils.parseAppItemString(context, "-_-", "___", state);
        String stateAppString = "";
        String stateRow = "";
        ArrayList<Integer> needDeleteIndex = new ArrayList<>();
        int removeCount = 0;
        int validStateApp = 0;
        // Only saved records with a non-empty packageName are counted. Pruning runs only when they
        // outnumber the ticked apps, for example 3 valid saved records against 2 ticked.
        for (int i=0; i<statesSaved.size(); i++) {
            if (!statesSaved.get(i).packageName.equals("")) {
                validStateApp++;
            }
        }
        if (validStateApp > statesSelled.size()) {
            if (statesSelled.size() == 0) {  // nothing selected
                for (int i=0; i<statesSaved.size(); i++) {
                    if (statesSaved.get(i).packageName.contains(".")) {   // drop saved app entries
                        statesSaved.remove(i);
                        // Stepping i back re-checks the slot that the removal shifted down, so
                        // neighbouring entries are not skipped.
                        i--;
                    }
                }
            } else {
                // A saved record is marked only when its packageName contains a dot and the scan
                // reaches the last ticked app without an equal packageName. A match breaks out
                // before that point, and records without a dot are never marked.
                for (int i=0; i<statesSaved.size(); i++) {
                    for (int j=0; j<statesSelled.size(); j++) {
                        if (!statesSaved.get(i).packageName.equals(statesSelled.get(j).packageName)) {
                            if (statesSaved.get(i).packageName.contains(".")) {
                                if (j == statesSelled.size()-1) {
                                    needDeleteIndex.add(i);
                                }
                            }
                        } else {
                            break;
                        }
                    }
                }
                for (int i=0; i<needDeleteIndex.size(); i++) {
                    // Indices were collected in ascending order, and each removal shifts later
                    // entries left by one. For marks [1, 3], index 1 is removed first, then 3 - 1
                    // = 2. Integer minus int gives an int, so remove(int) by index is chosen, not
                    // remove(Object).
                    statesSaved.remove(needDeleteIndex.get(i)-removeCount);
                    removeCount++;
                }
            }
            // Rows are rebuilt as index-_-label-_-count-_-packageName with a fresh index counting
            // from 0, so the surviving entries are renumbered without gaps.
            for (int i=0; i<statesSaved.size(); i++) {
                AppRecord app = statesSaved.get(i);
                stateRow = i + "-_-" + app.label + "-_-" + app.count + "-_-" + app.packageName;
                stateAppString += stateRow + "___";
            }
            DeviceUtils.saveString(ActivityChooseApp.this, "save_state", stateAppString);

        } else {
            // When no pruning is needed, the saved records are still re-serialized and renumbered
            // the same way, with nothing dropped.
            for (int i=0; i<statesSaved.size(); i++) {
                AppRecord app = statesSaved.get(i);
                stateRow = i + "-_-" + app.label + "-_-" + app.count + "-_-" + app.packageName;
                stateAppString += stateRow + "___";
            }
            DeviceUtils.saveString(ActivityChooseApp.this, "save_state", stateAppString);
        }
    }


    /**
     * Ticked apps get ids from 101 upward in list order. For example, three ticked apps become
     * rows 101, 102 and 103, each written as id-_-packageName-_-label followed by ___.
     */
    public void saveSelection(boolean showToast) {
        try {
            int idCount=100;
            String list = "";
            String state = HomeBarUtils.getTrayString(context, "save_state", "");
            for (AppItem app: appList) {
                if (app.checked) {
                    idCount++;
                    String row = idCount + "-_-" + app.packageName + "-_-" + app.label;
                    // This is a substring test on the whole state string, not a per-row
                    // comparison. A label that occurs anywhere in it stops the row from being
                    // appended.
                    if (!state.contains(app.label)) {
                        state += row + "___";
                    }
                    list += row + "___";
                }
            }
            DeviceUtils.saveString(this, APP_LIST_KEY, list);
            syncSavedState(list, state);
            if (showToast) {
                Toast.makeText(context, "Save sucess !", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            Toast.makeText(context, "Save error ! Please try again", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
        // The service is asked to refresh after every save attempt, whether or not it succeeded.
        Intent intent = new Intent(ActivityChooseApp.this,HomeButtonAccessibility.class);
        intent.setAction(Actions.ACTION_REFRESH_APPS);
        startService(intent);
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The fade pair replaces the default exit animation, and helper.stop() balances the
        // helper.start() in onCreate.
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        helper.stop();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fcenter_activity_choose_app);

        context = this;

        recyclerView = (RecyclerView) findViewById(R.id.rv_choose_app);
        progressBar = (LinearLayout) findViewById(R.id.progressBar);

        recyclerView.setLayoutManager(new GridLayoutManager(this, 1, GridLayoutManager.VERTICAL, false));
        // The adapter is created only inside onPostExecute, so appAdapter stays null until the
        // task finishes. onQueryTextChange guards against that.
        new AppLoadTask2(ActivityChooseApp.this, progressBar) {
            @Override
            protected void onPostExecute(ArrayList<AppItem> listApps){
                super.onPostExecute(listApps);
                appList = listApps;
                ArrayList<AppRecord> listSelect = HomeBarUtils.loadAppItems(context, "-_-", "___", APP_LIST_KEY);

                // Each saved record ticks at most one loaded app: the first whose label equals the
                // record's packageName field and whose packageName equals its label field. The
                // fields are compared crosswise, and records with no match are ignored.
                if (listSelect.size() > 0) {
                    for (int index=0; index<listSelect.size(); index++) {
                        AppRecord app = listSelect.get(index);
                        boolean canBreak = false;
                        for (int indexList=0; indexList<appList.size(); indexList++) {
                            AppItem item = appList.get(indexList);
                            if (item.label.equals(app.packageName) &&
                                    item.packageName.equals(app.label)) {
                                appList.get(indexList).checked = true;
                                canBreak = true;
                            }
                            if (canBreak) break;
                        }
                    }
                }

                appAdapter = new AppListAdapter(appList, ActivityChooseApp.this);
                recyclerView.setAdapter(appAdapter);
            }
        }.execute();

        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(context, recyclerView, new RecyclerItemClickListener.ItemClickCallback() {
            @Override
            public void onItemClick(int position) {
                // sortOrder, not the on-screen position, is used as the index into appList. The
                // right item is toggled only while sortOrder equals that item's place in the full
                // list.
                int realIndex = appAdapter.getItem(position).sortOrder;
                AppItem selectedItem = appList.get(realIndex);
                if (appList.get(realIndex).checked) {
                    selectedItem.checked = false;
                } else {
                    selectedItem.checked = true;
                }
                appAdapter.notifyDataSetChanged();
            }
        }));

        // Toolbar setup failures are only logged, so the screen still opens without an action bar.
        try {
            toolbar = (Toolbar) findViewById(R.id.toolbar);
            toolbar.setTitle(getString(R.string.title_show_list_quick_app));
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        } catch (Exception e) {
            e.printStackTrace();
        }

        helper = new ActivityHelper(context);
        helper.start();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_menu, menu);
        MenuItem searchItem = menu.findItem(R.id.action_search);
        MenuItem saveItem = menu.findItem(R.id.menu_settings_sellect);

        SearchView searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // While apps are still loading the adapter is null, so typing filters nothing.
                if (appAdapter != null) appAdapter.getFilter().filter(newText);
                return true;
            }
        });

        // The save entry is a custom action view, and its btn_save text receives the click and
        // calls saveSelection with a toast.
        TextView text = (TextView) MenuItemCompat.getActionView(saveItem).findViewById(R.id.btn_save);
        text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveSelection(true);
            }
        });

        return true;
    }

    @Override
    protected void onDestroy() {
        // Leaving the screen by any route saves silently, so ticks are kept even if save was never
        // pressed. It also sends one more refresh request to the service.
        saveSelection(false);
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
            // Up navigation mirrors onBackPressed: it closes with a fade and stops the helper.
            case android.R.id.home:
                this.finish();
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                helper.stop();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }
}
