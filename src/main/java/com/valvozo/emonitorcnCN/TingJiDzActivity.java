/*
 * Shows a paged, pull-to-refresh list of stopped stations for the time passed in the "Time" extra.
 * Opening the screen stores the current timestamp under a per-user key and loads the first page at
 * once. Each pull sets loadMode, and a pull-down also resets page, before a FailureListTask
 * starts. The task reads page and pageSize on a worker thread, then in onPostExecute replaces or
 * extends items, which FailureListAdapter reads directly. A non-empty page also zeroes a per-user
 * count key and posts a PushMessage on EventBus.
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
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.valvozo.emonitorcnCN.model.FailureInfo;
import com.valvozo.emonitorcnCN.model.MyResult;
import com.valvozo.emonitorcnCN.network.ApiClient;
import com.valvozo.emonitorcnCN.util.AppState;
import com.valvozo.emonitorcnCN.util.PushMessage;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 停机电站列表页
 */
public class TingJiDzActivity extends Activity implements View.OnClickListener {
    private Button closeButton;
    private ImageView headerImage;
    private TextView titleView;
    private PullToRefreshListView listView;
    FailureListAdapter adapter;
    /**
     * Backing list for FailureListAdapter, which reads this field on every call, so a reload can
     * swap in a new list object without rebuilding the adapter's state.
     */
    private List<FailureInfo> items = new ArrayList<FailureInfo>();
    /**
     * Index of the next page to request; it starts at 0 and advances only after a non-empty
     * response, so a failed or empty pull-up asks for the same page again.
     */
    private int page = 0;
    private int pageSize = 10;

    //刷新加载模式    0:下拉刷新   1:加载下一页
    private int loadMode = 0;

    /**
     * Opened in initViews before any task starts, so onPostExecute can always write to it.
     */
    SharedPreferences prefs;

    /**
     * Time filter taken from the launching intent, null if the extra is absent, and sent with
     * every page request.
     */
    String time;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_devicelist);
        time = this.getIntent().getStringExtra("Time");
        initViews();
    }

    private void initViews() {
        // The preferences file is named after the app_name string, and its keys end with the
        // stored user_name so each user keeps separate values.
        prefs = TingJiDzActivity.this.getSharedPreferences(getResources().getString(R.string.app_name),
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        // Records when this list was last opened by the current user; commit writes before the
        // views are set up.
        editor.putString(AppState.tingjiDianzhanTimeKey+prefs.getString("user_name", ""), AppState.currentTimestamp());
        editor.commit();

        headerImage = (ImageView) findViewById(R.id.headerImage);
        titleView = (TextView) findViewById(R.id.txtView);

        headerImage.setImageResource(R.drawable.icon_alarm_stop);
        titleView.setText(getResources().getString(R.string.tingjidianzhan));
        closeButton = (Button) findViewById(R.id.btn_CloseView);
        closeButton.setOnClickListener(this);

        listView = (PullToRefreshListView) findViewById(R.id.deviceListView);
        // BOTH enables pull-down, which reloads from page 0, and pull-up, which fetches the next
        // page.
        listView.setMode(Mode.BOTH);
        // Set a listener to be invoked when the list should be refreshed.
        listView.setOnRefreshListener(new OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Reset before the task starts so that doInBackground requests the first page.
                page = 0;
                loadMode = 0;
                new FailureListTask().execute(time);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // page is left as it is because it already points past the last page loaded.
                loadMode = 1;
                new FailureListTask().execute(time);
            }
        });
        // First load runs with the defaults, page 0 and loadMode 0.
        new FailureListTask().execute(time);
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_CloseView:
                finish();
                break;
        }
    }

    class FailureViewHolder {
        TextView newMark;
        TextView psName;
        TextView lastDataTime;
    }

    class FailureListAdapter extends BaseAdapter {
        private LayoutInflater inflater;

        public FailureListAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            FailureViewHolder holder;
            // Only a new row is inflated and has its views looked up; a recycled row gets its
            // holder back from the tag.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.pslist_item, null);
                holder = new FailureViewHolder();
                holder.newMark = ( TextView ) convertView.findViewById(R.id.new_mark);
                holder.psName = (TextView) convertView.findViewById(R.id.ps_name);
                holder.lastDataTime = (TextView) convertView.findViewById(R.id.last_data_time);
                convertView.setTag(holder);
            } else {
                holder = (FailureViewHolder) convertView.getTag();
            }
            FailureInfo pi = items.get(position);
            holder.psName.setText(pi.getPs_name());
            holder.lastDataTime.setText(pi.getLastDataTime());
            // Both branches set the visibility because a recycled row may still carry the previous
            // entry's state.
            if (pi.isRead()){
                holder.newMark.setVisibility(View.GONE);
            }else{
                holder.newMark.setVisibility(View.VISIBLE);
            }
            return convertView;
        }

    }

    class FailureListTask extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            // Reads page and pageSize when the worker thread runs; the varargs params are ignored.
            return ApiClient.getTingjiStations(ApiClient.userId, TingJiDzActivity.this.time, page, pageSize);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // parseResult returns null for a null, empty or non-JSON body, so res can be null.
            MyResult res = ApiClient.parseResult(result);
            // Stays an empty list when res or its details are null, so the branch below never sees
            // null.
            List<FailureInfo> mylist = new ArrayList<FailureInfo>();

            if (res != null) {
                mylist = res.getDetails();
                if (mylist == null) {
                    mylist = new ArrayList<FailureInfo>();
                }
            }

            if (mylist!=null&& mylist.size() > 0) {

                //在这里标记已读
                SharedPreferences.Editor editor = prefs.edit();
                // Loading any rows zeroes the per-user count and tells EventBus subscribers
                // through a PushMessage with no payload.
                editor.putInt(AppState.tingjiDianzhanCountKey+prefs.getString("user_name", ""), 0);
                editor.commit();
                EventBus.getDefault().post(new PushMessage(null));


                // For example, the first load requests page 0 and sets page to 1, so the next
                // pull-up requests page 1.
                page++;
                if (loadMode == 0) {
                    items = mylist;
                    adapter = new FailureListAdapter(TingJiDzActivity.this);
                    listView.setAdapter(adapter);
                } else if (loadMode == 1) {
                    items.addAll(mylist);
                    // A pull-up can finish before any reload has bound an adapter, for example
                    // when the first load returned nothing.
                    if(adapter == null){
                        adapter = new FailureListAdapter(TingJiDzActivity.this);
                        listView.setAdapter(adapter);
                    }else{
                        adapter.notifyDataSetChanged();
                    }
                }
            }
            // A reload that brings nothing keeps the rows shown, so the page goes back to the one
            // after them, and a pull-up does not fetch them again.
            else if(loadMode == 0)
                page = (items.size() + pageSize - 1) / pageSize;

            // The pull indicator is ended 500 ms later on every outcome, including an empty or
            // failed response.
            listView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    listView.onRefreshComplete();
                }
            }, 500);

        }
    }

}
