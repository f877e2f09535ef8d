/*
 * Shows the error records of the current station in a list. onCreate wires the back button and
 * starts LoadErrorsTask. Its background step fetches a raw response string for the station id from
 * StationPacInfo and ApiClient's user id. onPostExecute then runs the string through parseErrors
 * and gives the result to a new ErrorInfoAdapter, which binds each record's five fields to one
 * row. A null or badly framed response yields an empty list, not an error.
 */
package com.valvozo.emonitorcnCN;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.valvozo.emonitorcnCN.model.ErrorInfo;
import com.valvozo.emonitorcnCN.model.StationPacInfo;
import com.valvozo.emonitorcnCN.network.ApiClient;
import com.valvozo.emonitorcnCN.view.MyTextview;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class ErrorDetailActivity extends Activity {

	private Button backButton;
	private ListView errorList;
	private ErrorInfoAdapter adapter;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);		
			setContentView(R.layout.er_details);
			backButton = (Button) findViewById(R.id.btn_back);
			backButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					finish();
				}
			});
			
			// The list view must be looked up before the task starts, because onPostExecute sets
			// its adapter directly on this field.
			errorList = (ListView) findViewById(R.id.error_list);
			new LoadErrorsTask().execute(
					StationPacInfo.get().psid,ApiClient.userId);
		} catch (Exception e) {
			// Errors during setup are ignored; the list simply stays empty.
		}
	}
	
    /**
     * Reports the page start and resume to the analytics agent. onPause ends the same page name,
     * so the two strings must stay identical.
     */
    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("ErrorDetailActivity");
        MobclickAgent.onResume(this);
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("ErrorDetailActivity");
        MobclickAgent.onPause(this);
    }
	
	class LoadErrorsTask extends AsyncTask<String, Void, String>{

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			// Runs on a worker thread and returns the raw response unparsed; parsing waits for
			// onPostExecute on the UI thread.
			return ApiClient.getPsError(StationPacInfo.get().psid,ApiClient.userId);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Each result builds a new adapter over the freshly parsed list and replaces whatever
			// adapter the list had before.
			adapter = new ErrorInfoAdapter(ErrorDetailActivity.this,parseErrors(result));
			errorList.setAdapter(adapter);
		}
		
	}

	// Parses "+set^set^...*", each set being "device|model|time|message|address".
	List<ErrorInfo> parseErrors(String result) {
		List<ErrorInfo> errors = new ArrayList<ErrorInfo>();
		if(null == result){
			return errors;
		}
		if(!result.startsWith("+") || !result.endsWith("*")){
			return errors;
		}
		// Strips the frame, so "+a|b|c|d|e*" becomes "a|b|c|d|e". An empty frame holds no sets.
		result = result.substring(1, result.length()-1);
		if(result.length() == 0){
			return errors;
		}
		// Splits sets on the caret. Split without a limit drops trailing empty strings, so
		// "a|b|c|d|e^" yields one set, while "x^^y" leaves an empty middle set that fails the
		// five-field read below.
		String[] errorSets = result.split("\\^");
		for (String errorSet : errorSets) {
			ErrorInfo info = new ErrorInfo();
			// Fields are read by position 0 to 4. A set with fewer than five fields throws
			// ArrayIndexOutOfBoundsException. The -1 limit keeps trailing empty fields, so
			// "a|b|c|d|" has five.
			info.device_name = errorSet.split("\\|", -1)[0];
			info.model_name = errorSet.split("\\|", -1)[1];
			info.error_time = errorSet.split("\\|", -1)[2];
			info.error_message = errorSet.split("\\|", -1)[3];
			info.address_number = errorSet.split("\\|", -1)[4];
			errors.add(info);
		}
		return errors;
	}

	/**
	 * Adapter over the fixed list given at construction. Row ids are simply the positions.
	 */
	class ErrorInfoAdapter extends BaseAdapter{

		private LayoutInflater inflater;
		private List<ErrorInfo> items;

		ErrorInfoAdapter(Context c, List<ErrorInfo> items){
			inflater = LayoutInflater.from(c);
			this.items = items;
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
			ErrorInfo info = (ErrorInfo) getItem(position);
			// Only inflation is skipped for a recycled row. All five fields are set on every call,
			// so no text from an earlier record stays visible.
			if(convertView==null){
				convertView = inflater.inflate(R.layout.er_warning_items,null);
			}
			
			TextView error_time = (TextView) convertView.findViewById(R.id.error_time);
			error_time.setText(info.error_time);
			
			TextView device_name = (TextView) convertView.findViewById(R.id.title_S_N);
			device_name.setText(info.device_name);
			
			MyTextview model_name = (MyTextview) convertView.findViewById(R.id.model_name);
			model_name.setText(info.model_name);
			
			TextView error_message = (TextView) convertView.findViewById(R.id.wrong_info);
			error_message.setText(info.error_message);
			
			TextView address_number = (TextView) convertView.findViewById(R.id.address_number);
			address_number.setText(info.address_number);
			
			return convertView;
		}
		
	}
	
}
