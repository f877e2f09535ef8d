/*
 * Shows one station's summary screen. onCreate copies formatted figures, each a string with its
 * unit attached, from the StationPacInfo singleton into string fields and derives an efficiency
 * figure from them. onCreateView then looks up the layout's views and fills them, splitting each
 * figure into a number part and a unit part. A pull-to-refresh gesture or the first popup menu row
 * runs StationRefreshTask, which calls the application's loadStationDetail off the main thread
 * and, on success, rereads the singleton through refreshData. bindViews must run before fillViews
 * or refreshData, since both write to the views it looks up.
 */
package com.valvozo.emonitorcnCN;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.valvozo.emonitorcnCN.model.ActivityList;
import com.valvozo.emonitorcnCN.model.StationPacInfo;
import com.valvozo.emonitorcnCN.util.AppState;
import com.valvozo.emonitorcnCN.util.ChartHelper;
import com.valvozo.emonitorcnCN.view.RefreshScrollableView;
import com.bumptech.glide.DrawableTypeRequest;
import com.bumptech.glide.Glide;
import com.umeng.analytics.MobclickAgent;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public final class StationDetailFragment extends Fragment {

	/**
	 * Context captured in onCreate, or in bindViews if still null; Glide and the popup window are
	 * built from it.
	 */
	private Context activity;

	private EmonitorCNApp app;
	private ProgressDialog progressDialog;
	private PopupWindow popupWindow;
	/**
	 * Filled lazily in onCreate or onCreateView; its height picks the popup offsets and is handed
	 * to ChartHelper to size the popup.
	 */
	public Display display;

	private TextView titleText;
	private RefreshScrollableView refreshView;

	// 顶部车站信息
	private ImageView stationImage;
	private TextView stationName;
	private TextView statusText;
	private TextView capacityNumber;
	private TextView powerNumber;
	private TextView valueTodayNumber;
	private TextView incomeTodayNumber;
	private TextView totalValueNumber;
	private TextView totalIncomeNumber;
	private TextView pacYesterdayNumber;
	private TextView capacityUnit;
	private TextView powerUnit;
	private TextView valueTodayUnit;
	private TextView incomeTodayUnit;
	private TextView totalValueUnit;
	private TextView totalIncomeUnit;
	private TextView pacYesterdayUnit;
	private TextView efficiencyNumber;
	private TextView efficiencyUnit;

	// 车站信息菜单数据
	private String capacity = "";
	private String power = "";
	private String valueToday = "";
	private String efficiency = "";
	private String incomeToday = "";
	private String totalValue = "";
	private String totalIncome = "";
	private String pacYesterday = "";
	/**
	 * Rows of the popup menu: fillViews puts the dialog title first and its content second, and
	 * StationInfoAdapter reads this list directly for its count and row text.
	 */
	public List<String> infoItems = new ArrayList<String>();

	private ImageView menuIcon;

	// 功能按钮
	private Button backButton;
	private Button detailTabButton;
	private Button dataTabButton;
	private Button optionsButton;
	private Button infoTabButton;
	private Button errorButton;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 初始化车站信息
		try {
			// Each figure arrives as formatted text with its unit, for example "40kW", so the
			// efficiency step below must strip units and grouping commas before parsing.
			capacity = StationPacInfo.get().capacity;
			power = StationPacInfo.get().power;
			valueToday = StationPacInfo.get().valueToday;
			incomeToday = StationPacInfo.get().incomeToday;
			totalValue = StationPacInfo.get().totalValue;
			totalIncome = StationPacInfo.get().totalIncome;
			pacYesterday = StationPacInfo.get().pacYesterday;
			// 计算效率
			if (valueToday != null && valueToday.indexOf("kWh") >= 0
					&& capacity != null && capacity.indexOf("kW") >= 0) {
				// Efficiency is today's energy divided by capacity, to two decimals. For example,
				// "120kWh" over "40kW" gives "3.00". Grouping commas are dropped from both, so
				// "1,200kWh" reads as 1200.
				// A capacity of 0 gives Infinity or NaN rather than an exception.
				efficiency = ""
						+ (new DecimalFormat("0.00").format(Double.valueOf(
								valueToday.split("kWh")[0].replace(",", "")).doubleValue()
								/ Double.valueOf(capacity.split("kW")[0].replace(",", ""))
										.doubleValue()));
			} else if (valueToday != null && valueToday.indexOf("MWh") >= 0
					&& capacity != null && capacity.indexOf("kW") >= 0) {
				// The MWh branch multiplies the quotient by 1000 to express it per kW in kWh
				// terms: "1.2MWh" over "400kW" gives 1.2 / 400 * 1000 = "3.00". If neither branch
				// matches, efficiency keeps its earlier value, which is "" on first creation.
				efficiency = ""
						+ (new DecimalFormat("0.00").format(Double.valueOf(
								valueToday.split("MWh")[0].replace(",", "")).doubleValue()
								/ Double.valueOf(capacity.split("kW")[0].replace(",", ""))
										.doubleValue() * 1000));
			}

			activity = getActivity();

			if (display == null)
				display = getActivity().getWindowManager().getDefaultDisplay();
		} catch (Exception e) {
			// Any failure, such as a figure that does not parse as a number, is only logged;
			// fields assigned before the failure keep their new values and the rest keep their old
			// ones.
			Log.d("my", "in stationDetail:" + e.getMessage());
		}
	}

	@Override
	public void onResume() {
		// onResume and onPause bracket this screen as one analytics page, so the page name must
		// match in both calls.
		super.onResume();
		// 友盟
		MobclickAgent.onPageStart("StationDetailFragment");
	}

	@Override
	public void onPause() {
		super.onPause();
		// 友盟
		MobclickAgent.onPageEnd("StationDetailFragment");

		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup parent,
			Bundle savedInstanceState) {
		app = (EmonitorCNApp) getActivity().getApplication();
		View view = inflater.inflate(R.layout.fragment_station_detail, parent,
				false);

		// bindViews and fillViews share one try, so an exception in either is logged and the
		// remaining views stay unset, while the inflated view is still returned.
		try {
			bindViews(view);
			fillViews();
		} catch (Exception e) {
			Log.d("my", "in stationDetail:" + e.getMessage());
		}

		if (display == null)
			display = getActivity().getWindowManager().getDefaultDisplay();

		return view;
	}

	private void bindViews(View view) {
		statusText = (TextView) view.findViewById(R.id.sd_top_status_text);
		capacityNumber = (TextView) view.findViewById(R.id.sd_top_capacity_n);
		capacityUnit = (TextView) view.findViewById(R.id.sd_top_capacity_u);
		powerNumber = (TextView) view.findViewById(R.id.sd_top_pac1_n);
		powerUnit = (TextView) view.findViewById(R.id.sd_top_pac1_u);
		valueTodayNumber = (TextView) view.findViewById(R.id.sd_top_value1_n);
		valueTodayUnit = (TextView) view.findViewById(R.id.sd_top_value1_u);
		incomeTodayNumber = (TextView) view.findViewById(R.id.sd_top_income1_n);
		incomeTodayUnit = (TextView) view.findViewById(R.id.sd_top_income1_u);
		totalValueNumber = (TextView) view.findViewById(R.id.sd_top_value2_n);
		totalValueUnit = (TextView) view.findViewById(R.id.sd_top_value2_u);
		totalIncomeNumber = (TextView) view
				.findViewById(R.id.sd_top_income2_n);
		totalIncomeUnit = (TextView) view.findViewById(R.id.sd_top_income2_u);
		efficiencyNumber = (TextView) view.findViewById(R.id.sd_top_eff_n);
		efficiencyUnit = (TextView) view.findViewById(R.id.sd_top_eff_u);
		backButton = (Button) view.findViewById(R.id.btn_back);
		menuIcon = (ImageView) view.findViewById(R.id.iv_menu);
		detailTabButton = (Button) view
				.findViewById(R.id.sd_two_button_detail);
		dataTabButton = (Button) view.findViewById(R.id.sd_two_button_data);
		optionsButton = (Button) view.findViewById(R.id.sd_two_button_options);
		infoTabButton = (Button) view.findViewById(R.id.sd_two_button_info);
		errorButton = (Button) view.findViewById(R.id.btn_station_error);
		pacYesterdayNumber = (TextView) view
				.findViewById(R.id.sd_top_yayesterday_n);
		pacYesterdayUnit = (TextView) view
				.findViewById(R.id.sd_top_yayesterday_u);

		stationImage = (ImageView) view.findViewById(R.id.sd_top_station_icon);
		stationName = (TextView) view.findViewById(R.id.sd_top_station_name);

		titleText = (TextView) view.findViewById(R.id.system_bar_state_text);
		titleText.setTypeface(AppState.typeface);

		refreshView = (RefreshScrollableView) view
				.findViewById(R.id.fragment_station_detail_refresh);
		// Each pull starts a new StationRefreshTask, and that task's onPostExecute is what ends
		// the refresh state.
		refreshView.setRefreshListener(new RefreshScrollableView.OnRefreshListener() {
			@Override
			public void onRefresh(RefreshScrollableView view) {
				new StationRefreshTask().execute();
			}
		}, getClass().getName());
		if (activity == null)
			activity = getActivity();
	}

	private void fillViews() {
		// 输入车站信息
		AppState.DialogTexts data = ChartHelper.getDialogTexts(getActivity());
		// Clearing first keeps the list at exactly two rows when the view is created again for the
		// same fragment.
		infoItems.clear();
		infoItems.add(data.title);
		infoItems.add(data.content);
		// A nonzero region switches the info tab to its alternative label resource.
		if (AppState.region != 0) {
			infoTabButton.setText(R.string.sd_two_button_info_en);
		}

		// 按钮事件
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getActivity().finish();
			}
		});
		menuIcon.setVisibility(View.INVISIBLE);
		menuIcon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// The display height selects the popup offsets by band: a height of 720 falls in
				// the 800 band and gives (75, 2), while 1920 passes every bound and gives (50, 2).
				if (display.getHeight() <= 480) {
					showPopupMenu(0, 10);
				} else if (display.getHeight() <= 800) {
					showPopupMenu(75, 2);
				} else if (display.getHeight() <= 1024) {
					showPopupMenu(80, 10);
				} else if (display.getHeight() <= 1280) {
					showPopupMenu(160, 10);
				} else {
					showPopupMenu(50, 2);
				}
			}
		});

		Display display = getActivity().getWindowManager().getDefaultDisplay();
		if (display.getHeight() == 1024) {
			optionsButton.setBackgroundResource(R.drawable.daddy_common_bg_bottom);
		} else if (display.getHeight() == 1280) {
			optionsButton.setBackgroundResource(R.drawable.daddy_common_bg_bottom);
		} else if (display.getHeight() == 1920) {
			optionsButton.setBackgroundResource(R.drawable.daddy_common_bg_bottom);
		} else {
			optionsButton.setBackgroundResource(R.drawable.daddy_common_bg_bottom);
		}

		// Each tab button casts the host to StationInfoViewPagerActivity and asks for a page index
		// (2, 5 or 1); hosting this fragment in any other activity throws ClassCastException on
		// click.
		detailTabButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((StationInfoViewPagerActivity) getActivity())
						.setCurrentPage(2);
			}
		});

		dataTabButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((StationInfoViewPagerActivity) getActivity())
						.setCurrentPage(5);
			}
		});

		infoTabButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((StationInfoViewPagerActivity) getActivity())
						.setCurrentPage(1);
			}
		});

		// 车站信息
		statusText.setText(getStatusStringRes(StationPacInfo.get().status));

		// The error button is shown only for status "4". Unlike getStatusStringRes, this equals
		// call throws on a null status, which onCreateView catches, skipping every step after it.
		if (StationPacInfo.get().status.equals("4")) {
			errorButton.setVisibility(View.VISIBLE);
		} else {
			errorButton.setVisibility(View.INVISIBLE);
		}
		errorButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(getActivity(), ErrorDetailActivity.class);
				startActivity(i);
			}
		});

		// Each figure is split into two views: "1,200.5 kWh" gives number "1,200.5" and unit "
		// kWh".
		capacityNumber.setText(extractNumber(capacity));
		capacityUnit.setText(extractUnit(capacity));

		powerNumber.setText(extractNumber(power));
		powerUnit.setText(extractUnit(power));

		valueTodayNumber.setText(extractNumber(valueToday));
		valueTodayUnit.setText(extractUnit(valueToday));

		incomeTodayNumber.setText(extractNumber(incomeToday));
		incomeTodayUnit.setText(extractUnit(incomeToday));

		totalValueNumber.setText(extractNumber(totalValue));
		totalValueUnit.setText(extractUnit(totalValue));

		totalIncomeNumber.setText(extractNumber(totalIncome));
		totalIncomeUnit.setText(extractUnit(totalIncome));

		// Efficiency is a bare number, so the unit text is appended before splitting: "3.00
		// kWh/kW" gives "3.00" and " kWh/kW". When efficiency is still "", the number view is
		// blank and only the unit shows.
		efficiencyNumber.setText(extractNumber(efficiency + " kWh/kW"));
		efficiencyUnit.setText(extractUnit(efficiency + " kWh/kW"));

		pacYesterdayNumber.setText(extractNumber(pacYesterday));
		pacYesterdayUnit.setText(extractUnit(pacYesterday));

		// 设置车站照片
		if (AppState.deviceInfo != null) {
			// Backslashes in the picture path become forward slashes before Glide loads it;
			// nothing is loaded when deviceInfo is null.
			DrawableTypeRequest<String> imageRequest = Glide.with(activity).load(AppState.deviceInfo.picture.replace("\\", "/"));
			imageRequest.centerCrop();
			imageRequest.fitCenter();
			imageRequest.into(stationImage);// 显示到img组件上
			stationImage.setScaleType(ImageView.ScaleType.FIT_XY);
		}

		stationName.setText(StationPacInfo.get().name);
	}

	private void showPopupMenu(int xoff, int yoff) {

		// A new adapter, layout and popup are built on every click; the adapter reflects infoItems
		// as they are at that moment.
		StationInfoAdapter menuAdapter = new StationInfoAdapter(getActivity());
		LinearLayout menuLayout = (LinearLayout) LinearLayout.inflate(
				getActivity(), R.layout.fragment_station_info, null);
		ListView listview = (ListView) menuLayout.findViewById(R.id.sf_info_list);
		listview.setAdapter(menuAdapter);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
									long arg3) {
				// Row 0 refreshes the station data and row 1 exits through ActivityList; clicks on
				// any other position do nothing.
				switch (position) {
					case 0:
						// 刷新车站信息
						new StationRefreshTask().execute();
						break;
					case 1:
						ActivityList.get().exit();
						break;
				}

			}
		});

		popupWindow = new PopupWindow(activity);
		ChartHelper.setPopupSize(display, popupWindow, 1);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setFocusable(true);
		popupWindow.setContentView(menuLayout);
		// The popup is anchored below menuIcon and shifted by the offsets chosen from the display
		// height.
		popupWindow.showAsDropDown(menuIcon, xoff, yoff);
	}

	/**
	 * Backs the popup list with the outer fragment's infoItems, using each row's position as its
	 * id.
	 */
	public class StationInfoAdapter extends BaseAdapter {

		private LayoutInflater inflater;

		public StationInfoAdapter(Context context) {
			super();
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return infoItems.size();
		}

		@Override
		public Object getItem(int position) {
			return infoItems.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// A recycled row already carries its ViewHolder as a tag, so the findViewById lookups
			// run only when a row is first inflated.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(
						R.layout.view_si_list_item_station_info, null);
				holder.titleView = (TextView) convertView
						.findViewById(R.id.item_title);
				holder.valueView = (TextView) convertView
						.findViewById(R.id.item_value);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// Only the title view's background depends on position; the row text goes to valueView
			// alone, and titleView gets no text here.
			switch (position) {
				case 0:
					holder.titleView
							.setBackgroundResource(R.drawable.sd_common_bg_small);
					break;
				case 1:
					holder.titleView
							.setBackgroundResource(R.drawable.sd_common_bg_large);
					break;
				case 2:
					holder.titleView
							.setBackgroundResource(R.drawable.sd_common_bg_medium);
					break;
				default:
					break;
			}
			holder.valueView.setText(infoItems.get(position));
			return convertView;
		}

		public class ViewHolder {
			public TextView titleView = null;
			public TextView valueView = null;
		}

	}

	/**
	 * Keeps every character that is not a digit, dot or comma, so spaces and slashes survive:
	 * "3.00 kWh/kW" gives " kWh/kW". A null origin throws NullPointerException.
	 */
	private String extractUnit(String origin) {
		return origin.replaceAll("[0-9.,]", "");
	}

	/**
	 * Complement of extractUnit: keeps only digits, dots and commas, so "1,200.5 kWh" gives
	 * "1,200.5" with the grouping comma kept for display.
	 */
	private String extractNumber(String origin) {
		return origin.replaceAll("[^0-9.,]", "");
	}

	/**
	 * Runs on the UI thread from StationRefreshTask after a successful load; it rereads the
	 * singleton, recomputes efficiency under the same rules as onCreate and rewrites the bound
	 * views.
	 */
	private void refreshData() {
		capacity = StationPacInfo.get().capacity;
		power = StationPacInfo.get().power;
		valueToday = StationPacInfo.get().valueToday;
		incomeToday = StationPacInfo.get().incomeToday;
		totalValue = StationPacInfo.get().totalValue;
		totalIncome = StationPacInfo.get().totalIncome;
		pacYesterday = StationPacInfo.get().pacYesterday;
		// 计算效率
		if (valueToday != null && valueToday.indexOf("kWh") >= 0
				&& capacity != null && capacity.indexOf("kW") >= 0) {
			efficiency = ""
					+ (new DecimalFormat("0.00").format(Double.valueOf(
							valueToday.split("kWh")[0].replace(",", "")).doubleValue()
							/ Double.valueOf(capacity.split("kW")[0].replace(",", ""))
									.doubleValue()));
		} else if (valueToday != null && valueToday.indexOf("MWh") >= 0
				&& capacity != null && capacity.indexOf("kW") >= 0) {
			efficiency = ""
					+ (new DecimalFormat("0.00").format(Double.valueOf(
							valueToday.split("MWh")[0].replace(",", "")).doubleValue()
							/ Double.valueOf(capacity.split("kW")[0].replace(",", ""))
									.doubleValue() * 1000));
		}

		statusText.setText(getStatusStringRes(StationPacInfo.get().status));
		capacityNumber.setText(extractNumber(capacity));
		capacityUnit.setText(extractUnit(capacity));

		powerNumber.setText(extractNumber(power));
		powerUnit.setText(extractUnit(power));

		valueTodayNumber.setText(extractNumber(valueToday));
		valueTodayUnit.setText(extractUnit(valueToday));

		incomeTodayNumber.setText(extractNumber(incomeToday));
		incomeTodayUnit.setText(extractUnit(incomeToday));

		totalValueNumber.setText(extractNumber(totalValue));
		totalValueUnit.setText(extractUnit(totalValue));

		totalIncomeNumber.setText(extractNumber(totalIncome));
		totalIncomeUnit.setText(extractUnit(totalIncome));

		efficiencyNumber.setText(extractNumber(efficiency + " kWh/kW"));
		efficiencyUnit.setText(extractUnit(efficiency + " kWh/kW"));
	}

	/**
	 * Maps the status codes "0" to "5", "7" and "-" to their own strings; a null or empty status
	 * gives status_2, and any other code, such as "6", falls back to status_5.
	 */
	private int getStatusStringRes(String status) {
		if (null != status && !"".equals(status)) {
			if (status.equals("0")) {
				return R.string.status_0;
			} else if (status.equals("1")) {
				return R.string.status_1;
			} else if (status.equals("2")) {
				return R.string.status_2;
			} else if (status.equals("3")) {
				return R.string.status_3;
			} else if (status.equals("4")) {
				return R.string.status_4;
			} else if (status.equals("5")) {
				return R.string.status_5;
			} else if ("7".equals(status)) {
				return R.string.status_7;
			} else if ("-".equals(status)) {
				return R.string.status_dash;
			} else {
				return R.string.status_5;
			}
		} else {
			return R.string.status_2;
		}
	}

	/**
	 * Reloads station detail off the main thread and updates the views afterwards; it is started
	 * both by the pull-to-refresh listener and by the popup's first row.
	 */
	class StationRefreshTask extends AsyncTask<String, Void, Long> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Long doInBackground(String... params) {

			Long result;
			// The boolean outcome is encoded as 1 for success and 2 for failure; no other value is
			// produced.
			if (app.loadStationDetail()) {
				// 成功
				result = 1L;
			} else {
				result = 2L;
			}

			return result;
		}

		@Override
		protected void onPostExecute(Long result) {
			super.onPostExecute(result);

			// onPostExecute runs on the UI thread, so refreshData may touch the views here. The
			// views change only on success, but the refresh state is ended in both cases so the
			// pull indicator does not stay active.
			if (result == 1L) {
				refreshData();
			}

			if (refreshView != null) {
				refreshView.onRefreshComplete();
			}
		}

	}
}
