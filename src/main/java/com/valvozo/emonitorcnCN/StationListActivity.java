/*
 * Shows the user's stations in a full-screen list and lets the user search, refresh and open one.
 * The list starts from the station list cached in UserInfo. A pull on the refresh view runs
 * RefreshTask, which fetches and parses every station off the main thread and writes the result
 * back to that cache. Each edit of the search box runs SearchTask, which fetches and parses the
 * stations matching the typed text. Both tasks hand the new list to StationAdapter, which draws a
 * status icon, name, power and time for each row. Tapping a row runs StationSelectTask, which
 * loads that station's data through the application object and opens the detail pager only when
 * the result is 1.
 */
package com.valvozo.emonitorcnCN;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valvozo.emonitorcnCN.util.AppState;
import com.valvozo.emonitorcnCN.util.ChartHelper;
import com.valvozo.emonitorcnCN.model.ActivityList;
import com.valvozo.emonitorcnCN.model.Station;
import com.valvozo.emonitorcnCN.model.UserInfo;
import com.valvozo.emonitorcnCN.network.ApiClient;
import com.valvozo.emonitorcnCN.view.RefreshScrollableView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class StationListActivity extends Activity {
	
	
	private EditText searchEdit;
	private TextView hintView;
	private ListView stationListView = null;
	private RefreshScrollableView refreshView;
	/**
	 * Starts as the cached UserInfo list and is replaced by RefreshTask or SearchTask results. The
	 * adapter keeps its own reference, so each new list must also be passed through setStations.
	 */
	private List<Station> stations = null;
	private Button backButton;
	private ImageView helpButton;
	private TextView titleView;
	private StationAdapter adapter;
	private RelativeLayout searchLayout;
	private ImageView searchIcon;
	/**
	 * Filled in onCreate with three strings, in this order: the dialog title, the phase energy
	 * label and the dialog confirm label.
	 */
	public List<String>names=new ArrayList<String>();
	private EmonitorCNApp app;
	/**
	 * Shown while StationSelectTask runs, and dismissed when that task ends or when the activity
	 * stops.
	 */
	private ProgressDialog progressDialog;
	/**
	 * Read by StationAdapter.getView to pick row backgrounds by screen height. It is assigned at
	 * the end of onCreate, before the list lays out any row.
	 */
	public Display display;
	private PopupWindow popupWindow;
	
	@Override
	public void onStop()
	{
		super.onStop();
		// Dismissing here keeps the loading dialog from outliving the visible activity, for
		// example when the detail page opens over it.
		if(progressDialog!=null)
			progressDialog.dismiss();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, because a window feature can no longer be requested once
		// content has been added.
		setupWindow();
		ActivityList.get().add(this);
		AppState.stringPair=null;
		// The list shown at first is the one cached in UserInfo, which RefreshTask replaces on
		// success.
		stations = UserInfo.get().stationList;
		setContentView(R.layout.station_list_view);
		app=(EmonitorCNApp)getApplication();
		initViews();
		setupListeners();
		AppState.DialogTexts data=ChartHelper.getDialogTexts(StationListActivity.this);
		names.add(data.title);
		names.add(getResources().getString(R.string.phase_energy));
		names.add(data.confirmLabel);
		display=getWindowManager().getDefaultDisplay();
	}
	@Override
	protected void onRestart()
	{
		super.onRestart();
		// Every return to this activity from the stopped state resets the application's storage
		// path to an empty string.
		app.storagePath="";
	}
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("StationListActivity"); 
	    MobclickAgent.onResume(this);   
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("StationListActivity");  
	    MobclickAgent.onPause(this);  

	}
	protected void initViews()
	{
		searchIcon=(ImageView)findViewById(R.id.search_icon);
		searchLayout=(RelativeLayout)findViewById(R.id.search_bg);
		hintView=(TextView)findViewById(R.id.default_hint);
		searchEdit=(EditText)findViewById(R.id.search_edit);
		refreshView=(RefreshScrollableView)findViewById(R.id.refresh_view);
		stationListView=(ListView)findViewById(R.id.station_list);		
		backButton=(Button)findViewById(R.id.back_button);
		helpButton=(ImageView)findViewById(R.id.hotpot_button);
		titleView=(TextView)findViewById(R.id.station_list_title);
		titleView.setTypeface(AppState.typeface);
		searchLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				searchIcon.setVisibility(View.GONE);
				hintView.setVisibility(View.GONE);
				searchEdit.setVisibility(View.VISIBLE);
				searchEdit.setFocusable(true);
				searchEdit.setFocusableInTouchMode(true);
				searchEdit.requestFocus();
				// The search icon and hint are hidden and the edit field is focused first, so the
				// forced soft keyboard opens for the search box.
				InputMethodManager imm = (InputMethodManager)StationListActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE); 
				imm.showSoftInput(searchEdit, InputMethodManager.SHOW_FORCED); 				
			}
		});
		
		searchEdit.addTextChangedListener(new TextWatcher(){

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Every change, deletions included, starts a new SearchTask with the full current
				// text, so each keystroke is one server request; clearing the box searches for the
				// empty string.
				new SearchTask().execute(s.toString());
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
			
		});
		
		
	}
	
	protected void setupListeners()
	{

		refreshView.setRefreshListener(new RefreshScrollableView.OnRefreshListener() {
			
			
			@Override
			public void onRefresh(RefreshScrollableView view) {
				new RefreshTask().execute();
			}
		}, "0");
		
	    // The adapter starts on the same list object as the activity field; later tasks swap in
	    // new lists through setStations.
	    adapter=new StationAdapter(this,stations);
		stationListView.setAdapter(adapter);


		stationListView.setOnItemClickListener(new OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
				// The clicked Station is read from the adapter by position and passed to the task
				// as its only argument.
				new StationSelectTask().execute(new Station[]{(Station)parent.getItemAtPosition(position)});
			}
		});
		
		backButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				StationListActivity.this.finish();
			}
		});
		
		helpButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent ihelp=new Intent();
				ihelp.setClass(StationListActivity.this, HelpActivity.class);
				StationListActivity.this.startActivity(ihelp);
			}
		});
	}
	
	void setupWindow()
	{
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// FLAG_FULLSCREEN is also used as the mask, so no other window flag changes.
		final int flag=  WindowManager.LayoutParams.FLAG_FULLSCREEN;
		final Window wnd=getWindow();
		wnd.setFlags(flag, flag);
	}
	
	private String formatPower(String origin)
	{
		// Normalises the text through Double, then keeps one digit after the point by cutting at
		// the point plus two characters. "12.345" gives "12.3" and "5" gives "5.0"; text that does
		// not parse and has no point, such as "abc", gives "0.0".
		String ret=origin;
		try {
			double power=Double.parseDouble(ret);
			ret=String.valueOf(power);
		} catch (Exception e) {
		}
		if(ret.indexOf(".")<0)
			return "0.0";
		else
			return ret.substring(0,ret.indexOf(".")+2);
	
	}
	
	private String formatTime(String origin)
	{
		// Drops everything from the last colon onward, so "10:25:30" gives "10:25". A string with
		// no colon, or whose only colon is at index 0, gives an empty string.
		if(origin.lastIndexOf(":")>0)
			return origin.substring(0,origin.lastIndexOf(":"));
		else
			return "";
		
	}
	class RefreshTask extends AsyncTask<String,Void,Long>
	{
		protected void onPreExecute()
		{
			super.onPreExecute();
		}
		
		@Override
		protected Long doInBackground(String...params)
		{
			// Maps the boolean outcome to 1 for success and 2 for failure, the codes that
			// onPostExecute checks.
			if(refreshStations())
				return 1L;
			else
				return 2L;
		}
		
		protected void onPostExecute(Long result)
		{
			super.onPostExecute(result);
			// On success the new list also replaces the cached UserInfo list, so the next onCreate
			// starts from it.
			if(result==1L)
			{
				UserInfo.get().stationList=stations;
				adapter.setStations(stations);
				adapter.notifyDataSetChanged();
				
			}
			else			
				Toast.makeText(StationListActivity.this, R.string.network_error, Toast.LENGTH_LONG).show();
			// Ends the refresh animation whether or not the fetch succeeded, and closes the popup
			// if one is showing.
			if(refreshView!=null)
				refreshView.onRefreshComplete();
			if(popupWindow!=null&&popupWindow.isShowing())
				popupWindow.dismiss();
		}			

				
	}
	
	private boolean refreshStations()
	{
		try {
			// Runs on the background thread. A null from the parser (an empty or "timeout"
			// response) and any exception both count as failure and leave stations unchanged.
			List<Station> temp=fetchAllStations();
			if(temp!=null)
			{
				stations =temp;
				return true;
			}
			else
				return false;

		} catch (Exception ex) {
			return false;
		}
	}
	
	class SearchTask extends AsyncTask<String,Void,List<Station>>
	{
		protected void onPreExecute()
		{
			super.onPreExecute();
		}
		
		@Override
		protected List<Station> doInBackground(String...params)
		{
			return searchStations(params[0]);
		}
		
		protected void onPostExecute(List<Station> result)
		{
			super.onPostExecute(result);
			if(result!=null)
			{
				stations=result;
				adapter.setStations(stations);
				adapter.notifyDataSetChanged();
			}
			else			
				Toast.makeText(StationListActivity.this, R.string.network_error, Toast.LENGTH_LONG).show();
		}			
	}
	private List<Station> searchStations(String name)
	{
		// An exception leaves temp as this empty list, which clears the displayed list. A null
		// from the parser (an empty or "timeout" response) is passed through instead, and
		// onPostExecute then shows the network error toast.
		List<Station> temp=new ArrayList<Station>();
		try {
			temp=fetchStationsByName(name);
		} catch (Exception ex) {
		}
		return temp;
	}
	
	
	
	
	/**
	 * 加载所选电站的数据，成功后打开详情页
	 */
	class StationSelectTask extends AsyncTask<Station,Void,Long>
	{	  
		
		protected void onPreExecute()
		{
			super.onPreExecute();
			// The dialog is kept in the activity field so that onStop can also dismiss it.
			progressDialog=ProgressDialog.show(StationListActivity.this,null,getString(R.string.reminder_loading));
		}
		
		@Override
		protected Long doInBackground(Station...stations)
		{
			// Defaults to 2, so a failed station or weather load skips the later steps. Only when
			// both succeed does loadAllData supply the result, and onPostExecute opens the detail
			// pager only for 1.
			Long result=2L;
			if(app.loadStation(stations[0]))
			{
				if(app.loadWeather(stations[0]))
				{
					result=app.loadAllData();
				}
			}
			return result;
		}

		protected void onPostExecute(Long result)
		{
			super.onPostExecute(result);
			if(result==1L)
			{
				Intent intent=new Intent(StationListActivity.this,StationInfoViewPagerActivity.class);
				startActivity(intent);
			}
			else			
				Toast.makeText(StationListActivity.this, R.string.update_data_too_fast, Toast.LENGTH_LONG).show();
			// Dismissed after the result is handled, on success and failure alike.
			progressDialog.dismiss();
		}			
	}

	
	
	/**
	 * 将从服务器获取的数据解析成List<Station>返回
	 */
	public List<Station> fetchAllStations()
	{
		// Returns null for an empty or "timeout" response. Otherwise the first character is
		// dropped and records are read as fields that each end in '|'. A full record has 21
		// fields: id, name, picture, capacity, one skipped field, month power, status, current
		// power, three skipped fields, time, and nine more skipped fields.
		String content=ApiClient.getPsInfo();
		if(content.length()==0)
			return null;
		else if(content.equals("timeout"))
			return null;
		content=content.substring(1);
		List<Station> lstStation=new ArrayList<Station>();
		// The loop stops once no '|' is left or one sits at index 0, so an empty id field also
		// ends parsing.
		while(content.indexOf("|")>0)
		{
			Station stationTmp=new Station();
			String tmp=content.substring(0, content.indexOf("|"));
			stationTmp.id=tmp;//id
			content=content.substring(content.indexOf("|")+1);
			tmp=content.substring(0, content.indexOf("|"));
			stationTmp.name=tmp;//plantName
			content=content.substring(content.indexOf("|")+1);;
			// A further '|' means a full record follows. Each substring call below reads up to the
			// next '|', and each reassignment of content moves past it.
			if(content.indexOf("|")>=0)
			{
				tmp=content.substring(0, content.indexOf("|"));
				stationTmp.picurl=tmp;//pictureName
				content=content.substring(content.indexOf("|")+1);
				tmp=content.substring(0, content.indexOf("|"));
				stationTmp.capacity=tmp;//capacity
				content=content.substring(content.indexOf("|")+1  );
				content=content.substring(content.indexOf("|")+1  );
				String month=content.substring(0, content.indexOf("|") );  // monthPower
				content=content.substring(content.indexOf("|")+1  );
				tmp=content.substring(0, content.indexOf("|"));
		    	stationTmp.status=tmp;//inverterStatus
		    	
		    	content=content.substring(content.indexOf("|")+1  );
				tmp=content.substring(0, content.indexOf("|"));
				stationTmp.power=tmp;//nowPower
				content=content.substring(content.indexOf("|")+1);
				content=content.substring(content.indexOf("|")+1);
				content=content.substring(content.indexOf("|")+1);
				
				//PsTime
				String[] temp=content.substring(0, content.indexOf("|")).split(" ");
				// The time field is split on spaces and only the second token is kept, so a date
				// part followed by "10:25:30" stores "10:25:30". A field with no space leaves
				// timeString unset.
				if(temp!=null&&temp.length>1)
				{
					stationTmp.timeString=temp[1];
				}
				
				content=content.substring(content.indexOf("|")+1);
				// skip the remaining fields of this record
				for(int i=0;i<9;i++)
				{
					// These nine skips move content to the first field of the next record.
					content=content.substring(content.indexOf("|")+1);
				}
				
			}
			else
			{
				// With no '|' after the name, the record is short: the rest of the content minus
				// its last character becomes the picture name. content keeps no '|', so the loop
				// then ends.
				tmp=content.substring(0, content.length()-1);
				stationTmp.picurl=tmp;	
			}
			lstStation.add(stationTmp);
		}
		return lstStation;
	}

	/**
	 * 将从服务器获取的数据解析成List<Station>返回
	 * @param name
	 */
	public List<Station> fetchStationsByName(String name)
	{
		// Parses the name-search response with the same 21-field record layout, and returns null
		// in the same cases, as fetchAllStations; only the request differs.
		String content=ApiClient.getPsInfoByName(name);
		if(content.length()==0)
			return null;
		 if(content.equals("timeout"))
			return null;
		
		content=content.substring(1);
		List<Station> lstStation=new ArrayList<Station>();
		// As in fetchAllStations, a '|' at index 0, or none at all, ends the loop.
		while(content.indexOf("|")>0)
		{
			Station stationTmp=new Station();
			String tmp=content.substring(0, content.indexOf("|"));
			stationTmp.id=tmp;//id
			content=content.substring(content.indexOf("|")+1);
			tmp=content.substring(0, content.indexOf("|"));
			stationTmp.name=tmp;//plantName
			content=content.substring(content.indexOf("|")+1);;
			if(content.indexOf("|")>=0)
			{
				tmp=content.substring(0, content.indexOf("|"));
				stationTmp.picurl=tmp;//pictureName
				content=content.substring(content.indexOf("|")+1);
				tmp=content.substring(0, content.indexOf("|"));
				stationTmp.capacity=tmp;//capacity
				content=content.substring(content.indexOf("|")+1  );
				content=content.substring(content.indexOf("|")+1  );
				String month=content.substring(0, content.indexOf("|") );  // monthPower
				content=content.substring(content.indexOf("|")+1  );
				tmp=content.substring(0, content.indexOf("|"));
		    	stationTmp.status=tmp;//inverterStatus

		    	content=content.substring(content.indexOf("|")+1  );
				tmp=content.substring(0, content.indexOf("|"));
				stationTmp.power=tmp;//nowPower
				content=content.substring(content.indexOf("|")+1);
				content=content.substring(content.indexOf("|")+1);
				content=content.substring(content.indexOf("|")+1);
				//PsTime
				String[] temp=content.substring(0, content.indexOf("|")).split(" ");
				if(temp!=null&&temp.length>1)
				{
					stationTmp.timeString=temp[1];
				}
				
				content=content.substring(content.indexOf("|")+1);
				// skip the remaining fields of this record
				for(int i=0;i<9;i++)
				{
					content=content.substring(content.indexOf("|")+1);
				}
						
			}
			else
			{
				tmp=content.substring(0, content.length()-1);
				stationTmp.picurl=tmp;	
			}
			lstStation.add(stationTmp);
		
		}
		return lstStation;
	}
	
	class StationAdapter extends BaseAdapter
	{
		private List<Station> stations;
		private LayoutInflater inflater;
		private Context context;
		
		StationAdapter(Context context,List<Station> stations)
		{
			this.context=context;
			this.inflater=(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			this.stations=stations;
		}
		public void setStations(List<Station> stations)
		{
			// Only swaps the reference; callers must then call notifyDataSetChanged, as both tasks
			// do.
			this.stations=stations;
		}
		public int getCount() {
			return stations.size();
		}

		public Object getItem(int position) {
			return stations.get(position);
		}

		public long getItemId(int position) {
			// Row ids are positions, so they change whenever the list is replaced.
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;			
			// Rows are recycled. A new row is inflated and its child views are cached in a
			// ViewHolder tag, while a reused row gets its cached views back.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.station_list_item, null);
				holder = new ViewHolder();
				holder.statusView=(ImageView)convertView.findViewById(R.id.status_icon);
				holder.nameView=(TextView)convertView.findViewById(R.id.station_name);
				holder.powerView=(TextView)convertView.findViewById(R.id.power);
				holder.timeView=(TextView)convertView.findViewById(R.id.time);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			Station station = (Station) getItem(position);
			
			String status=station.status;
			// Cleared first, so a recycled row shows no icon for a missing or unlisted status.
			holder.statusView.setImageDrawable(null);
			if(status!=null)
			{
				// Each known status text, after trimming, maps to one label drawable; "不在线" and
				// "通信异常" share the same offline label.
				if(status.trim().equals("正常"))
				{
					holder.statusView.setImageResource(R.drawable.label_online);
				}
				else if(station.status.trim().equals("不在线"))
				{
					holder.statusView.setImageDrawable(getResources().getDrawable(R.drawable.label_noline));
				}
				else if(station.status.trim().equals("故障"))
				{
					holder.statusView.setImageDrawable(getResources().getDrawable(R.drawable.label_error));
				}
				else if (station.status.trim().equals("通信异常")) {
					holder.statusView.setImageDrawable(getResources().getDrawable(R.drawable.label_noline));
				}
				else if (station.status.trim().equals("停机")) {
					holder.statusView.setImageDrawable(getResources().getDrawable(R.drawable.label_stop));
				}
				else if (station.status.trim().equals("部分停机")) {
					holder.statusView.setImageDrawable(getResources().getDrawable(R.drawable.label_part_stop));
				}
				else if ("设备离线".equals(station.status.trim())) {
					holder.statusView.setImageDrawable(getResources().getDrawable(R.drawable.label_device_offline));
				}
				else if("-".equals(station.status.trim())){
					holder.statusView.setImageDrawable(getResources().getDrawable(R.drawable.inverter_status_normal));
				}
			}
			holder.statusView.setScaleType(ScaleType.FIT_XY);		
			holder.nameView.setText(station.name);
			holder.nameView.setSelected(true);
			// The label is taken from the view's current text, up to its first colon, so a
			// recycled row or a layout default keeps its label. When the view has no text, the
			// power string resource is used instead.
			String tmp=holder.powerView.getText().toString();
			if(tmp!=null&&!tmp.equals(""))
			{
				String[] tp=tmp.split(":");
				// With a label "P" and power "12.345", the text is "P: 12.3kW". The label and
				// colon are set to 13dp, the characters between them and the last two are
				// coloured, and "kW" is set to 13dp.
				SpannableString ss=new SpannableString(tp[0]+": "+formatPower(station.power)+"kW");
				ss.setSpan(new AbsoluteSizeSpan(13,true), 0, tp[0].length()+1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE); 
				ss.setSpan(new ForegroundColorSpan(Color.parseColor("#FD8900")), tp[0].length()+1, ss.length()-2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				ss.setSpan(new AbsoluteSizeSpan(13,true), ss.length()-2, ss.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE); 
				holder.powerView.setText(ss);
			}
			else
			{
				SpannableString ss=new SpannableString(getString(R.string.power)+formatPower(station.power)+"kW");
				// In this branch the 13dp span covers only the power string, because no colon is
				// added after it.
				ss.setSpan(new AbsoluteSizeSpan(13,true), 0, getString(R.string.power).length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE); 
				ss.setSpan(new ForegroundColorSpan(Color.parseColor("#FD8900")), getString(R.string.power).length(), ss.length()-2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				ss.setSpan(new AbsoluteSizeSpan(13,true), ss.length()-2, ss.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE); 
				holder.powerView.setText(ss);
			}
			
			
			tmp =holder.timeView.getText().toString();
			if(tmp!=null&&!tmp.equals(""))
			{
				String[] tp=tmp.split(":");
				// The time text depends on dayDiff. A value of 0 shows formatTime of the stored
				// time; any other value up to 365, including a negative one, shows the count
				// followed by the pre_day string, so 3 gives "label: 3" plus that string. Anything
				// above 365 shows the unknow string.
				if(station.timeString!=null)
				{
					if(station.dayDiff==0)
					{
						SpannableString ss=new SpannableString(tp[0]+": "+formatTime(station.timeString));
						ss.setSpan(new AbsoluteSizeSpan(13,true), 0, tp[0].length()+1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE); 
						holder.timeView.setText(ss);
					}
					else if(station.dayDiff<=365)
					{
						SpannableString ss=new SpannableString(tp[0]+": "+station.dayDiff+getString(R.string.pre_day));
						ss.setSpan(new AbsoluteSizeSpan(13,true), 0, tp[0].length()+1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE); 
						holder.timeView.setText(ss);
					}
					else
					{
						SpannableString ss=new SpannableString(tp[0]+": "+getString(R.string.unknow));
						ss.setSpan(new AbsoluteSizeSpan(13,true), 0, tp[0].length()+1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE); 
						holder.timeView.setText(ss);
					}
				}
				else
					holder.timeView.setText("");
			}
			else
			{
				// When the view has no label text and the station has no time, this branch leaves
				// the view as it is.
				if(station.timeString!=null)
				{
					// The same choice by dayDiff as for a bound row.
					SpannableString ss=new SpannableString(getString(R.string.time)+(station.dayDiff==0?formatTime(station.timeString)
							:station.dayDiff<=365?station.dayDiff+getString(R.string.pre_day):getString(R.string.unknow)));
					ss.setSpan(new AbsoluteSizeSpan(13,true), 0, getString(R.string.time).length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE); 
					holder.timeView.setText(ss);
				}				
			}
			
	
			// Backgrounds alternate between the normal and selected drawables by even and odd
			// position. The drawable set is picked by display height: up to 800, up to 1024, and
			// above that the 480 set. For example, a height of 960 at position 3 gives
			// group_item_bg_320_selected.
			if(display.getHeight()<=800)
			{
				if(position%2==0)
				{
					convertView.setBackgroundResource(R.drawable.group_item_bg_240_normal);
				}
				else
				{
					convertView.setBackgroundResource(R.drawable.group_item_bg_240_selected);
				}
			}
			else if(display.getHeight()<=1024)
			{
				if(position%2==0)
				{
					convertView.setBackgroundResource(R.drawable.group_item_bg_320_normal);
				}
				else
				{
					convertView.setBackgroundResource(R.drawable.group_item_bg_320_selected);
				}
			}
			else if(display.getHeight()<=1280)
			{
				if(position%2==0)
				{
					convertView.setBackgroundResource(R.drawable.group_item_bg_480_normal);
				}
				else
				{
					convertView.setBackgroundResource(R.drawable.group_item_bg_480_selected);
				}
			}
			else 
			{
				if(position%2==0)
				{
					convertView.setBackgroundResource(R.drawable.group_item_bg_480_normal);
				}
				else
				{
					convertView.setBackgroundResource(R.drawable.group_item_bg_480_selected);
				}
			}
			
			
			return convertView;
		}
		
		
		/**
		 * Holds a row's child views in the row's tag, so that getView skips the findViewById
		 * lookups when the row is reused.
		 */
		class ViewHolder {
			ImageView statusView;
			TextView nameView ; 
			TextView powerView;
			TextView timeView;
		}
		
	}
}
