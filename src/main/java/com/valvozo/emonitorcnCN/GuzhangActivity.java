/*
 * Shows a paged, pull-to-refresh list of failure records for the current user, starting from the
 * time given in the "Time" intent extra. Opening the screen saves the current timestamp under a
 * per-user preferences key. LoadFailuresTask fetches page pageIndex with pageSize rows. On a
 * non-empty result it resets a per-user counter, posts a PushMessage on the event bus, advances
 * pageIndex, and either replaces the list (refreshMode 0) or appends to it (refreshMode 1). The
 * pull listeners set pageIndex and refreshMode before each task, and FailureAdapter reads the
 * shared failures field directly.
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
import com.valvozo.emonitorcnCN.model.FailureInfo;
import com.valvozo.emonitorcnCN.model.MyResult;
import com.valvozo.emonitorcnCN.network.ApiClient;
import com.valvozo.emonitorcnCN.util.AppState;
import com.valvozo.emonitorcnCN.util.PushMessage;
import com.valvozo.emonitorcnCN.view.MyTextview;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class GuzhangActivity extends Activity implements View.OnClickListener{

	private TextView titleView;
	private Button backButton;
	private PullToRefreshListView listView;
	/**
	 * Taken from the intent's "Time" extra and passed unchanged to every fetch. It is null when
	 * the extra is absent.
	 */
	String time;
	/**
	 * Shared by the task and the adapter. It is replaced on reload and appended to on load-more,
	 * so the adapter reads this field rather than keeping its own copy.
	 */
	private List<FailureInfo> failures = new ArrayList<FailureInfo>();
	/**
	 * pageIndex is the next page to request and rises only after a non-empty result. pageSize is
	 * the number of rows asked for per page.
	 */
	private int pageIndex = 0, pageSize = 10;
	private int refreshMode = 0;//刷新模式，0为普通加载（含下拉刷新）；1为上拉加载更多
	SharedPreferences prefs;
	FailureAdapter adapter;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bj_activity_warning);
		time = getIntent().getStringExtra("Time");
		setupViews();
	}

	private void setupViews() {
		// The preferences file is named by the app_name string. Keys below append the stored user
		// name, or an empty string when none is stored, so each user keeps separate values.
		prefs = getSharedPreferences(getResources().getString(R.string.app_name), MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(AppState.guzhangTimeKey + prefs.getString("user_name", ""), AppState.currentTimestamp());
		editor.commit();//保存本次打开的时间
		ImageView spinner = (ImageView) findViewById(R.id.spinner);
		
		titleView = (TextView) findViewById(R.id.tv_top_title);
		titleView.setText(getResources().getString(R.string.datascheme_title_failed));
		backButton = (Button) findViewById(R.id.btn_back);
		backButton.setOnClickListener(this);
		listView = (PullToRefreshListView) findViewById(R.id.listview_fault);
		
		// BOTH enables pulling down from the top to reload and pulling up from the bottom to fetch
		// the next page.
		listView.setMode(PullToRefreshBase.Mode.BOTH);
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				//下拉刷新
				pageIndex = 0;
				refreshMode = 0;
				new LoadFailuresTask().execute(time);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				//上拉加载更多，不改变pageIndex
				refreshMode = 1;
				new LoadFailuresTask().execute(time);
			}
		});
		
		// The first load runs with refreshMode 0 and pageIndex 0, so on a non-empty result it
		// installs the adapter.
		new LoadFailuresTask().execute(time);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:{
			finish();
			break;
		}
		default:
			break;
		}
	}

	class LoadFailuresTask extends AsyncTask<String, Void, String>{

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			// pageIndex is read here when the task runs on the worker thread, not when execute was
			// called.
			return ApiClient.getGuzhang(ApiClient.userId, params[0],pageIndex,pageSize);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// parseResult returns null for a null or non-JSON response, which leaves mylist empty.
			MyResult myResult = ApiClient.parseResult(result);
			List<FailureInfo> mylist = new ArrayList<FailureInfo>();
			if(myResult != null){
				mylist = myResult.getDetails();
				// A null details list becomes an empty one, so the size check below decides the
				// branch.
				if(mylist == null){
					mylist = new ArrayList<FailureInfo>();
				}
			}
			
			// Worked example for the else branch: with 23 rows kept and pageSize 10, pageIndex
			// becomes (23 + 9) / 10 = 3. That is the ceiling of 23/10, the page after the partly
			// filled third one.
			if(mylist != null && mylist.size() > 0){
				SharedPreferences.Editor editor = prefs.edit();
				// Resets the stored per-user failure count to 0, then posts a PushMessage with a
				// null argument on the default event bus so subscribers can react.
				editor.putInt(AppState.guzhangCountKey + prefs.getString("user_name", ""), 0);
				editor.commit();
 				EventBus.getDefault().post(new PushMessage(null));

				// Advances only after rows arrive. A load-more that returns nothing leaves
				// pageIndex unchanged, so the same page is asked for on the next pull.
				pageIndex++;
				if(refreshMode == 0){
					// Reload swaps in the new list object, so a new adapter is created and set for
					// it.
					failures = mylist;
					adapter = new FailureAdapter(GuzhangActivity.this);
					listView.setAdapter(adapter);
				}else if(refreshMode == 1){
					failures.addAll(mylist);
					// If the first load returned nothing, no adapter exists yet, and a load-more
					// creates it here.
					if(adapter == null){
						adapter = new FailureAdapter(GuzhangActivity.this);
						listView.setAdapter(adapter);
					}else{
						adapter.notifyDataSetChanged();
					}
				}
			}
			// A reload that brings nothing keeps the rows shown, so the page goes back to the one
			// after them, and a pull-up does not fetch them again.
			else if(refreshMode == 0)
				pageIndex = (failures.size() + pageSize - 1) / pageSize;
		
			// Ends the pull animation 500 ms later for every result, empty or not, so the list can
			// accept the next pull.
			listView.postDelayed(new Runnable() {

				@Override
				public void run() {
					listView.onRefreshComplete();
				}
				
			}, 500); 
			
			
		}
		
	}
	
	/**
	 * Holds a row's child views in the row's tag, so recycled rows skip the findViewById lookups.
	 */
	class FailureViewHolder{
		TextView psNameView,errorTimeView,
			deviceNameView,unreadMarker;
		MyTextview errorMessageView;
	}
	
	/**
	 * Every method reads the outer failures field. After an append, notifyDataSetChanged is
	 * therefore enough to show the new rows.
	 */
	class FailureAdapter extends BaseAdapter{
		private LayoutInflater inflater;
		public FailureAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return failures.size();
		}

		@Override
		public Object getItem(int position) {
			return failures.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			FailureViewHolder viewHolder;
			if(convertView == null){
				convertView = inflater.inflate(R.layout.bj_activity_warning_item, null);
				viewHolder = new FailureViewHolder();
				viewHolder.unreadMarker = (TextView) convertView.findViewById(R.id.tv_unread_marker);
				viewHolder.psNameView = (TextView) convertView.findViewById(R.id.tv_power_name);
				viewHolder.errorTimeView = (TextView) convertView.findViewById(R.id.tv_fault_time);
				viewHolder.deviceNameView = (TextView) convertView.findViewById(R.id.tv_device_name);
				viewHolder.errorMessageView = (MyTextview) convertView.findViewById(R.id.wrong_info);
				convertView.setTag(viewHolder);
			}else{
				viewHolder = (FailureViewHolder) convertView.getTag();
			}
			FailureInfo failureInfo = failures.get(position);
			viewHolder.psNameView.setText(failureInfo.getPs_name());
			viewHolder.errorTimeView.setText(failureInfo.getError_time());
			viewHolder.deviceNameView.setText(failureInfo.getDevice_name());
			viewHolder.errorMessageView.setText(failureInfo.getError_message());
			// Both branches set the visibility because a recycled row may still carry the marker
			// state of the previous record.
			if(failureInfo.isRead()){
				viewHolder.unreadMarker.setVisibility(View.GONE);
			}else{
				viewHolder.unreadMarker.setVisibility(View.VISIBLE); 
			}
			return convertView;
		}
		
	}

}
