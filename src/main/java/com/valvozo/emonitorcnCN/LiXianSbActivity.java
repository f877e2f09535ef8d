/*
 * Shows a pull-to-refresh list of failure records for devices, filtered by the time in the "Time"
 * extra and fetched ten per page. Opening the screen saves the current timestamp under a per-user
 * device time key and starts a first load. Pulling down resets page and loadMode to 0 and reloads.
 * Pulling up sets loadMode to 1 and fetches the next page. Each SbLoadTask reads the page and time
 * fields when it runs. Its result handler changes failures, page and the adapter on the UI thread,
 * and SbAdapter reads failures on every call.
 */
package com.valvozo.emonitorcnCN;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.valvozo.emonitorcnCN.util.AppState;
import com.valvozo.emonitorcnCN.util.PushMessage;
import com.valvozo.emonitorcnCN.model.FailureInfo;
import com.valvozo.emonitorcnCN.model.MyResult;
import com.valvozo.emonitorcnCN.network.ApiClient;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class LiXianSbActivity extends Activity implements View.OnClickListener {
    private TextView titleView;
    private ImageView headerImage;
    private Button closeButton;
    private PullToRefreshListView refreshList;
    private List<FailureInfo> failures = new ArrayList<FailureInfo>();
    /**
     * Next page to request. It only grows when a response carries rows.
     */
    private int page = 0;
    private int pageSize = 10;
    /**
     * Filter value from the launching intent, or null if the extra is absent. Every request sends
     * it.
     */
    String time;
    SharedPreferences prefs;
    /**
     * Null until the first load that returns rows, which attaches it in either mode.
     */
    SbAdapter adapter;
    // 0 replaces the list, 1 appends the next page
    private int loadMode = 0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_header);
        time = getIntent().getStringExtra("Time");
        initViews();
    }
    private void initViews(){
        // Preferences named by the app name resource. The stored user name, or an empty string if
        // there is none, is appended to each key, so values are kept per user.
        prefs = getSharedPreferences(getResources().getString(R.string.app_name), Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        // Stamps when the device list was opened, for this user.
        editor.putString(AppState.lixianShebeiTimeKey + prefs.getString("user_name", ""), AppState.currentTimestamp());
        editor.commit();
        headerImage = (ImageView)findViewById(R.id.header_image);
        titleView = (TextView)findViewById(R.id.header_title);
        headerImage.setImageResource(R.drawable.icon_alarm_i03);
        titleView.setText(getResources().getString(R.string.shebei_lixian));
        closeButton = (Button)findViewById(R.id.close_button);
        closeButton.setOnClickListener(this);
        refreshList = (PullToRefreshListView)findViewById(R.id.failure_refresh_list);
        // BOTH lets the list be pulled either way, and each direction calls one listener method
        // below.
        refreshList.setMode(PullToRefreshBase.Mode.BOTH);
        refreshList
                .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

                    @Override
                    public void onPullDownToRefresh(
                            PullToRefreshBase<ListView> refreshView) {
                        page = 0;
                        loadMode = 0;
                        new SbLoadTask().execute(time);
                    }

                    @Override
                    public void onPullUpToRefresh(
                            PullToRefreshBase<ListView> refreshView) {
                        // page stays where the last successful load left it, so this fetches the
                        // page after the shown rows.
                        loadMode = 1;
                        new SbLoadTask().execute(time);
                    }
                });
        // The initial load uses the default page 0 and loadMode 0, so it replaces the empty list.
        new SbLoadTask().execute(time);
    }
    @Override
    public void onClick(View arg0) {
        if(arg0.getId() == R.id.close_button){
            finish();
        }
    }
    /**
     * Works straight from the activity's failures field, so a list swapped in mode 0 is what it
     * reads next.
     */
    class SbAdapter extends BaseAdapter{
        private LayoutInflater inflater;
        public SbAdapter(Context context){
            inflater = LayoutInflater.from(context);
        }
        @Override
        public int getCount() {
            return failures.size();
        }

        @Override
        public Object getItem(int arg0) {
            return failures.get(arg0);
        }

        @Override
        public long getItemId(int arg0) {
            return arg0;
        }

        @Override
        public View getView(int arg0, View arg1, ViewGroup arg2) {
            SbViewHolder holder;
            // Only a fresh row inflates failure_sb_item and looks up its views. The holder stored
            // in the tag spares recycled rows those lookups.
            if(arg1 == null){
                arg1 = inflater.inflate(R.layout.failure_sb_item, null);
                holder = new SbViewHolder();
                holder.unread = (TextView)arg1.findViewById(R.id.failure_unread);
                holder.name = (TextView)arg1.findViewById(R.id.failure_name);
                holder.deviceName = (TextView)arg1.findViewById(R.id.failure_device_name);
                holder.deviceTime = (TextView)arg1.findViewById(R.id.failure_dz_time);
                arg1.setTag(holder);
            }
            else {
                holder = (SbViewHolder)arg1.getTag();
            }
            FailureInfo pi = failures.get(arg0);
            holder.name.setText(pi.getPs_name());
            holder.deviceName.setText(pi.getDevice_name());
            holder.deviceTime.setText(pi.getDevice_lasttime());
            // Visibility is set in both branches because a reused row may still show the previous
            // record's state.
            if(pi.isRead()){
                holder.unread.setVisibility(View.GONE);
            }
            else {
                holder.unread.setVisibility(View.VISIBLE);
            }
            return arg1;
        }
    }
    class SbViewHolder{
        TextView name, deviceName, deviceTime;
        TextView unread;
    }
    class SbLoadTask extends AsyncTask<String, Void, String>{
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... arg0) {
            // The execute argument is ignored. The request takes time and page from the fields at
            // the moment the worker thread runs.
            return ApiClient.getLixianDevices(ApiClient.userId, time, page, pageSize);
        }

        @Override
        protected void onPostExecute(String arg0) {
            super.onPostExecute(arg0);
            // A null or non-JSON reply, or one without details, becomes an empty list and is
            // treated as no rows.
            MyResult result = ApiClient.parseResult(arg0);
            List<FailureInfo> mylist = new ArrayList<FailureInfo>();
            if(result != null){
                mylist = result.getDetails();
                if(mylist == null)
                    mylist = new ArrayList<FailureInfo>();
            }
            // Rows returned are the only case that changes state. An empty pull-up keeps page,
            // list and adapter, so the next pull-up requests the same page again. An empty reload
            // with 20 rows shown sets page to (20 + 9) / 10 = 2.
            if(mylist != null && mylist.size() > 0){
                SharedPreferences.Editor editor = prefs.edit();
                // A non-empty reply zeroes this user's stored device count and posts a PushMessage
                // with null content on the default EventBus.
                editor.putInt(AppState.lixianShebeiCountKey + prefs.getString("user_name", ""), 0);
                editor.commit();
                EventBus.getDefault().post(new PushMessage(null));
                // Incremented in both modes. A reload that returns 10 rows leaves page at 1.
                page++;
                // Mode 0 replaces the list and attaches a new adapter. Mode 1 adds to the existing
                // list and tells the current adapter to redraw, or attaches one if none is set yet.
                if(loadMode == 0){
                    failures = mylist;
                    adapter = new SbAdapter(LiXianSbActivity.this);
                    refreshList.setAdapter(adapter);
                }
                else if(loadMode == 1){
                    failures.addAll(mylist);
                    if(adapter == null){
                        adapter = new SbAdapter(LiXianSbActivity.this);
                        refreshList.setAdapter(adapter);
                    }else{
                        adapter.notifyDataSetChanged();
                    }
                }
            }
            // A reload that brings nothing keeps the rows shown, so the page goes back to the one
            // after them, and a pull-up does not fetch them again.
            else if(loadMode == 0)
                page = (failures.size() + pageSize - 1) / pageSize;
            // Finishes the pull indicator 500 ms later on the list's message queue, whether or not
            // rows arrived.
            refreshList.postDelayed(new Runnable(){
                @Override
                public void run() {
                    refreshList.onRefreshComplete();
                }
                   },500);
        }
    }
}
