/*
 * Plots one bar per entry of the station's month list, with a date, value and unit readout above
 * the chart. onCreate caches the application, context and display. onCreateView binds the views
 * and then calls setupContent, which wires the buttons and calls loadChart. loadChart reads
 * StationPacInfo's month list under the app lock, picks the axis step and unit, fills dayPoints
 * and swaps in a new chart view. Tapping a bar reads the same index from dayPoints.
 * Pull-to-refresh and the first popup row start RefreshTask, which reloads the data off the UI
 * thread and redraws only on success.
 */
package com.valvozo.emonitorcnCN;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.valvozo.emonitorcnCN.model.ActivityList;
import com.valvozo.emonitorcnCN.model.DayValue;
import com.valvozo.emonitorcnCN.model.StationPacInfo;
import com.valvozo.emonitorcnCN.util.AppState;
import com.valvozo.emonitorcnCN.util.ChartHelper;
import com.valvozo.emonitorcnCN.view.RefreshScrollableView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class MonthChartFragment extends Fragment {
    /**
     * Written by every loadChart run that finds a non-empty month list. Because the field is
     * static, all instances of this fragment share the last value.
     */
    public static int axisStep = 0;
    /**
     * Starts at 0 because axisStep is 0 when the class loads. loadChart sets it to axisStep * 5
     * only when the peak is above zero, and copies it into AppState.yAxisMax.
     */
    public static int axisMax = axisStep * 5;
    private Button tabFiveButton;
    private Button tabZeroButton;
    private Button tabOneButton;
    private RefreshScrollableView refreshView;
    private TextView valueText;
    private TextView dateText;
    private TextView unitText;
    private LinearLayout chartHolder;
    private org.achartengine.GraphicalView chartView;
    private EmonitorCNApp app;
    private org.achartengine.model.XYMultipleSeriesDataset seriesDataset;
    private org.achartengine.renderer.XYMultipleSeriesRenderer chartRenderer;
    private Button backButton;
    private ImageView menuImage;
    private Button tabFourButton;
    private Button decorButtonRight;
    private Button tabTwoButton;
    private ProgressDialog loadingDialog;
    private ImageView stationImage;
    private TextView stationName;
    private TextView titleText;
    private Context context;
    public Display display;
    private PopupWindow popupWindow;
    private TextView numberText;
    private org.achartengine.model.XYSeries series;
    private LinearLayout chartContainer;
    private TextView emptyView;
    private Button decorButtonLeft;
    /**
     * Rows of the popup menu. setupContent clears the list and adds two texts, and
     * PopupListAdapter reads it for its count, items and labels.
     */
    public List<String> menuItems = new ArrayList();
    public List<String> labels = new ArrayList();
    /**
     * Number of days in the last chart that was built. It is used to decide whether x-axis labels
     * are thinned.
     */
    public int itemCount = 0;
    /**
     * Set to true when the month's peak is 1000 or more. While it is true, values are divided by
     * 1000 and the larger unit string is shown.
     */
    private boolean isMegawattMode = false;
    private double maxPac = 0.0;
    /**
     * One formatted label/value pair per month entry, in list order. A bar's point index is
     * therefore also its index here, which the chart click handler relies on.
     */
    public List<AppState.LabelValue> dayPoints  = new ArrayList<>();

    @Override
    public void onResume() {
        // Page start and end calls go in matching pairs, here and in onPause, so the analytics
        // library can time the visit to this page.
        super.onResume();
        MobclickAgent.onPageStart("MonthChartFragment");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("MonthChartFragment");
        // The dialog is dismissed only if one exists, so the fragment does not leave a dialog
        // showing after it is paused.
        if (this.loadingDialog != null) {
            this.loadingDialog.dismiss();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The application, context and display are cached here because setupContent, showPopup and
        // RefreshTask read these fields later, after onCreateView.
        this.app = (EmonitorCNApp)this.getActivity().getApplication();
        this.context = this.getActivity();
        this.display = this.getActivity().getWindowManager().getDefaultDisplay();
    }

    private void bindViews(View view) {
        this.decorButtonLeft = (Button)view.findViewById(R.id.decorButtonLeft);
        this.tabFiveButton = (Button)view.findViewById(R.id.tabFiveButton);
        this.tabZeroButton = (Button)view.findViewById(R.id.tabZeroButton);
        this.tabOneButton = (Button)view.findViewById(R.id.tabOneButton);
        this.refreshView = (RefreshScrollableView)view.findViewById(R.id.refreshView);
        // A pull on the scroll view starts a new RefreshTask. The class name is passed along with
        // the listener.
        this.refreshView.setRefreshListener(new RefreshScrollableView.OnRefreshListener() {
            @Override
            public void onRefresh(RefreshScrollableView refreshscrollableview) {
                new RefreshTask().execute();
            }
        }, this.getClass().getName());
        RelativeLayout relativelayout = (RelativeLayout)view.findViewById(R.id.chartLayout);
        this.valueText = (TextView)view.findViewById(R.id.valueText);
        this.dateText = (TextView)view.findViewById(R.id.dateText);
        this.unitText = (TextView)view.findViewById(R.id.unitText);
        this.backButton = (Button)view.findViewById(R.id.backButton);
        this.menuImage = (ImageView)view.findViewById(R.id.menuImage);
        this.tabFourButton = (Button)view.findViewById(R.id.tabFourButton);
        this.decorButtonRight = (Button)view.findViewById(R.id.decorButtonRight);
        this.tabTwoButton = (Button)view.findViewById(R.id.tabTwoButton);
        Button btn = (Button)view.findViewById(R.id.tabThreeButton);
        this.chartHolder = (LinearLayout)view.findViewById(R.id.chartHolder);
        this.stationImage = (ImageView)view.findViewById(R.id.stationImage);
        this.stationName = (TextView)view.findViewById(R.id.stationName);
        this.titleText = (TextView)view.findViewById(R.id.titleText);
        this.titleText.setTextColor(Color.WHITE);
        this.numberText = (TextView)view.findViewById(R.id.numberText);
        // The number readout uses the shared typeface from AppState, so that typeface must already
        // be set before the views are bound.
        this.numberText.setTypeface(AppState.typeface);
        this.chartContainer = (LinearLayout)view.findViewById(R.id.chartContainer);
        this.emptyView = (TextView)view.findViewById(R.id.emptyView);
        // The menu icon is hidden but still takes up layout space.
        this.menuImage.setVisibility(View.INVISIBLE);
    }

    private void setupContent() {
        // The two dialog texts become the two popup rows. Their positions, 0 and 1, map to refresh
        // and exit in showPopup's item handler.
        AppState.DialogTexts dialogTexts = ChartHelper.getDialogTexts(this.getActivity());
        this.menuItems.clear();
        this.menuItems.add(dialogTexts.title);
        this.menuItems.add(dialogTexts.content);
        this.labels.add("第一个");
        this.backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MonthChartFragment.this.getActivity().finish();
            }
        });
        // The drop-down offset is chosen by display height. For example, a 720-pixel-high display
        // passes the 480 test and matches the 800 test, so the popup opens at (75, 2) below the
        // menu icon.
        this.menuImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (MonthChartFragment.this.display.getHeight() <= 480) {
                    MonthChartFragment.this.showPopup(0, 10, 0, null, "", 0);
                } else if (MonthChartFragment.this.display.getHeight() <= 800) {
                    MonthChartFragment.this.showPopup(75, 2, 0, null, "", 0);
                } else if (MonthChartFragment.this.display.getHeight() <= 1024) {
                    MonthChartFragment.this.showPopup(80, 10, 0, null, "", 0);
                } else if (MonthChartFragment.this.display.getHeight() <= 1280) {
                    MonthChartFragment.this.showPopup(50, 10, 0, null, "", 0);
                } else {
                    MonthChartFragment.this.showPopup(50, 2, 0, null, "", 0);
                }
            }
        });
        // Each tab button casts the host activity to StationInfoViewPagerActivity, so this
        // fragment must be hosted by that activity, or the cast throws ClassCastException.
        this.tabFourButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((StationInfoViewPagerActivity) MonthChartFragment.this.getActivity()).setCurrentPage(4);
            }
        });
        Display display = this.getActivity().getWindowManager().getDefaultDisplay();
        if (display.getHeight() == 1024) {
            this.decorButtonRight.setBackgroundResource(R.drawable.tabright);
        } else if (display.getHeight() == 1280) {
            this.decorButtonRight.setBackgroundResource(R.drawable.tabright);
        } else if (display.getHeight() == 1920) {
            this.decorButtonRight.setBackgroundResource(R.drawable.tabright);
        } else {
            this.decorButtonRight.setBackgroundResource(R.drawable.tabright);
        }
        this.tabTwoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((StationInfoViewPagerActivity) MonthChartFragment.this.getActivity()).setCurrentPage(2);
            }
        });
        // This call must come before the readout is filled, because it is what fills dayPoints.
        // When the list is empty, get(-1) throws, the exception is caught, and the date and value
        // texts stay unchanged.
        this.loadChart(false);
        if (AppState.deviceInfo != null) {
            // Backslashes in the picture path are turned into forward slashes before Glide loads
            // the image into the station image view.
            Glide.with(this.context).load(AppState.deviceInfo.picture.replace("\\", "/")).centerCrop().fitCenter().into(this.stationImage);
            this.stationImage.setScaleType(ImageView.ScaleType.FIT_XY);
            try {
                // The readout starts on the last day of the month list. Each field is set in its
                // own try block, so a failure in one does not stop the others.
                this.dateText.setText(dayPoints.get(dayPoints.size() - 1).label);
            } catch (Exception e) {
            }
            try {
                this.valueText.setText(dayPoints.get(dayPoints.size() - 1).value);
            } catch (Exception e) {
            }
            try {
                this.unitText.setText(this.getActivity().getString(isMegawattMode ? R.string.KWH : R.string.WH));
            } catch (Exception e) {
            }
        }
        // StationPacInfo.get() must not return null here. Otherwise the exception escapes to
        // onCreateView's catch and the tab buttons below are left without listeners.
        this.stationName.setText(StationPacInfo.get().name);
        Display currentDisplay = this.getActivity().getWindowManager().getDefaultDisplay();
        if (currentDisplay.getHeight() == 1024) {
            this.decorButtonLeft.setBackgroundResource(R.drawable.tabright);
        } else if (currentDisplay.getHeight() == 1280) {
            this.decorButtonLeft.setBackgroundResource(R.drawable.tabright);
        } else if (currentDisplay.getHeight() == 1920) {
            this.decorButtonLeft.setBackgroundResource(R.drawable.tabright);
        } else {
            this.decorButtonLeft.setBackgroundResource(R.drawable.tabright);
        }
        this.tabZeroButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((StationInfoViewPagerActivity) MonthChartFragment.this.getActivity()).setCurrentPage(0);
            }
        });
        this.tabFiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((StationInfoViewPagerActivity) MonthChartFragment.this.getActivity()).setCurrentPage(5);
            }
        });
        this.tabOneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((StationInfoViewPagerActivity) MonthChartFragment.this.getActivity()).setCurrentPage(1);
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.monthchartfragment, container, false);
        // bindViews must run first, because setupContent uses the view fields it assigns. Any
        // exception is only logged, and the inflated view is still returned.
        try {
            this.bindViews(view);
            this.setupContent();
        } catch (Exception e) {
            Log.d("my", "in MonthChart" + e.getMessage());
        }
        return view;
    }

    /**
     * Returns true only when a chart was built. It returns false when the list is empty, when the
     * peak is zero or less, or when any exception is caught. In every false case other than an
     * exception, the empty view is shown instead of the chart.
     */
    private boolean loadChart(boolean isYearlyOrMonthly) {
    	try {
	        // The month list is read, scanned twice and indexed while this monitor is held. Other
	        // code that takes the same app.lock cannot interleave with these reads.
	        synchronized (this.app.lock) {
	            if (StationPacInfo.get().monthInfo.monthValues.size() > 0) {
	                Iterator<DayValue> pacValues = StationPacInfo.get().monthInfo.monthValues.iterator();
	                // maxPac and the unit flag are fields, cleared before each scan so that a
	                // reload is scaled by its own peak.
	                this.maxPac = 0;
	                this.isMegawattMode = false;
	                while (pacValues.hasNext()) {
	                    DayValue day = pacValues.next();
	                    if (day.dayPacValue > this.maxPac) {
	                        this.maxPac = day.dayPacValue;
	                    }
	                }
	                // The step is a fifth of the peak, rounded up to the next multiple of 10 above
	                // it. For example, a peak of 237 gives 47.4, then 47 / 10 * 10 + 10 = 50, so
	                // axisMax = 250. An exact 50 becomes 60. Any step under 10, such as a peak of
	                // 40, is fixed at 5, giving axisMax = 25.
	                double stepValue = this.maxPac / 5.0;
	                if (stepValue < 10.0) {
	                    axisStep = 5;
	                } else {
	                    axisStep = ((int) stepValue) / 10 * 10 + 10;
	                }
	                // A month whose peak is zero or negative shows the empty view. The static
	                // axisStep has already been overwritten at this point, but axisMax has not.
	                if (this.maxPac <= 0.0) {
	                    // Exactly one of the chart and the empty view is shown at a time.
	                    this.chartContainer.setVisibility(View.GONE);
	                    this.emptyView.setVisibility(View.VISIBLE);
	                    return false;
	                }
	                this.chartContainer.setVisibility(View.VISIBLE);
	                this.emptyView.setVisibility(View.GONE);
	                axisMax = axisStep * 5;
	                int dataSize = StationPacInfo.get().monthInfo.monthValues.size();
	                Display currentDisplay = this.getActivity().getWindowManager().getDefaultDisplay();
	                int[] colors = new int[]{Color.rgb(248, 204, 166)};
	                String chartTitle;
	                // At 1000 or above, every value shown is divided by 1000 and the larger unit
	                // is used. For example, 2500 becomes "2.50".
	                if (this.maxPac < 1000.0) {
	                    // The title string is picked by the same 1000 threshold that sets the unit
	                    // flag, so the title, the bar values and the readout all follow one scale.
	                    chartTitle = this.getResources().getString(R.string.monthpac);
	                } else {
	                    this.isMegawattMode = true;
	                    chartTitle = this.getResources().getString(R.string.monthpac2);
	                }
	                this.titleText.setText(chartTitle);
	                // A new renderer with a single series colour is created on each load. It is
	                // needed because the x labels added below build up on the renderer.
	                this.chartRenderer = ChartHelper.createColorRenderer(colors);
	                AppState.yAxisMax = axisMax;
	                AppState.yLabelCount = 5;
	                // Each height branch passes the same arguments: a start of 0.5 or 0.0 chosen
	                // by the flag, dataSize + 1, 0.0, and the unscaled maxPac.
	                if (currentDisplay.getHeight() <= 800) {
	                    ChartHelper.applyChartStyle(this.chartRenderer, "", "", chartTitle, isYearlyOrMonthly ? 0.5 : 0.0, dataSize + 1, 0.0, this.maxPac, Color.WHITE, Color.WHITE, this.getActivity());
	                } else if (currentDisplay.getHeight() <= 1024) {
	                    ChartHelper.applyChartStyle(this.chartRenderer, "", "", chartTitle, isYearlyOrMonthly ? 0.5 : 0.0, dataSize + 1, 0.0, this.maxPac, Color.WHITE, Color.WHITE, this.getActivity());
	                } else if (currentDisplay.getHeight() <= 1280) {
	                    ChartHelper.applyChartStyle(this.chartRenderer, "", "", chartTitle, isYearlyOrMonthly ? 0.5 : 0.0, dataSize + 1, 0.0, this.maxPac, Color.WHITE, Color.WHITE, this.getActivity());
	                } else {
	                    ChartHelper.applyChartStyle(this.chartRenderer, "", "", chartTitle, isYearlyOrMonthly ? 0.5 : 0.0, dataSize + 1, 0.0, this.maxPac, Color.WHITE, Color.WHITE, this.getActivity());
	                }
	                // The AChartEngine margin order is top, left, bottom, right. The default call
	                // (false), used by setupContent and RefreshTask, gets 20, 70, 0, 30.
	                if (isYearlyOrMonthly) {
	                    this.chartRenderer.setMargins(new int[]{0, 50, 10, 0});
	                } else {
	                    this.chartRenderer.setMargins(new int[]{20, 70, 0, 30});
	                }
	                this.seriesDataset = new org.achartengine.model.XYMultipleSeriesDataset();
	                int seriesIndex = 1;
	                this.itemCount = dataSize;
	                // With a single entry, the bar width is fixed at 80.
	                if (dataSize == 1) {
	                    this.chartRenderer.setBarWidth(80.0f);
	                }
	                // The first entry's date becomes the category series title. The list is known
	                // to be non-empty at this point, so get(0) is safe.
	                String firstDate = StationPacInfo.get().monthInfo.monthValues.get(0).date;
	                String seriesTitle = "月发电量(" + this.getActivity().getString(isMegawattMode ? R.string.KWH : R.string.WH) + ")";
	                org.achartengine.model.CategorySeries seriesPoints = new org.achartengine.model.CategorySeries(firstDate);
	                // dayPoints is cleared before it is refilled, so it always matches the bars of
	                // the chart built on this call.
	                this.dayPoints.clear();
	                Iterator<DayValue> dayValues = StationPacInfo.get().monthInfo.monthValues.iterator();
	                while (dayValues.hasNext()) {
	                    DayValue day = dayValues.next();
	                    AppState.LabelValue labelValue = new AppState().new LabelValue();
	                    labelValue.label = day.date;
	                    // Each value is formatted to two decimals after the same scaling the bar
	                    // gets. For example, 237 becomes "237.00" below the threshold.
	                    // String.format uses the default locale, so the decimal separator can
	                    // differ by device.
	                    labelValue.value = String.valueOf(this.isMegawattMode ? day.dayPacValue / 1000.0 : day.dayPacValue);
	                    labelValue.value = String.format("%.2f", Double.parseDouble(labelValue.value));
	                    this.dayPoints.add(labelValue);
	                    // With more than 12 days only every other date gets an x-axis label
	                    if (this.itemCount > 12) {
	                    	if(seriesIndex % 2 != 0) {
	                    		this.chartRenderer.addXTextLabel(seriesIndex++, day.date);
	                        }
	                    	else {
	                    		seriesIndex++;
	                    	}
	                    } else {
	                        this.chartRenderer.addXTextLabel(seriesIndex++, day.date);
	                    }
	                    seriesPoints.add(this.isMegawattMode ? day.dayPacValue / 1000.0 : day.dayPacValue);
	                }
	                // CategorySeries numbers its points from 1 when it is turned into an XYSeries.
	                // This matches seriesIndex, so each x label sits under its own bar.
	                this.series = seriesPoints.toXYSeries();
	                this.seriesDataset.addSeries(this.series);
	                this.chartView = org.achartengine.ChartFactory.getBarChartView(this.getActivity(), this.seriesDataset, this.chartRenderer, org.achartengine.chart.BarChart.Type.STACKED);
	                // Clicks must be enabled on the renderer for getCurrentSeriesAndPoint to
	                // report which bar was tapped.
	                this.chartRenderer.setClickEnabled(true);
	                this.chartView.setOnClickListener(new View.OnClickListener() {
	                    @Override
	                    public void onClick(View v) {
	                    	// A tap that misses every bar returns null and leaves the readout
	                    	// unchanged. A hit uses the point index to read the matching dayPoints
	                    	// entry.
	                    	org.achartengine.model.SeriesSelection seriesPoint = MonthChartFragment.this.chartView.getCurrentSeriesAndPoint();
	                        if (seriesPoint != null) {
	                            MonthChartFragment.this.dateText.setText(MonthChartFragment.this.dayPoints.get(seriesPoint.getPointIndex()).label);
	                            MonthChartFragment.this.valueText.setText(MonthChartFragment.this.dayPoints.get(seriesPoint.getPointIndex()).value);
	                            MonthChartFragment.this.unitText.setText(MonthChartFragment.this.getActivity().getString(MonthChartFragment.this.isMegawattMode ? R.string.KWH : R.string.WH));
	                        }
	                    }
	                });
	                // Earlier chart views are removed first, so a reload replaces the chart
	                // instead of adding a second one under it.
	                this.chartHolder.removeAllViews();
	                this.chartHolder.addView(this.chartView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	                return true;
	            }
	            this.chartContainer.setVisibility(View.GONE);
	            this.emptyView.setVisibility(View.VISIBLE);
	            return false;
			}
        } catch (Exception e) {
        	Log.e("MonthChartFragment","loadChart:" + e.getMessage());
        	return false;
		}
    }

    /**
     * popupType 0 builds the action menu and drops it below menuImage, ignoring anchorView.
     * popupType 1 builds a text tip with a fixed pixel size for the screen height, and shows it at
     * an absolute offset in anchorView's window.
     */
    private void showPopup(int offsetX, int offsetY, int popupType, View anchorView, String text, int backgroundStyle) {
        LinearLayout content = null;
        this.popupWindow = new PopupWindow(this.context);
        if (popupType == 0) {
            PopupListAdapter adapter = new PopupListAdapter(this.context);
            content = (LinearLayout) LinearLayout.inflate(this.context, R.layout.popupwindowlayout, null);
            ListView list = (ListView) content.findViewById(R.id.listView);
            list.setAdapter(adapter);
            // Position 0 starts a refresh, the same as a pull on the scroll view. Position 1 calls
            // exit on the ActivityList singleton. Any other position does nothing.
            list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                    switch (position) {
                        case 0:
                            new RefreshTask().execute();
                            return;
                        case 1:
                            ActivityList.get().exit();
                            return;
                        default:
                            return;
                    }
                }
            });
            // For the menu, the popup size comes from ChartHelper. The tip branch sets its own
            // width and height instead.
            ChartHelper.setPopupSize(this.display, this.popupWindow, 1);
        } else if (popupType == 1) {
            int popupWidth = 0;
            int popupHeight = 0;
            content = (LinearLayout) LinearLayout.inflate(this.context, R.layout.toast_layout, null);
            TextView tipText = (TextView) content.findViewById(R.id.text);
            if (isMegawattMode) {
                tipText.setText(text + "(MWh)");
            } else {
                tipText.setText(text + "(KWh)");
            }
            // Tip sizes are stepped by display height. For example, a height of 1000 falls in the
            // 1024 band and gives 200 by 100.
            if (this.display.getHeight() <= 480) {
                popupWidth = 110;
                popupHeight = 130;
            } else if (this.display.getHeight() <= 800) {
                popupWidth = 100;
                popupHeight = 60;
            } else if (this.display.getHeight() <= 1024) {
                popupWidth = 200;
                popupHeight = 100;
            } else if (this.display.getHeight() <= 1280) {
                popupWidth = 200;
                popupHeight = 120;
            } else {
                popupWidth = 400;
                popupHeight = 150;
            }
            this.popupWindow.setHeight(popupHeight);
            this.popupWindow.setWidth(popupWidth);
        }
        // Making the popup focusable and touchable outside lets a tap outside it close it.
        this.popupWindow.setOutsideTouchable(true);
        this.popupWindow.setFocusable(true);
        this.popupWindow.setContentView(content);
        if (popupType == 0) {
            this.popupWindow.showAsDropDown(this.menuImage, offsetX, offsetY);
        } else if (popupType == 1) {
            // backgroundStyle 0 picks the first background drawable, and any other value picks the
            // second. The background is set before the popup is shown.
            if (backgroundStyle == 0) {
                this.popupWindow.setBackgroundDrawable(this.getActivity().getResources().getDrawable(R.drawable.money1));
            } else {
                this.popupWindow.setBackgroundDrawable(this.getActivity().getResources().getDrawable(R.drawable.money2));
            }
            this.popupWindow.showAtLocation(anchorView, Gravity.NO_GRAVITY, offsetX, offsetY);
        }
    }

    /**
     * Serves the outer fragment's menuItems directly, so the menu shows whatever that list holds
     * when the popup is built.
     */
    public class PopupListAdapter extends BaseAdapter {
        private LayoutInflater inflater;

        public PopupListAdapter(Context context) {
            this.inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return MonthChartFragment.this.menuItems.size();
        }

        @Override
        public Object getItem(int itemIndex) {
            return MonthChartFragment.this.menuItems.get(itemIndex);
        }

        @Override
        public long getItemId(int itemIndex) {
            return itemIndex;
        }

        @Override
        public View getView(int itemIndex, View convertView, ViewGroup parent) {
            // Row views are reused through convertView. The ViewHolder is stored with setTag, so
            // findViewById runs only when a row is first inflated.
            PopupListAdapter.ViewHolder holder;
            if (convertView == null) {
                holder = new PopupListAdapter.ViewHolder();
                convertView = this.inflater.inflate(R.layout.popupwindow_item, null);
                holder.markerView = (TextView) convertView.findViewById(R.id.imageText);
                holder.labelView = (TextView) convertView.findViewById(R.id.popuwindow_item_text);
                convertView.setTag(holder);
            } else {
                holder = (PopupListAdapter.ViewHolder) convertView.getTag();
            }
            // The icon is chosen by position, not by the row text. With the two entries that
            // setupContent adds, only cases 0 and 1 are reached.
            switch (itemIndex) {
                case 0:
                    holder.markerView.setBackgroundResource(R.drawable.update);
                    break;
                case 1:
                    holder.markerView.setBackgroundResource(R.drawable.exit);
                    break;
                case 2:
                    holder.markerView.setBackgroundResource(R.drawable.about);
                    break;
            }
            holder.labelView.setText(MonthChartFragment.this.menuItems.get(itemIndex));
            return convertView;
        }

        /**
         * Holds the icon and label views of one inflated row, so recycled rows can be updated
         * without looking the views up again.
         */
        public class ViewHolder {
            public TextView markerView = null;
            public TextView labelView = null;
        }
    }

    /**
     * Runs the month reload on a background thread and then redraws on the UI thread. Each execute
     * call needs a new instance, which is why every trigger creates one.
     */
    class RefreshTask extends AsyncTask<String, Void, Long> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Long doInBackground(String... params) {
            // A successful reload maps to 1 and a failed one to 2. onPostExecute only checks for
            // 1.
            return MonthChartFragment.this.app.reloadMonthValues() ? 1L : 2L;
        }

        @Override
        protected void onPostExecute(Long result) {
            super.onPostExecute(result);
            // The chart is rebuilt only after a successful reload. A failure keeps the chart that
            // is already shown.
            if (result == 1L) {
                MonthChartFragment.this.loadChart(false);
            }
            // The pull indicator is always reset, whatever the result, so a failed refresh does
            // not leave it spinning.
            if (MonthChartFragment.this.refreshView != null) {
                MonthChartFragment.this.refreshView.onRefreshComplete();
            }
        }
    }
}
