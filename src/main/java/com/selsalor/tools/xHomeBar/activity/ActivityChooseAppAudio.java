/*
 * Lets the user pick at most one installed app for the audio list and saves the choice on every
 * tap. AudioAppLoadTask loads the apps, and its onPostExecute ticks the one stored under
 * arr_app_audio before it builds the adapter. Each tap keeps a single selection in appList, writes
 * a row or an empty string to arr_app_audio, and updates three tray keys. There is no search menu,
 * so adapter positions are used directly as appList indices.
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
import com.selsalor.tools.xHomeBar.adapter.AudioListAdapter;
import com.selsalor.tools.xHomeBar.model.AppItem;
import com.selsalor.tools.xHomeBar.model.AppRecord;
import com.selsalor.tools.xHomeBar.utils.AudioAppLoadTask;
import com.selsalor.tools.xHomeBar.utils.DeviceUtils;
import com.selsalor.tools.xHomeBar.utils.HomeBarUtils;
import com.selsalor.tools.xHomeBar.utils.RecyclerItemClickListener;

import java.util.ArrayList;

public class ActivityChooseAppAudio extends AppCompatActivity {

    AudioListAdapter appAdapter;
    ArrayList<AppItem> appList;
    RecyclerView recyclerView;
	private String className = this.getClass().getSimpleName();
    private LinearLayout progressBar;
    Context context;
    private Toolbar toolbar;
    

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fcenter_activity_choose_app);

        context = this;

        recyclerView = (RecyclerView) findViewById(R.id.rv_choose_app);
        progressBar = (LinearLayout) findViewById(R.id.progressBar);

        recyclerView.setLayoutManager(new GridLayoutManager(this, 1, GridLayoutManager.VERTICAL, false));

        new AudioAppLoadTask(ActivityChooseAppAudio.this, progressBar) {
            @Override
            protected void onPostExecute(ArrayList<AppItem> listApps){
                super.onPostExecute(listApps);
                appList = listApps;
                // parseSingleAppItem reads the row stored under arr_app_audio. The loop below
                // compares fields crosswise, the loaded label against the record's packageName and
                // the reverse, and ticks only the first hit.
                ArrayList<AppRecord> listSelect = HomeBarUtils.parseSingleAppItem(context, "-_-", "arr_app_audio");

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

                appAdapter = new AudioListAdapter(appList, ActivityChooseAppAudio.this);
                recyclerView.setAdapter(appAdapter);
            }
        }.execute();

        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(context, recyclerView, new RecyclerItemClickListener.ItemClickCallback() {
            @Override
            public void onItemClick(int position) {
                // Tapping the ticked item unticks it and leaves nothing selected. Tapping any
                // other item ticks it and unticks every other entry, so at most one stays checked.
                AppItem selectedItem = appList.get(position);
                if (appList.get(position).checked) {
                    selectedItem.checked = false;
                } else {
                    for (int i = 0; i < appList.size(); i++) {
                        if (i != position) {
                            appList.get(i).checked = false;
                        } else {
                            appList.get(i).checked = true;
                        }
                    }
                }


                try {
                    // The stored row is 1-_-activityName-_-packageName-_-label, or an empty string
                    // when the tap cleared the choice. Either way it overwrites the earlier value.
                    String row = selectedItem.checked ? "1-_-" + selectedItem.activityName + "-_-" + selectedItem.packageName + "-_-" + selectedItem.label : "";
                    DeviceUtils.saveString(ActivityChooseAppAudio.this, "arr_app_audio", row);
                    // firstChoosePlayerKey is set to 1 on every tap, including a tap that clears
                    // the choice.
                    HomeBarUtils.setTrayString(context, HomeBarUtils.firstChoosePlayerKey, "1");
                    // An unchecked item clears the active media keys too.
                    HomeBarUtils.setTrayString(context, HomeBarUtils.packetActiveMediaKey, selectedItem.checked ? selectedItem.label : "");
                    HomeBarUtils.setTrayString(context, HomeBarUtils.componentActiveMediaKey, selectedItem.checked ? selectedItem.packageName : "");

                } catch (Exception e) {
                    e.printStackTrace();
                }

                // The list is redrawn even if the writes above threw, so the ticks on screen can
                // differ from what is stored.
                appAdapter.notifyDataSetChanged();
            }
        }));

        try {
            toolbar = (Toolbar) findViewById(R.id.toolbar);
            toolbar.setTitle(getString(R.string.title_show_list_app_music));
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // No menu resource is inflated, so the toolbar shows only the up button.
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
            // Up only finishes the activity, with no helper to stop and no custom exit animation.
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
