/*
 * Shows a paged, pull-to-refresh list of stopped devices, each with its station name, for the time
 * in the "Time" extra. Opening the screen saves the current timestamp under a per-user key and
 * requests page 0 at once. Pull-down resets page and sets loadMode 0, and pull-up sets loadMode 1;
 * both start a DeviceListTask. That task fetches the page on a worker thread, then on the main
 * thread either replaces items or appends to them, and DeviceListAdapter reads that field
 * directly. Any non-empty page zeroes a per-user count key and posts a PushMessage on EventBus.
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
 * 停机设备列表页
 */
public class TingjiSbActivity extends Activity implements View.OnClickListener {
    private Button closeButton;
    private ImageView headerImage;
    private TextView titleView;
    private PullToRefreshListView listView;
    DeviceListAdapter adapter;
    /**
     * DeviceListAdapter reads this field on every call, so replacing the list on a reload needs
     * only a new adapter bound to the view.
     */
    private List<FailureInfo> items = new ArrayList<FailureInfo>();
    /**
     * Next page index to request; only a non-empty response increments it, so an empty or failed
     * pull-up retries the same page.
     */
    private int page = 0;
    private int pageSize = 10;

    //刷新加载模式    0:下拉刷新   1:加载下一页
    private int loadMode = 0;

    /**
     * Value of the intent's "Time" extra, null when absent, passed with every device request.
     */
    String time;
    /**
     * Assigned in initViews before the first task starts, so onPostExecute can always use it.
     */
    SharedPreferences prefs;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_devicelist);
        time = this.getIntent().getStringExtra("Time");
        initViews();
    }

    private void initViews() {
        // The file name comes from the app_name string; keys get the stored user_name appended so
        // values stay separate per user.
        prefs = TingjiSbActivity.this.getSharedPreferences(getResources().getString(R.string.app_name),
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        // Saves when this device list was last opened by the current user, committed before the
        // views are set up.
        editor.putString(AppState.tingjiShebeiTimeKey+prefs.getString("user_name", ""), AppState.currentTimestamp());
        editor.commit();

        headerImage = (ImageView) findViewById(R.id.headerImage);
        titleView = (TextView) findViewById(R.id.txtView);

        headerImage.setImageResource(R.drawable.icon_alarm_stop);
        titleView.setText(getResources().getString(R.string.tingjishebeisb));
        closeButton = (Button) findViewById(R.id.btn_CloseView);
        closeButton.setOnClickListener(this);

        listView = (PullToRefreshListView) findViewById(R.id.deviceListView);
        // BOTH lets the user pull down to reload from page 0 or pull up to load the next page.
        listView.setMode(Mode.BOTH);
        // Set a listener to be invoked when the list should be refreshed.
        listView.setOnRefreshListener(new OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // page must be reset before execute, because doInBackground reads it when the task
                // runs.
                page = 0;
                loadMode = 0;
                new DeviceListTask().execute(time);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // page is unchanged here since it already points past the last loaded page.
                loadMode = 1;
                new DeviceListTask().execute(time);
            }
        });
        // Initial request uses page 0 and loadMode 0.
        new DeviceListTask().execute(time);
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_CloseView:
                finish();
                break;
        }
    }

    class DeviceViewHolder {
        TextView newMark;
        TextView psName;
        TextView deviceName;
        TextView lastDataTime;
    }

    class DeviceListAdapter extends BaseAdapter {
        private LayoutInflater inflater;

        public DeviceListAdapter(Context context) {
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
            DeviceViewHolder holder;
            // A new row is inflated and its four views cached in a holder stored as its tag;
            // recycled rows reuse that holder.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.device_item, null);
                holder = new DeviceViewHolder();
                holder.newMark = ( TextView ) convertView.findViewById(R.id.new_mark);
                holder.psName = (TextView) convertView.findViewById(R.id.ps_name);
                holder.deviceName = (TextView) convertView.findViewById(R.id.device_name);
                holder.lastDataTime = (TextView) convertView.findViewById(R.id.last_data_time);
                convertView.setTag(holder);
            } else {
                holder = (DeviceViewHolder) convertView.getTag();
            }
            FailureInfo pi = items.get(position);
            holder.psName.setText(pi.getPs_name());
            holder.deviceName.setText(pi.getDevice_name());
            holder.lastDataTime.setText(pi.getLastDataTime());

            // Visibility is set in both branches because a recycled row may carry the unread mark
            // of another entry.
            if (pi.isRead()){
                holder.newMark.setVisibility(View.GONE);
            }else{
                holder.newMark.setVisibility(View.VISIBLE);
            }
            return convertView;
        }

    }

    class DeviceListTask extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            // Uses the current page and pageSize values at the moment the worker thread runs, not
            // the params array.
            return ApiClient.getTingjiDevices(ApiClient.userId, TingjiSbActivity.this.time, page, pageSize);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // A null, empty or non-JSON body makes parseResult return null, which leaves mylist
            // empty.
            MyResult res = ApiClient.parseResult(result);
            // Default empty list, kept when res is null and used in place of null details.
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
                // Loading any rows resets the per-user device count to 0, and the PushMessage
                // tells EventBus subscribers about it.
                editor.putInt(AppState.tingjiShebeiCountKey+prefs.getString("user_name", ""), 0);
                editor.commit();
                EventBus.getDefault().post(new PushMessage(null));

                // For example, after two successful pages page is 2, and a pull-up then asks for
                // page 2.
                page++;
                if (loadMode == 0) {
                    items = mylist;
                    adapter = new DeviceListAdapter(TingjiSbActivity.this);
                    listView.setAdapter(adapter);
                } else if (loadMode == 1) {
                    items.addAll(mylist);
                    // Covers a pull-up that arrives before any reload has bound an adapter, such
                    // as after an empty first load.
                    if(adapter == null){
                        adapter = new DeviceListAdapter(TingjiSbActivity.this);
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

            // The 500 ms delay runs after every response, so the pull indicator always closes,
            // even when nothing changed.
            listView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Call onRefreshComplete when the list has been refreshed.
                    listView.onRefreshComplete();
                }
            }, 500);

        }
    }

}
