/*
 * Shows one station's power curve for the current day as a line chart, together with the latest
 * reading and its time. onCreate caches the application, context and display, and onCreateView
 * inflates the layout. findViews then binds the widgets, and initViews wires the tab buttons to
 * pages of the hosting StationInfoViewPagerActivity and draws the chart once from the shared
 * StationPacInfo day values. Pull-to-refresh and the first popup item both start GetDataTask,
 * which reloads the values off the UI thread through app.reloadDayValues and redraws on success.
 * Drawing reads the shared values while holding app.lock.
 */
package com.valvozo.emonitorcnCN;

import android.app.ProgressDialog;
import android.content.Context;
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

import com.bumptech.glide.Glide;
import com.valvozo.emonitorcnCN.model.ActivityList;
import com.valvozo.emonitorcnCN.model.PeriodValue;
import com.valvozo.emonitorcnCN.model.StationPacInfo;
import com.valvozo.emonitorcnCN.utils.Common;
import com.valvozo.emonitorcnCN.util.AppState;
import com.valvozo.emonitorcnCN.utils.Contants;
import com.valvozo.emonitorcnCN.view.RefreshScrollableView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

public class DayChartFragment extends Fragment {
    /**
     * Used as the analytics page name in onResume and onPause, and as the log tag in
     * getStationDayGenerateByDB.
     */
    public static final String TAG = "DayChartFragment";

    // title
    private Button btnTitleleft;
    private ImageView btnTitleright;

    // 4Tabs
    private Button btnInverter;
    private Button btnMeteor;
    private Button btnOverview;
    private Button btnGenerate;

    // DayGenerate, MonthGeneate,YearGenerate, totalGenerate
    private Button btnDayGenerate;
    private Button btnMonthGenerate;
    private Button btnYearGenerate;
    private Button btnTotalGenerate;

    private LinearLayout dayChart;
    /**
     * Rebuilt on every successful draw. dayChart is emptied first, so it only ever holds the
     * newest chart.
     */
    private GraphicalView daychartView;

    private ImageView stationPicture;
    private TextView stationName;

    private TextView dateTextView;
    private TextView timeTextView;

    private EmonitorCNApp app;

    private PopupWindow popupWindow;
    /**
     * Assigned in onCreate. The popup offset choice and Common.setPopWh read it, so onCreate must
     * run before any popup is shown.
     */
    public Display display;// 窗口
    private Context context;
    /**
     * A new dataset and renderer are built on each successful draw, replacing the previous ones.
     */
    private XYMultipleSeriesDataset dataset;
    private XYMultipleSeriesRenderer renderer;
    private LinearLayout infoLay;
    private TextView noInfoTV;
    private TextView unitTV;
    private TextView kwTextview;
    private TextView titleTV;
    private RefreshScrollableView myscrollrefresh;
    private ProgressDialog mProgressDialog;
    /**
     * Filled in initViews with two labels, refresh first. The item click handler in
     * showPopupWindow acts by position, so this order decides what each row does.
     */
    public List<String> popItemStrings = new ArrayList<String>();
    /**
     * True when the day's peak is at least 1000. Plotted values and the Y range are then divided
     * by 1000 and the unit shows "(MW)". For example, a peak of 2500 is drawn as 2.5.
     */
    private boolean over1k = false;

    @Override
    public void onPause() {
        // onPageEnd here pairs with onPageStart in onResume, so the analytics page span covers
        // exactly the time the fragment is resumed.
        super.onPause();
        MobclickAgent
        .onPageEnd(TAG);
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(TAG);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // These fields are cached here because onCreateView depends on them. initViews reads
        // display and draws the chart, and drawing locks on app.lock.
        super.onCreate(savedInstanceState);
        app = (EmonitorCNApp) getActivity().getApplication();
        context = getActivity();
        display = getActivity().getWindowManager().getDefaultDisplay();
    }

