/*
 * Shows a station's inverters as list rows, each with a name, today's energy text and a horizontal
 * bar scaled against the largest inverter's energy and colored by status. When the view is
 * created, the adapter gets a copy of the shared StationPacInfo inverter list, maxValue is
 * computed from it, and a RefreshDataTask reloads the data through the application object on a
 * worker thread. On success it resets maxValue, recomputes it and swaps a fresh copy into the
 * adapter. Tapping a row stores that inverter in selectedInverter, and LoadInverterChartTask
 * fetches its day power data into ChartedInverter before opening the chart activity. The top
 * buttons switch pages of the hosting StationInfoViewPagerActivity, and a popup menu offers
 * refresh and exit.
 */
package com.valvozo.emonitorcnCN;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valvozo.emonitorcnCN.model.ActivityList;
import com.valvozo.emonitorcnCN.model.ChartedInverter;
import com.valvozo.emonitorcnCN.model.Inverter;
import com.valvozo.emonitorcnCN.model.StationPacInfo;
import com.valvozo.emonitorcnCN.network.ApiClient;
import com.valvozo.emonitorcnCN.util.AppState;
import com.valvozo.emonitorcnCN.util.ChartHelper;
import com.valvozo.emonitorcnCN.view.RefreshScrollableView;
import com.bumptech.glide.DrawableTypeRequest;
import com.bumptech.glide.Glide;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class InvertersFragment extends Fragment {

	/**
	 * Filled in setupViews with two dialog texts. The popup menu maps position 0 to refresh and
	 * position 1 to exit, so the order of the adds matters. PopupMenuAdapter reads this list
	 * directly rather than a copy.
	 */
	public List<String> popupItems = new ArrayList<String>();
	private PopupWindow popupWindow;

	private EmonitorCNApp app;
	private Context  context;
	
	private Button pageButtonFirst;
	private Button pageButtonSecond;
	private Button pageButtonThird;
	private Button pageButtonFour;
	private Button backButton;
	private ImageView menuButton;
	public  Display display;
	
	private TextView  titleText;
	private TextView  stationName;
	private ImageView stationImage;
	private ListView  inverterList;
	private ProgressDialog progressDialog;

	private RefreshScrollableView refreshView;
	private InverterListAdapter adapter;
	private Inverter selectedInverter;
	/**
	 * Largest parsed today-energy across the current inverters, used as the divisor for bar widths
	 * in InverterListAdapter. While it is 0, the adapter skips scaling, so every bar takes its
	 * container's full width.
	 */
	private double maxValue = 0;
	
	public InvertersFragment() {

		new Handler() {
			
			public void handleMessage(Message msg) {
				
				if (msg == null) 
					return;
			
				if (msg.what == 0) {
	            	showMessageDialog("network timeout!");
	            }
			}
		};
	}

	@Override
	public void onPause() {
		super.onPause();
		// Closes a chart-loading dialog opened by LoadInverterChartTask if the screen pauses while
		// it is showing.
		if (progressDialog != null) progressDialog.dismiss();
		// The page name must match the one passed to onPageStart in onResume so the analytics
		// session pairs up.
		MobclickAgent.onPageEnd("InvertersFragment");
	}

	@Override
	public void onResume() {

		super.onResume();
		MobclickAgent.onPageStart("InvertersFragment");
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		
		// These fields are set here and read later by onCreateView and the click handlers, which
		// rely on onCreate having run first.
		app = (EmonitorCNApp) getActivity().getApplication();
	    context = getActivity();
		display = getActivity().getWindowManager().getDefaultDisplay();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.fragment_bigui_inverters, parent, false);

		// Any exception while binding or wiring views is only logged, so a failure partway leaves
		// the later listeners and the initial refresh unset, and the view is still returned.
		try {
			bindViews(view);
			setupViews();
		} catch (Exception e) {
			Log.d("my", "in Invertersfrag" + e.getMessage());
		}

		return view;
	}
	
	protected void bindViews(View view) {

		inverterList = (ListView) view.findViewById(R.id.Inverters_list);

		backButton 		     = (Button) view.findViewById(R.id.easy_selectstation_top_back);
		menuButton           = (ImageView) view.findViewById(R.id.easy_selectstation_top_func);
		pageButtonFirst      = (Button) view.findViewById(R.id.main_top_kpi
				);
		pageButtonThird      = (Button) view.findViewById(R.id.main_top_chart
				);
		pageButtonFour      = (Button) view.findViewById(R.id.main_top_report
				);
		refreshView 		 = (RefreshScrollableView)view.findViewById(R.id.refresh_scrollview);
		// Pull-to-refresh starts a new RefreshDataTask, whose onPostExecute calls
		// onRefreshComplete to end the refresh state.
		refreshView.setRefreshListener(new RefreshScrollableView.OnRefreshListener(){
			@Override
			public void onRefresh(RefreshScrollableView view) {
				new RefreshDataTask().execute(new String[] {});
			}
		},this.getClass().getName());
		pageButtonSecond     = (Button) view.findViewById(R.id.main_top_station);
	
		stationImage = (ImageView) view.findViewById(R.id.easy_selectstation_item_image);
		stationName = (TextView) view.findViewById(R.id.easy_selectstation_item_name);
		
		titleText = (TextView) view.findViewById(R.id.main_top_title);
		titleText.setTypeface(AppState.typeface);
	}
	
	protected void setupViews() {
		
		AppState.DialogTexts data = ChartHelper.getDialogTexts(getActivity());
		
		popupItems.clear();
		
		popupItems.add(data.title);
		popupItems.add(data.content);
		// Guards the lookup, e.g. region 2 with only two device ids keeps the button's layout text
		// instead of throwing.
		if (AppState.region < AppState.deviceIds.size()) {
			pageButtonSecond.setText(AppState.deviceIds.get(AppState.region));
		}
		
		// The adapter keeps its own copy: the loader refills StationPacInfo's list on a background thread.
		adapter = new InverterListAdapter(getActivity(), new ArrayList<Inverter>(StationPacInfo.get().InverterList));
	
		inverterList.setAdapter(adapter);
		inverterList.setOnItemClickListener(new OnItemClickListener() {
		
	  	 	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

	  	 		// selectedInverter is read later by LoadInverterChartTask on a worker thread. The
	  	 		// "1" argument is not read by that task.
	  	 		selectedInverter = (Inverter) parent.getItemAtPosition(position);
	  	    	new LoadInverterChartTask().execute(new String[] {"1"});
	      }
	    });

		pageButtonSecond.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {

				// The host activity must be a StationInfoViewPagerActivity, otherwise this cast
				// throws when the button is tapped.
				StationInfoViewPagerActivity pager = (StationInfoViewPagerActivity) getActivity();
				pager.setCurrentPage(1);
			}
		});

		backButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

            	getActivity().finish();
            }
		});

		// The menu button is made invisible but keeps its listener. Its popup offsets are picked
		// by display-height band, e.g. a height of 720 falls in the "<= 800" band and gives
		// offsets (75, 2).
		menuButton.setVisibility(View.INVISIBLE);
		menuButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {

				if (display.getHeight() <= 480)
				{
					showPopupMenu(0, 10);
				} else if (display.getHeight() <= 800)
				{
					showPopupMenu(75, 2);
				} else if (display.getHeight() <= 1024)
				{
					showPopupMenu(80, 10);
				} else if (display.getHeight() <= 1280)
				{
					showPopupMenu(50, 10);
				} else
				{
					showPopupMenu(50, 2);
				}

			}
		});

		pageButtonThird.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {			
				
				StationInfoViewPagerActivity pager = (StationInfoViewPagerActivity) getActivity();
				pager.setCurrentPage(2);
			}
		});

		pageButtonFirst.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {				
				app.counter  = 0;
				StationInfoViewPagerActivity pager = (StationInfoViewPagerActivity) getActivity();
				pager.setCurrentPage(0);
			}
		});

		Display d = getActivity().getWindowManager().getDefaultDisplay();

		if (d.getHeight() == 1024) {			
			pageButtonFour.setBackgroundResource(R.drawable.main_botton_non4);
		} else if (d.getHeight() == 1280) {
			pageButtonFour.setBackgroundResource(R.drawable.main_botton_non4);
		} else if (d.getHeight() == 1920) {
			pageButtonFour.setBackgroundResource(R.drawable.main_botton_non4);
		} else 
			pageButtonFour.setBackgroundResource(R.drawable.main_botton_non4);
		

		if (AppState.deviceInfo != null) {
			
			// Backslashes in the picture path are turned into forward slashes before loading, e.g.
			// "img\a.jpg" becomes "img/a.jpg".
			DrawableTypeRequest<String> imageRequest = Glide.with(context).load(AppState.deviceInfo.picture.replace("\\", "/"));
			imageRequest.centerCrop();
			imageRequest.fitCenter();
			imageRequest.into(stationImage);
			stationImage.setScaleType(ScaleType.FIT_XY);
		}

		stationName.setText(StationPacInfo.get().name);		
		
		// Gives the rows a scale from the already-loaded list, so bars draw before the refresh
		// below finishes.
		computeMaxValue(StationPacInfo.get().InverterList);
		
		// A reload runs every time the view is created, not only on pull-to-refresh.
		new RefreshDataTask().execute(new String[] {});
	}
	
	/**
	 * maxValue starts at 0 and is only raised here, so a refresh sets it back to 0 first. It stays
	 * 0 when there are no inverters or all are zero. A value parseDouble rejects counts as 0, as
	 * in the adapter.
	 */
	private void computeMaxValue(List<Inverter> inverters) {
		
		for (int i = 0; i < inverters.size(); i++) {
			
			double energy = 0;
			try {
				energy = Double.parseDouble(stripUnit(inverters.get(i).todayevalue));
			} catch (Exception e) {
			}
			
			if (energy > maxValue) maxValue = energy;
		}
	}
	
	/**
	 * Maps status codes to hex colors for Color.parseColor. Codes 1 and 2 share a color, and any
	 * code outside 0–5 falls back to the same green as 0.
	 */
	private String getStatusColor(int statusCode) {

		String imgColor="#20AA44";

        if(statusCode == 0) 
			imgColor="#20AA44";
		else if(statusCode == 1) 
			imgColor="#916D38";
		else if(statusCode == 2) 
			imgColor="#916D38";
		else if(statusCode == 3) 
			imgColor="#B0AF03";
		else if(statusCode == 4) 
			imgColor="#F72905";
		else if(statusCode == 5)  
			imgColor="#E29E02";
		else 
			imgColor="#20AA44";
		
		return imgColor;	
	}
	
	/**
	 * Turns an energy string into a kWh number string. A "k" after the first character drops the
	 * last three characters, e.g. "12.5 kWh" gives "12.5 ", which parseDouble accepts because it
	 * trims whitespace. An "M" drops four characters and multiplies by 1000, e.g. "1.2 MWh" gives
	 * "1200.0". Null, empty and unit-less strings come back unchanged, so parseDouble in the
	 * callers throws on null or empty, and those callers treat that as 0.
	 */
	private String stripUnit(String value) {
		
		if (value != null) {
			
			if (value.indexOf("k") > 0) {
			  
				return value.substring(0, value.length() - 3);
			} else if (!value.equals("")) {
				
				if (value.indexOf("M") > 0) {
					
					String mwhNumber = value.substring(0, value.length() - 4);
					
					return ""+Double.valueOf(mwhNumber)*1000;
				}
			}
		}

		return value;
	}
	
	/**
	 * Needs an attached activity for the builder. The dialog cannot be cancelled by back or an
	 * outside touch, only by its one button, which just closes it.
	 */
	public void showMessageDialog(String msg) {
		
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());				
		builder.setTitle(R.string.app_name);
	
		builder.setMessage(msg).setCancelable(false).setPositiveButton(
           "确定",
			new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface arg0, int arg1) {			
			}
		});
	
		AlertDialog alert = builder.create();
		alert.show();
	}
	
	private void showPopupMenu(int xoffset, int yoffset) {

		// A new adapter and popup are built on each call. Choosing an item does not close the
		// popup here; LoadInverterChartTask closes it if it is still showing.
		PopupMenuAdapter menuAdapter = new PopupMenuAdapter(getActivity());
		LinearLayout menuLayout = (LinearLayout) LinearLayout.inflate(getActivity(), R.layout.potmenu, null);
	
		ListView listview = (ListView) menuLayout.findViewById(R.id.popcontent);		
		listview.setAdapter(menuAdapter);
		listview.setOnItemClickListener(new OnItemClickListener() 
		{
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {

				// Position 0 reloads the list and position 1 exits through ActivityList. Other
				// positions do nothing.
				if (arg2 == 0)
					new RefreshDataTask().execute(new String[] {});
				else if (arg2 == 1) {
					
					ActivityList.get().exit();					
				}
			}
		});

		popupWindow = new PopupWindow(context);

		ChartHelper.setPopupSize(display, popupWindow, 1);

		popupWindow.setOutsideTouchable(true);
		// Being focusable and touchable outside lets a tap outside the popup close it.
		popupWindow.setFocusable(true);
		popupWindow.setContentView(menuLayout);
		popupWindow.showAsDropDown(menuButton,  xoffset,yoffset);
	}
	
	/**
	 * Reads popupItems from the outer fragment on every call, so the menu shows whatever
	 * setupViews last put there. Its switch colors up to three positions, but only as many rows
	 * exist as popupItems has entries.
	 */
	public class PopupMenuAdapter extends BaseAdapter {

		private LayoutInflater inflater;

		public PopupMenuAdapter(Context c) {
			inflater = LayoutInflater.from(c);
		}

		public int getCount() {

			return popupItems.size();
		}

		public Object getItem(int position) {
			return popupItems.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {

			ItemHolder holder = null;

			// Reuses a recycled row and its ItemHolder tag instead of inflating and looking up the
			// two TextViews again.
			if (convertView == null) {

				holder 			 = new ItemHolder();
				convertView 	 = inflater.inflate(R.layout.listitem_text, null);
				holder.colorView = (TextView) convertView.findViewById(R.id.popmenu_color);																			
				holder.textView  = (TextView) convertView.findViewById(R.id.popmenu_name);
				convertView.setTag(holder);
			} else {

				holder = (ItemHolder) convertView.getTag();
			}

			switch (position) {
			case 0:
				holder.colorView.setBackgroundResource(R.drawable.shape_refresh);
				break;

			case 1:
				holder.colorView.setBackgroundResource(R.drawable.shape_popmenu_exit);
				break;
			case 2:
				holder.colorView.setBackgroundResource(R.drawable.shape_popmenu_login);
				break;
			}

			holder.textView.setText(popupItems.get(position));

			return convertView;
		}

		public class ItemHolder {
			
			public TextView colorView = null;
			public TextView textView = null;
		}
	}
	
	/**
	 * Holds a list reference that setInverters replaces. The caller must then call
	 * notifyDataSetChanged, as RefreshDataTask does, for the rows to redraw.
	 */
	class InverterListAdapter extends BaseAdapter  {

	    private Context 	   context;  
	    private LayoutInflater inflater; 
	    private List<Inverter> inverters;
	    
        class InverterItemHolder {
        	
    	    TextView 	  nameText;
    	    TextView 	  powerText;
    	    ImageView	  barView;
    	    RelativeLayout barContainer;
        }      
       	    		
		InverterListAdapter(Context context, ArrayList<Inverter> data) {
			
		     this.context	 = context;
		     inflater		 = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);		 
		     inverters		 = data;		 
		}	
		
		public void setInverters(List<Inverter> inverters) {
			
			this.inverters = inverters;
		}
		
		public int getCount() {

	 		return inverters.size();
	 	}

		public Object getItem(int position) {

	 		return inverters.get(position);
	 	}

		public long getItemId(int position) {

			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {

			InverterItemHolder holder;
			
			// Holder pattern: only a freshly inflated row needs findViewById; a recycled one
			// carries its holder in the tag.
			if (convertView == null) {
				
				convertView = inflater.inflate(R.layout.listitem_inverter, null);
				holder = new InverterItemHolder();
			  
				holder.nameText 		 = (TextView)convertView.findViewById(R.id.Inverter_item_name); 	
				holder.powerText 		 = (TextView)convertView.findViewById(R.id.Inverter_item_power);
				holder.barView 	 		 = (ImageView)convertView.findViewById(R.id.Inverter_progress);
				holder.barContainer		 = (RelativeLayout)convertView.findViewById(R.id.Inverter_item_bar);
   
				convertView.setTag(holder);
			}
			else {
				
				holder = (InverterItemHolder)convertView.getTag();
			}
		
			Inverter inverter = (Inverter)getItem(position);
						
			double energy = 0.0;
			// If parsing fails, energy stays 0 and todayevalue is rewritten to "0.0 kWh" so the
			// text matches the bar. The copied list holds the same Inverter objects, so this also
			// changes the entry in StationPacInfo's list.
			try {
				
				energy = Double.parseDouble(stripUnit(inverter.todayevalue));	
			} catch (Exception e) {
				
				inverter.todayevalue = "0.0 kWh";
			}
			    
			// bar length is proportional to today's energy relative to the largest inverter
			double width = holder.barContainer.getWidth();
			// Example: a 300px container, 5 kWh today and a maxValue of 20 give a 75px bar.
			if (maxValue != 0) width = width * energy / maxValue; 
			 
			RelativeLayout.LayoutParams rl = (RelativeLayout.LayoutParams)holder.barView.getLayoutParams(); 
			// Zero energy beside a positive maximum, or a container not yet laid out, gives an
			// empty bar.
			rl.width  = (int) width;	
			holder.barView.setLayoutParams(rl);	
			
			// The inverter's state goes through ChartHelper.statusCode, then getStatusColor, to
			// color the bar.
			holder.barView.setBackgroundColor(Color.parseColor(getStatusColor(ChartHelper.statusCode(inverter.state))));
			
			String name = ChartHelper.truncate(inverter.name, 9);
			holder.nameText.setText(name);		
			
			SpannableString ss = new SpannableString(inverter.todayevalue); 
			// Shrinks the last four characters (the unit, e.g. " kWh" in "12.5 kWh") to 10dip, or
			// the whole text when it is shorter.
			ss.setSpan(new AbsoluteSizeSpan(10, true), Math.max(0, ss.length() - 4), ss.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE); 
			holder.powerText.setText(ss);
			
			// Even and odd positions get alternating backgrounds; a recycled row is reset here
			// because the background is set on every call.
			if ((position % 2) == 0)
				convertView.setBackgroundResource(R.drawable.plant_item_single);
			else
				convertView.setBackgroundResource(R.drawable.plant_item_double);
			
			return convertView;
		}
	}
	
	/**
	 * Returns 1 when app.loadInverters reports success and 2 otherwise. onPostExecute runs on the
	 * UI thread. On failure it only ends the refresh state and leaves the old rows.
	 */
	class RefreshDataTask extends AsyncTask<String, Void, Long>
    {
    	protected void onPreExecute() 
    	{
    		super.onPreExecute();      			        	  
    	}
    	
		protected Long doInBackground(String... urls) 
		{
			if (app.loadInverters(StationPacInfo.get()))
				return 1L;
			else 
				return 2L;
		}
    	
		protected void onPostExecute(Long result) 
		{
			super.onPostExecute(result);

			// The refresh state is ended whether the load succeeded or not.
			if (refreshView != null) refreshView.onRefreshComplete();
			
			if (result == 1L)
			{
				// Rescales the bars to the refreshed values and hands the adapter a copy of
				// StationPacInfo's refreshed list.
				maxValue = 0;
				computeMaxValue(StationPacInfo.get().InverterList);
				adapter.setInverters(new ArrayList<Inverter>(StationPacInfo.get().InverterList));
		    	adapter.notifyDataSetChanged();
			}
		}
    }
  
	/**
	 * Shows a blocking progress dialog, fetches the selected inverter's day power data, and fills
	 * ChartedInverter before the chart screen opens. Any exception in the fetch or parse returns
	 * 2, and then no screen opens.
	 */
	class LoadInverterChartTask extends AsyncTask<String, Void, Long> 
	{
		protected void onPreExecute() 
		{
			super.onPreExecute();
			
			progressDialog = ProgressDialog.show(getActivity(), null, getString(R.string.inverter_chart_loading));
		}
    	
		protected Long doInBackground(String... urls) 
		{
				try 
				{
					// Uses whichever inverter was tapped last. A second tap before this finishes
					// replaces selectedInverter and starts another task.
					String dayPacContent = ApiClient.getInverterDayPac(selectedInverter.id);
					ChartedInverter.get().getInverter(dayPacContent, selectedInverter.id,
							selectedInverter.name, selectedInverter.state);

					return 1L;
				} 
				catch (Exception e) 
				{
					return 2L;
				}
			}

		protected void onPostExecute(Long result) {
			// The dialog is dismissed for both results, so a failed load just returns to the list.
			progressDialog.dismiss();
			if (popupWindow != null && popupWindow.isShowing()) {
				popupWindow.dismiss();
			}
			// The chart activity starts only after ChartedInverter has been filled on success, and
			// only while this fragment is still attached to its activity.
			if (result == 1L && isAdded())	{
				Intent intent=new Intent(getActivity(),InverterChartActivity.class);
		        startActivity(intent);	
		        
			}
		}
	}
}
