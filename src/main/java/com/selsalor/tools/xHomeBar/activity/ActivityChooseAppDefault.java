/*
 * Lets the user pick at most one installed app under a preference key chosen by the caller, and
 * saves it on every tap. The key arrives as the choose_app_default intent extra. The load task's
 * onPostExecute pre-ticks the app stored under that key before building the adapter. Taps keep a
 * single selection in appList and write either a full row or an empty string under the key.
 */
package com.selsalor.tools.xHomeBar.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.LinearLayout;

import com.selsalor.tools.xHomeBar.R;
import com.selsalor.tools.xHomeBar.adapter.AppListAdapter;
import com.selsalor.tools.xHomeBar.model.AppItem;
import com.selsalor.tools.xHomeBar.model.AppRecord;
import com.selsalor.tools.xHomeBar.utils.AppLoadTask2;
import com.selsalor.tools.xHomeBar.utils.DeviceUtils;
import com.selsalor.tools.xHomeBar.utils.HomeBarUtils;
import com.selsalor.tools.xHomeBar.utils.RecyclerItemClickListener;

import java.util.ArrayList;

public class ActivityChooseAppDefault extends AppCompatActivity {

    RecyclerView recyclerView;
    AppListAdapter appAdapter;
    ArrayList<AppItem> appList;
    /**
     * Key taken from the intent extra. It stays null when the intent has no extras and is then
     * passed as null to both the read and the write.
     */
    String defaultKey;
    private DeviceUtils prefsHelper;
    private Toolbar toolbar;
    Context context;

    private String extraKeyName = "choose_app_default";

    private LinearLayout progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fcenter_activity_choose_app);

        context = this;
        prefsHelper = new DeviceUtils(this);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            defaultKey = extras.getString(extraKeyName);
        }

        recyclerView = (RecyclerView) findViewById(R.id.rv_choose_app);
        progressBar = (LinearLayout) findViewById(R.id.progressBar);

        recyclerView.setLayoutManager(new GridLayoutManager(this, 1, GridLayoutManager.VERTICAL, false));

        new AppLoadTask2(ActivityChooseAppDefault.this, progressBar) {
            @Override
            protected void onPostExecute(ArrayList<AppItem> listApps){
                super.onPostExecute(listApps);
                appList = listApps;
                // Matching is crosswise: the loaded label is compared with the record's
                // packageName and the loaded packageName with the record's label. Only the first
                // hit is ticked.
                ArrayList<AppRecord> listSelect = HomeBarUtils.parseSingleAppItem(context, "-_-", defaultKey);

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

                appAdapter = new AppListAdapter(appList, ActivityChooseAppDefault.this);
                recyclerView.setAdapter(appAdapter);
            }
        }.execute();

        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(context, recyclerView, new RecyclerItemClickListener.ItemClickCallback() {
            @Override
            public void onItemClick(int position) {
                // The position indexes appList directly, since this screen applies no search
                // filter.
                AppItem selectedItem = appList.get(position);
                if (appList.get(position).checked) {
                    selectedItem.checked = false;
                } else {
                    // Ticking a new item unticks all the others, so at most one app stays
                    // selected. Tapping the ticked one leaves none selected.
                    for (int i = 0; i < appList.size(); i++) {
                        if (i != position) {
                            appList.get(i).checked = false;
                        } else {
                            appList.get(i).checked = true;
                        }
                    }
                }


                try {
                    // An empty string is stored when the selection was cleared, replacing the
                    // earlier row under defaultKey.
                    String row = selectedItem.checked ? "1-_-" + selectedItem.activityName + "-_-" + selectedItem.packageName + "-_-" + selectedItem.label : "";
                    DeviceUtils.saveString(ActivityChooseAppDefault.this, defaultKey, row);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // This runs even if saving threw, so the screen can show a tick that was not
                // stored.
                appAdapter.notifyDataSetChanged();
            }
        }));

        // Toolbar errors are only logged, and the list still works without an action bar.
        try {
            toolbar = (Toolbar) findViewById(R.id.toolbar);
            toolbar.setTitle(getString(R.string.title_show_list_app_default));
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Nothing is inflated, so the toolbar keeps only the up button.
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
            // Up just closes the screen. The choice was already saved on each tap, so nothing is
            // written here.
            case android.R.id.home:
                this.finish();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

}