    /**
     * Must run before initViews, which uses every field bound here.
     */
    private void findViews(View v) {
        btnGenerate = (Button) v.findViewById(R.id.btn_energy);
        btnInverter = (Button) v.findViewById(R.id.btn_inverter);
        btnOverview = (Button) v.findViewById(R.id.btn_overview);
        btnMeteor = (Button) v.findViewById(R.id.btn_meteor);

        dayChart = (LinearLayout) v.findViewById(R.id.daychart);
        myscrollrefresh = (RefreshScrollableView) v.findViewById(R.id.myscrollrefresh);
        // Each pull-to-refresh starts a new GetDataTask. The task's onPostExecute ends the refresh
        // state.
        myscrollrefresh.setRefreshListener(new RefreshScrollableView.OnRefreshListener() {
            @Override
            public void onRefresh(RefreshScrollableView view) {
                new GetDataTask().execute();
            }
        },getClass().getName());
        btnTitleleft = (Button) v.findViewById(R.id.btn_title_left);
        btnTitleright = (ImageView) v.findViewById(R.id.btn_title_right);

        // DayGenerate, MonthGeneate,YearGenerate, totalGenerate
        btnYearGenerate = (Button) v.findViewById(R.id.btn_yeargenerate);
        btnMonthGenerate = (Button) v.findViewById(R.id.btn_monthgenerate);
        btnDayGenerate = (Button) v.findViewById(R.id.btn_daygenerate);
        btnTotalGenerate = (Button) v.findViewById(R.id.btn_totalgenerate);

        stationPicture = (ImageView) v.findViewById(R.id.station_photo);
        stationName = (TextView) v.findViewById(R.id.station_name);

        dateTextView = (TextView) v.findViewById(R.id.date_tv);
        timeTextView = (TextView) v.findViewById(R.id.time_tv);
        unitTV = (TextView) v.findViewById(R.id.unitTV);
        titleTV = (TextView) v.findViewById(R.id.title_center_text);
        titleTV.setTypeface(AppState.typeface);
        infoLay = (LinearLayout) v.findViewById(R.id.infoLay);
        noInfoTV = (TextView) v.findViewById(R.id.noInfoTV);
        kwTextview = (TextView) v.findViewById(R.id.kw_tv);
    }

