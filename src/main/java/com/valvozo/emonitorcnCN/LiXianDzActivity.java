/*
 * Shows a pull-to-refresh list of failure records for collectors, filtered by the time passed in
 * the "Time" extra and fetched ten per page. Opening the screen stores the current timestamp under
 * a per-user preferences key and starts a first load. Pulling down resets page and loadMode to 0
 * and fetches again. Pulling up sets loadMode to 1 and asks for the page after the rows already
 * shown. Each DzLoadTask reads page and time from the activity's fields. Its result handler then
 * updates failures, page and the adapter on the UI thread, and DzAdapter reads failures on every
 * call.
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

public class LiXianDzActivity extends Activity implements View.OnClickListener {
    private TextView titleView;
    private ImageView headerImage;
    private Button closeButton;
    private PullToRefreshListView refreshList;
    private List<FailureInfo> failures = new ArrayList<FailureInfo>();
    /**
     * Index of the next page to request. It moves forward only when a load returns rows.
     */
    private int page = 0;
    private int pageSize = 10;
    /**
     * Time value from the launching intent, sent with every request. It is null when the extra is
     * missing.
     */
    String time;
    SharedPreferences prefs;
    /**
     * Stays null until a load returns rows, and either load mode creates it then.
     */
    DzAdapter adapter;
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
        // Preferences file named by the app name resource. Keys below get the stored user name
        // appended, or an empty suffix if none is stored, so each user keeps separate values.
        prefs = getSharedPreferences(getResources().getString(R.string.app_name), Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        // Records when this list was opened, under this user's collector time key.
        editor.putString(AppState.lixianCaijiqiTimeKey + prefs.getString("user_name", ""), AppState.currentTimestamp());
        editor.commit();
        headerImage = (ImageView)findViewById(R.id.header_image);
        titleView = (TextView)findViewById(R.id.header_title);
        headerImage.setImageResource(R.drawable.icon_alarm_i05);
        titleView.setText(getResources().getString(R.string.title_lixianzhuangtai_caijiqi));
        closeButton = (Button)findViewById(R.id.close_button);
        closeButton.setOnClickListener(this);
        refreshList = (PullToRefreshListView)findViewById(R.id.failure_refresh_list);
        // BOTH turns on pull-down and pull-up, which reach the two listener methods below.
        refreshList.setMode(PullToRefreshBase.Mode.BOTH);
        refreshList
                .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

                    @Override
                    public void onPullDownToRefresh(
                            PullToRefreshBase<ListView> refreshView) {
                        page = 0;
                        loadMode = 0;
                        new DzLoadTask().execute(time);
                    }

                    @Override
                    public void onPullUpToRefresh(
                            PullToRefreshBase<ListView> refreshView) {
                        // page is left as it is, so the request is for the page after the last one
                        // that returned rows.
                        loadMode = 1;
                        new DzLoadTask().execute(time);
                    }
                });
        // The first load runs with page 0 and loadMode 0, so it replaces the empty list.
        new DzLoadTask().execute(time);
    }
    @Override
    public void onClick(View arg0) {
        if(arg0.getId() == R.id.close_button){
            finish();
        }
    }
    /**
     * Every call reads the activity's failures field, so it always sees whichever list is current.
     */
    class DzAdapter extends BaseAdapter{
        private LayoutInflater inflater;
        public DzAdapter(Context context){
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
            DzViewHolder holder;
            // A new row inflates the layout once and caches its views in a holder tagged on it. A
            // recycled row reuses that holder.
            if(arg1 == null){
                arg1 = inflater.inflate(R.layout.failure_dz_item, null);
                holder = new DzViewHolder();

                holder.unread = (TextView)arg1.findViewById(R.id.failure_unread);
                holder.name = (TextView)arg1.findViewById(R.id.failure_name);
                holder.sn = (TextView)arg1.findViewById(R.id.failure_dz_sn);
                holder.time = (TextView)arg1.findViewById(R.id.failure_dz_time);
                arg1.setTag(holder);
            }
            else {
                holder = (DzViewHolder)arg1.getTag();
            }
            FailureInfo pi = failures.get(arg0);
            holder.name.setText(pi.getPs_name());
            holder.sn.setText(pi.getPmu_sn());
            holder.time.setText(pi.getPmu_lasttime());
            // Recycled rows can come from either state, so both branches set the marker's
            // visibility.
            if(pi.isRead()){
                holder.unread.setVisibility(View.GONE);
            }
            else {
                holder.unread.setVisibility(View.VISIBLE);
            }
            return arg1;
        }
    }
    class DzViewHolder{
        TextView name, sn, time;
        TextView unread;
    }
    class DzLoadTask extends AsyncTask<String, Void, String>{
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... arg0) {
            // The value passed to execute goes unused. The call reads time and page from the
            // fields on the worker thread.
            return ApiClient.getLixianCollectors(ApiClient.userId, time, page, pageSize);
        }

        @Override
        protected void onPostExecute(String arg0) {
            super.onPostExecute(arg0);
            // A null or non-JSON reply, or one without details, falls through to an empty list
            // rather than failing.
            MyResult result = ApiClient.parseResult(arg0);
            List<FailureInfo> mylist = new ArrayList<FailureInfo>();
            if(result != null){
                mylist = result.getDetails();
                if(mylist == null)
                    mylist = new ArrayList<FailureInfo>();
            }
            // Only a non-empty page changes state. An empty pull-up leaves page, list and adapter
            // as they were, so the next pull-up asks for the same page. An empty reload with 23
            // rows shown sets page to (23 + 9) / 10 = 3.
            if(mylist != null && mylist.size() > 0){
                SharedPreferences.Editor editor = prefs.edit();
                // Any rows returned reset this user's stored collector count to 0, and an empty
                // PushMessage goes out on the default EventBus.
                editor.putInt(AppState.lixianCaijiqiCountKey + prefs.getString("user_name", ""), 0);
                editor.commit();
                EventBus.getDefault().post(new PushMessage(null));
                // Advanced before the mode branch. The first load of 10 rows leaves page 1 for the
                // next pull-up.
                page++;
                // Mode 0 swaps in the fresh list and a new adapter. Mode 1 appends to the current
                // list and redraws the adapter, or attaches one if none is set yet.
                if(loadMode == 0){
                    failures = mylist;
                    adapter = new DzAdapter(LiXianDzActivity.this);
                    refreshList.setAdapter(adapter);
                }
                else if(loadMode == 1){
                    failures.addAll(mylist);
                    if(adapter == null){
                        adapter = new DzAdapter(LiXianDzActivity.this);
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
            // Ends the refresh indicator half a second later on every path, including empty or
            // unparsable replies.
            refreshList.postDelayed(new Runnable(){
                @Override
                public void run() {
                    refreshList.onRefreshComplete();
                }
                   },500);
        }
    }
}
