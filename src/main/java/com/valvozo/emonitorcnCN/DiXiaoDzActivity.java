/*
 * Shows a paged, pull-to-refresh list of FailureInfo rows for the "Time" value passed in the
 * starting intent. On creation it saves the current timestamp under a per-user preference key and
 * starts the first DzLoadTask. The fields page, refreshMode and items are shared by the pull
 * listeners, the task and DzAdapter. A listener sets the mode, then starts a task. The task reads
 * page in the background and advances it on the UI thread only when a page brings entries. A
 * non-empty page also zeroes a per-user count preference and posts a PushMessage on EventBus.
 */
package com.valvozo.emonitorcnCN;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * Paged list of FailureInfo entries from ApiClient.getDixiaoStations for the "Time" extra. Pulling
 * down reloads from page 0, and pulling up appends the next page.
 */
public class DiXiaoDzActivity extends Activity implements View.OnClickListener{

	private PullToRefreshListView listView ;
	private Button closeButton;
	private ImageView iconView;
	private TextView titleView;
	
	/**
	 * Zero-based index of the next page to request. Only a non-empty result advances it, and only
	 * a pull-down resets it.
	 */
	private int page = 0;
	private int pageSize = 10;
	/**
	 * 0 replaces items (first load and pull-down) and 1 appends to them (pull-up). The first load
	 * runs with this default of 0.
	 */
	private int refreshMode = 0 ;
	/**
	 * DzAdapter reads this field directly. A reload replaces the list object, and a pull-up grows
	 * it in place.
	 */
	private List<FailureInfo> items = new ArrayList<FailureInfo>();
	DzAdapter adapter;
	SharedPreferences prefs;
	/**
	 * Overwritten in onCreate by getStringExtra, which gives null when the intent has no "Time"
	 * extra.
	 */
	String timeParam = "" ;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dixiao);
		
		Intent intent = getIntent();
		timeParam =  intent.getStringExtra("Time") ;
		
		setupViews();
	}
	
	private void setupViews()
	{
		prefs = getSharedPreferences(getResources().getString(R.string.app_name), Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		// The key joins the time key with the stored user_name, so each user keeps a separate
		// timestamp. commit writes synchronously before the views are set up.
		editor.putString(AppState.dixiaoDianzhanTimeKey+prefs.getString("user_name", ""), AppState.currentTimestamp());
		editor.commit();
		
		iconView = (ImageView)findViewById(R.id.applyIcon);
		titleView = (TextView)findViewById(R.id.applyTitle);
		iconView.setImageResource(R.drawable.dianzan);
		titleView.setText(getResources().getString(R.string.innHeaderDixiaoDianzan));
		closeButton = (Button)findViewById(R.id.back_btn);
		closeButton.setOnClickListener(this);
		listView = (PullToRefreshListView)findViewById(R.id.myGridView);
		//设置上拉下拉都可以刷新
		listView.setMode(PullToRefreshBase.Mode.BOTH);
		
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			//这个是下拉
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Restarting at page 0 makes the task fetch the first page again, and mode 0 makes
				// it replace the rows.
				page = 0;
				refreshMode = 0 ;
				DzLoadTask loadtask = new DzLoadTask();
			    loadtask.execute(timeParam);
			}
			
			//这个是上拉
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// page is left as the last non-empty load set it, so this requests the page just
				// after the rows shown.
				refreshMode = 1 ;
				DzLoadTask loadtask = new DzLoadTask();
			    loadtask.execute(timeParam);
			}
		});	
		
		// First load. refreshMode still holds its default 0, so the result replaces the empty
		// items.
		DzLoadTask task = new DzLoadTask();
		task.execute(timeParam);
		
	}

	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.back_btn)
		{
			finish();
		}
	}
	
	
	//数据载入数据
	class DzLoadTask extends AsyncTask<String, Void, String>{

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			String userID = ApiClient.userId ;
			// Uses the timeParam field rather than params, and reads page when the task runs on
			// the background thread.
			return ApiClient.getDixiaoStations(userID, timeParam, page, pageSize);
		}
		
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			
			// A null parse result and null details both end up as an empty list, so the size check
			// below never sees null.
			MyResult tempResult = ApiClient.parseResult(result);
			List<FailureInfo> mylist = new ArrayList<FailureInfo>();
			if(tempResult != null){
				mylist = tempResult.getDetails();
				if(mylist == null)
					mylist = new ArrayList<FailureInfo>();
			}

			// An empty pull-up changes neither page nor items. An empty reload rounds page up from
			// the rows kept: 23 rows give (23 + 9) / 10 = 3.
			if(mylist != null && mylist.size() >0)
			{
				SharedPreferences.Editor editor = prefs.edit();
				// The per-user count is reset to 0 only when entries arrived, and the null-payload
				// PushMessage is then posted to EventBus subscribers.
				editor.putInt(AppState.dixiaoDianzhanCountKey+prefs.getString("user_name", ""), 0);
				editor.commit();
				
				EventBus.getDefault().post(new PushMessage(null));
				
				// After the first page page becomes 1, so the next pull-up asks for page 1.
				page++;
				if(refreshMode == 0){
					// The fetched list becomes items, and a new adapter is set so the list shows
					// only this page.
					items = mylist ;
					adapter = new DzAdapter(DiXiaoDzActivity.this);
					listView.setAdapter(adapter);
				}
				else if(refreshMode == 1){
					// Appends in place. The adapter reads this same list object, so notifying is
					// enough once one is set.
					items.addAll(mylist);
					if(adapter == null){
						adapter = new DzAdapter(DiXiaoDzActivity.this);
						listView.setAdapter(adapter);
					}else{
						adapter.notifyDataSetChanged();
					}
				}
			}
			// A reload that brings nothing keeps the rows shown, so the page goes back to the one
			// after them, and a pull-up does not fetch them again.
			else if(refreshMode == 0)
				page = (items.size() + pageSize - 1) / pageSize;

			// Runs after every result, empty ones too, so the refresh indicator stops 500 ms later
			// in every case.
			listView.postDelayed(new Runnable() {
				@Override
				public void run() {
					listView.onRefreshComplete();
				}
			}, 500);
		}
		
	}
	

	/**
	 * Every call reads the outer items field, so counts and rows follow whichever list items
	 * holds.
	 */
	class DzAdapter extends BaseAdapter{

		private LayoutInflater inflater;
		
		public DzAdapter(Context context)
		{	
			this.inflater = LayoutInflater.from(context) ;	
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
			// The id is the position, so ids shift when a reload replaces the rows.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			DzItemHolder holder  ;
			// A row is inflated only when there is no recycled view, and its holder is kept in the
			// view's tag for reuse.
			if(convertView == null){
				convertView = inflater.inflate(R.layout.dixao_dz_item, null);
				holder = new DzItemHolder();
				holder.unreadDot = (TextView)convertView.findViewById(R.id.reportView);
				holder.psNameView = (TextView)convertView.findViewById(R.id.alarmTitleView);
				holder.efficiencyView = (TextView)convertView.findViewById(R.id.efficiencyView);
				holder.lastDataTimeView = (TextView)convertView.findViewById(R.id.timeView);
				convertView.setTag(holder);
			}
			else{
				holder = (DzItemHolder)convertView.getTag();
			}
			
			FailureInfo pi = items.get(position);
			holder.psNameView.setText(pi.getPs_name());
			holder.lastDataTimeView.setText(pi.getLastDataTime());
			// The efficiency value is shown with a "%" sign appended.
			holder.efficiencyView.setText(pi.getEfficiency()+"%");
			// Both branches set visibility, because a recycled row keeps the dot state of the
			// entry it showed before.
			if(pi.isRead()){
				holder.unreadDot.setVisibility(View.GONE);
			}
			else{
				holder.unreadDot.setVisibility(View.VISIBLE);
			}
			
			return convertView;
		}
		
	}
	
	/**
	 * Caches the four text views of one row, so a recycled row needs no findViewById lookups.
	 */
	class DzItemHolder{
		TextView psNameView ;
		TextView lastDataTimeView ;
		TextView efficiencyView ;
		TextView unreadDot ;
	}
}