    private void initViews() {
        // The popup labels are reloaded on every view creation; clear() keeps repeated calls from
        // stacking duplicates.
        Contants.RightPopData right_data = Common.getRightPopData(getActivity());
        popItemStrings.clear();
        popItemStrings.add(right_data.reflushString);
        popItemStrings.add(right_data.setString);
        btnTitleleft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });

        // The right title button is hidden here. Its handler picks the popup offset by screen
        // height: for example, height 600 falls in the <= 800 branch and gives offset (75, 2).
        btnTitleright.setVisibility(View.INVISIBLE);
        btnTitleright.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (display.getHeight() <= 480) {
                    DayChartFragment.this.showPopupWindow(0, 10);
                } else if (display.getHeight() <= 800) {
                    DayChartFragment.this.showPopupWindow(75, 2);
                } else if (display.getHeight() <= 1024) {
                    DayChartFragment.this.showPopupWindow(80, 10);
                } else if (display.getHeight() <= 1280) {
                    DayChartFragment.this.showPopupWindow(50, 10);
                } else {
                    DayChartFragment.this.showPopupWindow(50, 2);
                }
            }
        });

        // The setCurrentPage indices have to match the page order of StationInfoViewPagerActivity.
        btnYearGenerate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((StationInfoViewPagerActivity) getActivity())
                        .setCurrentPage(4);
            }
        });
        btnMonthGenerate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((StationInfoViewPagerActivity) getActivity())
                        .setCurrentPage(3);
            }
        });
        // 设置选中状态
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        if (display.getHeight() == 1024) {
            btnDayGenerate.setBackgroundResource(R.drawable.btn_deep);
        } else if (display.getHeight() == 1280) {
            btnDayGenerate.setBackgroundResource(R.drawable.btn_deep);
        } else if (display.getHeight() == 1920) {
            btnDayGenerate.setBackgroundResource(R.drawable.btn_deep);
        } else {
            btnDayGenerate.setBackgroundResource(R.drawable.btn_deep);

        }
        // Draws the chart from the values already in memory, before any refresh has run.
        getStationDayGenerateByDB();
        // 设置选中状态
        if (display.getHeight() == 1024) {
            btnGenerate.setBackgroundResource(R.drawable.btn_deep);
        } else if (display.getHeight() == 1280) {
            btnGenerate.setBackgroundResource(R.drawable.btn_deep);
        } else if (display.getHeight() == 1920) {
            btnGenerate.setBackgroundResource(R.drawable.btn_deep);
        } else {
            btnGenerate.setBackgroundResource(R.drawable.btn_deep);
        }
        btnOverview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((StationInfoViewPagerActivity) getActivity())
                        .setCurrentPage(0);
            }
        });
        btnInverter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((StationInfoViewPagerActivity) getActivity())
                        .setCurrentPage(5);
            }
        });
        btnMeteor.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ((StationInfoViewPagerActivity) getActivity())
                        .setCurrentPage(1);
            }
        });

        // The image is skipped while deviceInfo is null. Backslashes in the picture path are turned
        // into forward slashes before it is loaded.
        if (AppState.deviceInfo != null) {
            Glide.with(context)
                    .load(AppState.deviceInfo.picture.replace("\\", "/"))
                    .centerCrop().fitCenter().into(stationPicture);
            stationPicture.setScaleType(ImageView.ScaleType.FIT_XY);
        }
        // Unlike the picture above, this line does not check deviceInfo and always reads the name
        // from StationPacInfo.
        stationName.setText(StationPacInfo.get().name);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View v;
        v = inflater.inflate(R.layout.daychart_fragment_5, container, false);
        // Any exception in binding or setup is only logged. The view is still returned, possibly
        // half set up.
        try {
            findViews(v);
            initViews();
        } catch (Exception e) {
            Log.d("my", "in DayChart" + e.getMessage());
        }
        return v;
    }

    /***
     * 获取单站日发电曲线
     */
    private boolean getStationDayGenerateByDB() {
        boolean result = false;
        try {
            // The shared day values are read while holding app.lock, so other code taking the
            // same lock cannot change them mid-read.
            synchronized (app.lock) {
                String strK;
                String strM;
                double maxvalue = 0;
                if (StationPacInfo.get().dayInfo.dayValues.size() > 0) {
                    String firstDate = StationPacInfo.get().dayInfo.dayValues
                            .get(0).pacTime;
                    String finishDate = StationPacInfo.get().dayInfo.dayValues
                            .get(
                                    StationPacInfo.get().dayInfo.dayValues
                                            .size() - 1)
                            .pacTime;

                    // The timeDiff result is divided by 60 with long division, so the remainder is
                    // dropped: a difference of 150 gives a hourSpan of 2.
                    long hourSpan = Common.timeDiff(firstDate, finishDate)
                            / 60;
                    // maxvalue starts at 0, so a day with only zero or negative values keeps it at
                    // 0. Such a day shows the no-info text, but the chart is still built below.
                    for (PeriodValue a_period_value : StationPacInfo.get().dayInfo.dayValues) {
                        if (a_period_value.PeriodPacValue > maxvalue) {
                            maxvalue = a_period_value.PeriodPacValue;
                        }
                    }

                    if (maxvalue <= 0) {
                        infoLay.setVisibility(View.GONE);
                        noInfoTV.setVisibility(View.VISIBLE);
                    } else {
                        infoLay.setVisibility(View.VISIBLE);
                        noInfoTV.setVisibility(View.GONE);
                    }

                    strK = getResources().getString(R.string.powertitle);
                    strM = getResources().getString(R.string.powermtitle);

                    if (maxvalue >= 1000) {
                        unitTV.setText("(MW)");
                        over1k = true;
                    } else {
                        unitTV.setText("(kW)");
                        over1k = false;
                    }

                    // hourSpan + 1 sets the x range one step past the last sample's step.
                    renderer = Common.buildLineRenderer(maxvalue / (over1k ? 1000 : 1), hourSpan + 1, -1, -1, -1, -1,
                    strK, strM, getActivity());
                    // AChartEngine reads the margins in the order top, left, bottom, right.
                    renderer.setMargins(new int[]{10, 50, 0, 20});

                    dataset = new XYMultipleSeriesDataset();
                    // This is the last sample's raw value as text, not divided by 1000. It is
                    // shown in dateTextView, with that sample's time in timeTextView.
                    String lastValue = StationPacInfo.get().dayInfo.dayValues
                            .get(StationPacInfo.get().dayInfo.dayValues.size() - 1).PeriodPacValue
                            + "";

                    if(!"".equals(lastValue)) {
                        kwTextview.setVisibility(View.VISIBLE);
                        dateTextView.setText(lastValue);
                        String time = StationPacInfo.get().dayInfo.dayValues
                                .get(StationPacInfo.get().dayInfo.dayValues.size() - 1).pacTime
                                + "";
                        timeTextView.setText(time);
                    }

                    // The single series has a blank title, so the legend shows no name.
                    XYSeries series = new XYSeries(" ");

                    // There is one tick per step, from 0 to hourSpan inclusive. Only every third
                    // tick gets text. The hour is the first sample's hour plus k, padded to two
                    // digits, and the part from ':' on is copied from firstDate. For example,
                    // firstDate "06:30" with hourSpan 7 gives "06:30" at k=0, "09:30" at k=3 and
                    // "12:30" at k=6.
                    for (int k = 0; k <= hourSpan; k++) {
                        // The hour is parsed from the text before ':' and is not wrapped at 24. A
                        // firstDate without ':' makes indexOf return -1, so substring throws and
                        // the outer catch returns false.
                        int h = Integer.parseInt(firstDate.substring(0,
                                firstDate.indexOf(":"))) + k;
                        if (k % 3 == 0) {
                        	String timeLabel = "";
                        	if (h > 9) {
                        		timeLabel = Integer.toString(h)
                                        + firstDate.substring(firstDate.indexOf(":"));
                        	}
                        	else {
                        		timeLabel = "0" + h
                                        + firstDate.substring(firstDate.indexOf(":"));
                        	}
                            renderer
                                    .addXTextLabel(
                                            k, timeLabel);
                        } else {
                            renderer.addXTextLabel(k, "");
                        }
                    }


                    for(PeriodValue a_period_value : StationPacInfo.get().dayInfo.dayValues)
                    {
                        // x is the timeDiff divided by 60.0, so points can fall between the
                        // integer ticks: a difference of 90 gives x = 1.5. The values are scaled
                        // the same way as the Y range.
                        long overPeriod = Common.timeDiff(firstDate,
                                a_period_value.pacTime);
                        series.add(overPeriod / 60.0,a_period_value.PeriodPacValue / (over1k ? 1000 : 1) );
                    }

                    dataset.addSeries(series);
                    daychartView = ChartFactory.getLineChartView(getActivity(),dataset, renderer);

                    // Removing the old views first makes a refresh replace the chart instead of
                    // stacking a second one.
                    dayChart.removeAllViews();
                    dayChart.addView(daychartView, new ViewGroup.LayoutParams(
                                    ViewGroup.LayoutParams.MATCH_PARENT,
                                    ViewGroup.LayoutParams.MATCH_PARENT));

                    // The Y maximum is raised by 10% after the view is created, which leaves
                    // headroom above the peak: a maximum of 5 becomes 5.5. This works because the
                    // view keeps using this same renderer object.
                    renderer.setYAxisMax(renderer.getYAxisMax()*1.1);
                    result = true;
                } else {
                    infoLay.setVisibility(View.GONE);
                    noInfoTV.setVisibility(View.VISIBLE);
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "getStationDayGenerateByDB:" + e.getMessage());
        }
        return result;
    }
    /**
     * Supplies the popup rows from popItemStrings and uses a ViewHolder so that recycled rows skip
     * findViewById.
     */
    public class popAdapter extends BaseAdapter {
        // 装载
        private LayoutInflater mInflater;

        public popAdapter(Context context) {
            mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return popItemStrings.size();
        }

        @Override
        public Object getItem(int position) {
            return popItemStrings.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Only a new row is inflated and gets its holder stored in the tag. A recycled
            // convertView reuses the holder it already carries.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.right_pop_items, null);

                holder.head = (TextView) convertView.findViewById(R.id.head);
                holder.value = (TextView) convertView.findViewById(R.id.value);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Only the icon depends on position; rows past index 2 keep whatever background the
            // view already had.
            switch (position) {
                case 0:
                    holder.head.setBackgroundResource(R.drawable.fresh_bg);
                    break;
                case 1:
                    holder.head.setBackgroundResource(R.drawable.set_item_bg);
                    break;
                case 2:
                    holder.head.setBackgroundResource(R.drawable.exit_bg);
                    break;
                default:
                    break;
            }
            holder.value.setText(popItemStrings.get(position));
            return convertView;
        }

        public class ViewHolder {
            public TextView head = null;
            public TextView value = null;
        }
    }

    /**
     * x and y are pixel offsets from the bottom-left of btnTitleright. The window is made
     * focusable so that it takes input while shown.
     */
    private void showPopupWindow(int x, int y) {
        // 加载popupWindow的布局文件
        popAdapter menuAdapter = new popAdapter(getActivity());
        LinearLayout menuLayout = (LinearLayout) LinearLayout.inflate(getActivity(),
                R.layout.title_pop_view, null);
        ListView listview = (ListView) menuLayout.findViewById(R.id.pop_listview);
        listview.setAdapter(menuAdapter);

        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // Position 0 reloads the data. Position 1 calls ActivityList.get().exit() whatever
                // label that row shows.
                switch (position) {
                    case 0:
                        new GetDataTask().execute();
                        break;
                    case 1:
                        ActivityList.get().exit();
                        break;
                    default:
                        break;
                }
            }
        });

        // 创建一个PopuWidow对象
        popupWindow = new PopupWindow(context);

        Common.setPopWh(display, popupWindow, 1);
        // 设置PopupWindow外部区域是否可触摸
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.setContentView(menuLayout);
        popupWindow.showAsDropDown(btnTitleright, x, y);
    }


    // 异步加载数据
    class GetDataTask extends AsyncTask<String, Void, Long> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Long doInBackground(String... params) {
            // Keeping the reload off the UI thread keeps the screen responsive. The redraw
            // afterwards reads the new values under app.lock.
            if (app.reloadDayValues())
                return 1l;
            else
                return 2l;
        }

        @Override
        protected void onPostExecute(Long result) {
            super.onPostExecute(result);

            // result is a Long that is unboxed for the comparison. Only 1 redraws the chart; 2
            // just logs the failure.
            if (result == 1) {
                getStationDayGenerateByDB();
            } else {
                Log.d("my", "failed to refresh");
            }

            // Called on both outcomes, so the pull indicator stops even when the reload fails or
            // was started from the popup.
            if (myscrollrefresh != null)
                myscrollrefresh.onRefreshComplete();
        }
    }
}
