/*
 * Shows a station's energy output for the year as a bar chart with one bar per month, inside a
 * paged activity whose tab buttons switch pages. onCreateView runs bindViews and then setupViews,
 * which wires the buttons, calls loadChart and then shows the newest month from the monthData list
 * that loadChart fills. loadChart reads the shared year values under app.lock, finds the peak,
 * switches to MWh at 1000 or more, works out axisStep and axisMax, and builds the dataset and
 * chart view. Pull-to-refresh and the menu popup's first item run LoadDataTask, which reloads the
 * values off the main thread and redraws on success.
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
import com.valvozo.emonitorcnCN.model.MonthValue;
import com.valvozo.emonitorcnCN.model.StationPacInfo;
import com.valvozo.emonitorcnCN.util.AppState;
import com.valvozo.emonitorcnCN.util.ChartHelper;
import com.valvozo.emonitorcnCN.view.RefreshScrollableView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public final class YearChartFragment extends Fragment{
    /**
     * Static, so every instance shares it; loadChart recomputes it on each successful load and
     * copies the derived maximum to AppState.yAxisMax.
     */
    public static int axisStep=0;
    /**
     * Evaluated once at class load, while axisStep is still 0, so it stays 0 until loadChart sets
     * both fields.
     */
    public static int axisMax=axisStep * 5;

    // UI components

    private LinearLayout chartContainer;
    private LinearLayout chartLayout;

    private RefreshScrollableView refreshView;
    private ProgressDialog progressDialog;

    private TextView lastMonthText;
    private TextView lastValueText;

    private TextView unitText;
    private TextView titleText;
    private TextView fontText;
    private TextView stationName;
    private TextView emptyText;

    private Button scaleButton;
    private Button closeButton;
    private Button tabButtonTop;
    private Button tabButtonFive;
    private Button tabButtonZero;
    private Button tabButtonMid;
    private Button tabButtonHigh;
    private Button tabButtonLow;

    private ImageView menuIcon;
    private ImageView stationImage;

    // Chart-related data

    private org.achartengine.GraphicalView chartView;
    private org.achartengine.model.XYMultipleSeriesDataset dataset;
    private org.achartengine.model.XYSeries chartSeries;
    private org.achartengine.renderer.XYMultipleSeriesRenderer renderer;

    /**
     * Holds the two dialog texts shown in the menu popup; position 0 starts a reload and position
     * 1 calls the exit on ActivityList.
     */
    public List<String> popupItems = new ArrayList<String>();
    /**
     * One entry per month, in the same order as the year values, so a bar's 0-based point index
     * picks its entry; values are already in the display unit with two decimals.
     */
    public List<AppState.LabelValue> monthData = new ArrayList<AppState.LabelValue>();

    private PopupWindow popupWindow;

    private Context context;
    private EmonitorCNApp app;
    public Display display;

    /**
     * Peak monthPacValue in the raw unit, never divided by 1000; showPopup also checks it to
     * choose the bubble's unit suffix.
     */
    private double maxValue = 0;
    /**
     * True when the peak is 1000 or more; then every displayed value is divided by 1000 and the
     * MWh unit string is used.
     */
    private boolean megaUnit = false;

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("YearChartFragment"); // 监控页面
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("YearChartFragment");   // 页面结束
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onCreate runs before onCreateView, so app (whose lock loadChart takes) and context are
        // set by the time the views are built.
        app = (EmonitorCNApp) getActivity().getApplication();
        context = getActivity();
        // Kept for the height-based popup offsets and sizes chosen in the menu listener and in
        // showPopup.
        display = this.getActivity().getWindowManager().getDefaultDisplay();
    }

    /**
     * Looks up every view that setupViews and loadChart use; it must run first, because those
     * methods would throw on the still-null fields, and onCreateView would only log that. Each
     * pull on the refresh view starts a new LoadDataTask.
     */
    private void bindViews(View view) {
        // Tab buttons
        tabButtonTop = view.findViewById(R.id.indexLabelTop);
        tabButtonFive = view.findViewById(R.id.dayLabelFive);
        tabButtonZero = view.findViewById(R.id.yearLabelZero);
        tabButtonLow = view.findViewById(R.id.alarmLabelLow);

        // Refresh view with listener
        refreshView = view.findViewById(R.id.yearchart_refresh);
        refreshView.setRefreshListener(new RefreshScrollableView.OnRefreshListener() {
            @Override
            public void onRefresh(RefreshScrollableView rs) {
                new LoadDataTask().execute();
            }
        }, this.getClass().getName());

        // Value display
        lastValueText = view.findViewById(R.id.yearLastValue);
        lastMonthText = view.findViewById(R.id.yearLastMonth);
        RelativeLayout unitLayout = view.findViewById(R.id.yearUnit);
        unitText = view.findViewById(R.id.yearUnitText);
        chartContainer = view.findViewById(R.id.yearChartLayout);
        closeButton = view.findViewById(R.id.yearHomeButton);
        menuIcon = view.findViewById(R.id.yearMenuButton);
        scaleButton = view.findViewById(R.id.yearScaleButton);
        tabButtonMid = view.findViewById(R.id.noticeLabelMid);
        tabButtonHigh = view.findViewById(R.id.indexLabelHigh);
        Button backButton = view.findViewById(R.id.g_backButton);
        stationImage = view.findViewById(R.id.yearStationImage);
        stationName = view.findViewById(R.id.yearStationName);
        titleText = view.findViewById(R.id.yearTitle);
        titleText.setTextColor(Color.WHITE);
        fontText = view.findViewById(R.id.yearFontIcon);
        fontText.setTypeface(AppState.typeface);
        chartLayout = view.findViewById(R.id.yearChartLine);
        emptyText = view.findViewById(R.id.yearNoData);
    }

    /**
     * Fills popupItems, wires the close, menu and tab buttons, draws the chart, and then shows the
     * station picture, name and newest month. loadChart must run before the monthData reads below,
     * because it rebuilds that list.
     */
    private void setupViews() {
        AppState.DialogTexts data = ChartHelper.getDialogTexts(getActivity());
        popupItems.clear();
        popupItems.add(data.title);
        popupItems.add(data.content);

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });

        menuIcon.setVisibility(View.INVISIBLE);
        // The offsets follow display height bands; for example, a height of 720 falls in the 800
        // band and drops the popup 75 pixels right and 2 pixels down of the menu icon.
        menuIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (display.getHeight() <= 480) {
                    showPopup(0, 10, 0, null, "", 0);
                } else if (display.getHeight() <= 800) {
                    showPopup(75, 2, 0, null, "", 0);
                } else if (display.getHeight() <= 1024) {
                    showPopup(80, 10, 0, null, "", 0);
                } else if (display.getHeight() <= 1280) {
                    showPopup(50, 10, 0, null, "", 0);
                } else {
                    showPopup(50, 2, 0, null, "", 0);
                }
            }
        });

        Display disp = getActivity().getWindowManager().getDefaultDisplay();
        if (disp.getHeight() == 1024) {
            scaleButton.setBackgroundResource(R.drawable.g_orange_button_bg);
        } else if (disp.getHeight() == 1280) {
            scaleButton.setBackgroundResource(R.drawable.g_orange_button_bg);
        } else if (disp.getHeight() == 1920) {
            scaleButton.setBackgroundResource(R.drawable.g_orange_button_bg);
        } else {
            scaleButton.setBackgroundResource(R.drawable.g_orange_button_bg);
        }

        tabButtonMid.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((StationInfoViewPagerActivity) getActivity()).setCurrentPage(3);
            }
        });

        tabButtonHigh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((StationInfoViewPagerActivity) getActivity()).setCurrentPage(2);
            }
        });

        // true selects year mode, so the bar chart view is created and placed in chartContainer.
        loadChart(true);

        // Load station image
        if (AppState.deviceInfo != null) {
            // Backslashes become forward slashes so that Glide can load the path as a URL.
            String imagePath = AppState.deviceInfo.picture.replace("\\", "/");
            Glide.with(context).load(imagePath).centerCrop().fitCenter().into(stationImage);
            stationImage.setScaleType(ImageView.ScaleType.FIT_XY);

            // Each text gets its own try, so one failure doesn't skip the others; when monthData
            // is empty, get(-1) throws and the label keeps its layout text.
            try {
                lastMonthText.setText(monthData.get(monthData.size() - 1).label);
            } catch (Exception ignored) {
            }
            try {
                lastValueText.setText(monthData.get(monthData.size() - 1).value);
            } catch (Exception ignored) {
            }
            try {
                unitText.setText(getActivity().getString(megaUnit ? R.string.power_unit_mwh : R.string.power_unit_kwh));
            } catch (Exception ignored) {
            }
        }

        // Set whether or not deviceInfo is present.
        stationName.setText(StationPacInfo.get().name);

        Display disp2 = getActivity().getWindowManager().getDefaultDisplay();
        if (disp2.getHeight() == 1024) {
            tabButtonTop.setBackgroundResource(R.drawable.g_orange_button_bg);
        } else if (disp2.getHeight() == 1280) {
            tabButtonTop.setBackgroundResource(R.drawable.g_orange_button_bg);
        } else if (disp2.getHeight() == 1920) {
            tabButtonTop.setBackgroundResource(R.drawable.g_orange_button_bg);
        } else {
            tabButtonTop.setBackgroundResource(R.drawable.g_orange_button_bg);
        }

        tabButtonZero.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((StationInfoViewPagerActivity) getActivity()).setCurrentPage(0);
            }
        });

        tabButtonFive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((StationInfoViewPagerActivity) getActivity()).setCurrentPage(5);
            }
        });

        tabButtonLow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((StationInfoViewPagerActivity) getActivity()).setCurrentPage(1);
            }
        });
    }

    /**
     * Any exception from binding or setup is logged and the inflated view is still returned,
     * possibly only partly wired.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.chart_static_data, container, false);
        try {
            bindViews(view);
            setupViews();
        } catch (Exception ex) {
            Log.d("my", "in yearchart" + ex.getMessage());
        }
        return view;
    }

    /**
     * Returns true only after the dataset is built; an empty list, a peak of zero or less, or any
     * exception gives false. Year mode also creates a clickable bar chart view and swaps it in;
     * otherwise only the renderer and dataset are prepared. The whole read runs inside app.lock,
     * so any code that takes the same lock can't change the values mid-scan.
     */
    private boolean loadChart(boolean yearmode) {
        try {
            synchronized (app.lock) {
                // With no months, the chart area is hidden and the no-data text is shown instead.
                if (StationPacInfo.get().yearInfo.yearValues.size() <= 0) {
                    chartLayout.setVisibility(View.GONE);
                    emptyText.setVisibility(View.VISIBLE);
                    return false;
                }

                // maxValue and megaUnit are fields, cleared before each scan so that a reload is
                // scaled by its own peak.
                maxValue = 0;
                megaUnit = false;
                for (MonthValue monthValue : StationPacInfo.get().yearInfo.yearValues) {
                    if (monthValue.monthPacValue > maxValue) {
                        maxValue = monthValue.monthPacValue;
                    }
                }

                // stepValue moves to the display unit; for example, a peak of 2500 kWh gives 2.5
                // and turns on megaUnit.
                double stepValue = maxValue;
                if (maxValue >= 1000) {
                    stepValue = stepValue / 1000.0;
                    megaUnit = true;
                }
                // Checked on the raw peak, so a year whose months are all zero shows the no-data
                // text, not an empty chart.
                if (maxValue <= 0) {
                    chartLayout.setVisibility(View.GONE);
                    emptyText.setVisibility(View.VISIBLE);
                    return false;
                } else {
                    chartLayout.setVisibility(View.VISIBLE);
                    emptyText.setVisibility(View.GONE);
                }

                stepValue = stepValue / 5;
                // Small peaks get a fixed step of 5: for a peak of 2500 kWh, stepValue is 2.5 / 5
                // = 0.5, so axisStep is 5 and axisMax is 25.
                if (stepValue < 10.0) {
                    axisStep = 5;
                } else {
                    // Rounds the per-step value down to a multiple of 10 and adds 10, so five
                    // steps always reach past the peak. The cast applies before the division. For
                    // example, a peak of 730 kWh gives stepValue 146, then (146 / 10) * 10 + 10 = 150,
                    // so axisMax is 750.
                    axisStep = ((int) stepValue / 10) * 10 + 10;
                }
                axisMax = axisStep * 5;

                int size = StationPacInfo.get().yearInfo.yearValues.size();
                if (size > 0) {
                    Display disp = getActivity().getWindowManager().getDefaultDisplay();

                    int[] colors;
                    if (disp.getHeight() == 1280 || disp.getHeight() == 1920) {
                        colors = new int[]{Color.rgb(248, 204, 166)};
                    } else {
                        colors = new int[]{Color.rgb(248, 204, 166)};
                    }

                    String sPwr = getResources().getString(R.string.power_unit);
                    String sPwrM = getResources().getString(R.string.power_unit_m);
                    // One colour, because the chart holds a single series.
                    renderer = ChartHelper.createColorRenderer(colors);

                    // Uses the same 1000 threshold as megaUnit, so the title unit matches the
                    // plotted values.
                    if (maxValue >= 1000) {
                        titleText.setText(sPwrM);
                    } else {
                        titleText.setText(sPwr);
                    }

                    // Published on AppState along with the label count of 5, to be read elsewhere.
                    AppState.yAxisMax = axisMax;
                    AppState.yLabelCount = 5;

                    if (disp.getHeight() == 1920) {
                        if (maxValue >= 1000) {
                            // The x range runs from 0.5 to size + 1, so bar k, placed at x = k,
                            // has half a slot of room before the first bar; for twelve months that
                            // is 0.5 to 13.
                            ChartHelper.applyChartStyle(renderer, "", "", sPwrM, yearmode ? 0.5 : 0.0, size + 1, 0.0, maxValue, Color.WHITE, Color.WHITE, getActivity());
                        } else {
                            ChartHelper.applyChartStyle(renderer, "", "", sPwr, yearmode ? 0.5 : 0.0, size + 1, 0.0, maxValue, Color.WHITE, Color.WHITE, getActivity());
                        }
                    } else if (disp.getHeight() == 1280) {
                        if (maxValue >= 1000) {
                            ChartHelper.applyChartStyle(renderer, "", "", sPwrM, yearmode ? 0.5 : 0.0, size + 1, 0.0, maxValue, Color.WHITE, Color.WHITE, getActivity());
                        } else {
                            ChartHelper.applyChartStyle(renderer, "", "", sPwr, yearmode ? 0.5 : 0.0, size + 1, 0.0, maxValue, Color.WHITE, Color.WHITE, getActivity());
                        }
                    } else if (disp.getHeight() > 1024) {
                        if (maxValue >= 1000) {
                            ChartHelper.applyChartStyle(renderer, "", "", sPwrM, yearmode ? 0.5 : 0.0, size + 1, 0.0, maxValue, Color.WHITE, Color.WHITE, getActivity());
                        } else {
                            ChartHelper.applyChartStyle(renderer, "", "", sPwr, yearmode ? 0.5 : 0.0, size + 1, 0.0, maxValue, Color.WHITE, Color.WHITE, getActivity());
                        }
                    } else {
                        if (maxValue >= 1000) {
                            ChartHelper.applyChartStyle(renderer, "", "", sPwrM, yearmode ? 0.5 : 0.0, size + 1, 0.0, maxValue, Color.WHITE, Color.WHITE, getActivity());
                        } else {
                            ChartHelper.applyChartStyle(renderer, "", "", sPwr, yearmode ? 0.5 : 0.0, size + 1, 0.0, maxValue, Color.WHITE, Color.WHITE, getActivity());
                        }
                    }

                    // achartengine takes the margins as top, left, bottom, right; year mode leaves
                    // 70 pixels on the left for the y labels.
                    if (yearmode) {
                        renderer.setMargins(new int[]{20, 70, 0, 30});
                    } else {
                        renderer.setMargins(new int[]{0, 50, 0, 0});
                    }

                    if (!yearmode) {
                        renderer.setLabelsTextSize(13f);
                    }

                    dataset = new org.achartengine.model.XYMultipleSeriesDataset();

                    // Build dataset from month values
                    int i = 1;
                    String firstMonth = StationPacInfo.get().yearInfo.yearValues.get(0).month_no;
                    String sT2 = StationPacInfo.get().yearInfo.yearValues.get(StationPacInfo.get().yearInfo.yearValues.size() - 1).month_no;
                    String sPAC = getActivity().getString(R.string.power);
                    // The first month's number serves as the series title.
                    org.achartengine.model.CategorySeries apacSeries = new org.achartengine.model.CategorySeries(firstMonth);
                    // Cleared so that a reload replaces the list instead of appending to the old
                    // months.
                    monthData.clear();

                    for (MonthValue monthValue : StationPacInfo.get().yearInfo.yearValues) {
                        AppState.LabelValue data = new AppState().new LabelValue();
                        data.label = monthValue.month_no;

                        // In MWh mode, 1234.5 kWh becomes 1.2345, which the format below turns
                        // into "1.23".
                        double displayVal = megaUnit ? monthValue.monthPacValue / 1000.0 : monthValue.monthPacValue;
                        data.value = String.valueOf(displayVal);

                        double keepTwoDecimal = Double.parseDouble(data.value);
                        data.value = String.format("%.2f", keepTwoDecimal);

                        monthData.add(data);
                        renderer.addXTextLabel(i++, monthValue.month_no);
                        // The chart gets the unrounded display value; only the text in monthData
                        // is rounded.
                        apacSeries.add(megaUnit ? monthValue.monthPacValue / 1000.0 : monthValue.monthPacValue);
                    }

                    chartSeries = apacSeries.toXYSeries();
                    dataset.addSeries(chartSeries);

                    if (yearmode) {
                        // With just one series, the stacked type draws plain bars.
                        chartView = org.achartengine.ChartFactory.getBarChartView(getActivity(), dataset, renderer, org.achartengine.chart.BarChart.Type.STACKED);
                        renderer.setClickEnabled(true);

                        chartView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Returns null when the tap misses every bar; the point index is
                                // 0-based and lines up with monthData because both come from the
                                // same loop.
                                org.achartengine.model.SeriesSelection seriesSelection = chartView.getCurrentSeriesAndPoint();
                                if (seriesSelection != null) {
                                    lastMonthText.setText(monthData.get(seriesSelection.getPointIndex()).label);
                                    lastValueText.setText(monthData.get(seriesSelection.getPointIndex()).value);
                                    unitText.setText(getActivity().getString(megaUnit ? R.string.power_unit_mwh : R.string.power_unit_kwh));
                                }
                            }
                        });

                        // Removing the previous view makes a refresh replace the chart rather than
                        // add a second one.
                        chartContainer.removeAllViews();
                        chartContainer.addView(chartView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                    }

                    return true;
                }
                return false;
            }
        } catch (Exception ex) {
            Log.e("YearChartFragment", "loadChart:" + ex.getMessage());
            return false;
        }
    }

    /**
     * Feeds popupItems to the menu list and reads the field on each call, so the rows follow its
     * current contents. Each row gets a background picked by its position.
     */
    public class PopupAdapter extends BaseAdapter {
        private LayoutInflater inflater;

        public PopupAdapter(Context ctx) {
            inflater = LayoutInflater.from(ctx);
        }

        @Override
        public int getCount() {
            return popupItems.size();
        }

        @Override
        public Object getItem(int arg0) {
            return popupItems.get(arg0);
        }

        @Override
        public long getItemId(int arg0) {
            return arg0;
        }

        @Override
        public View getView(int arg0, View arg1, ViewGroup arg2) {
            ViewHolder holder;
            // A new row is inflated only when there is no view to recycle; the holder saved in the
            // tag avoids repeating the lookups.
            if (arg1 == null) {
                holder = new ViewHolder();
                arg1 = inflater.inflate(R.layout.popup_item, null);
                holder.labelView = arg1.findViewById(R.id.pco_label);
                holder.valueView = arg1.findViewById(R.id.pco_value);
                arg1.setTag(holder);
            } else {
                holder = (ViewHolder) arg1.getTag();
            }

            // Positions above 2 set no background, so such a row would keep whatever its recycled
            // view had.
            switch (arg0) {
                case 0:
                    holder.labelView.setBackgroundResource(R.drawable.bg_retry);
                    break;
                case 1:
                    holder.labelView.setBackgroundResource(R.drawable.bg_quit);
                    break;
                case 2:
                    holder.labelView.setBackgroundResource(R.drawable.bg_powercut);
                    break;
            }

            holder.valueView.setText(popupItems.get(arg0));
            return arg1;
        }

        public class ViewHolder {
            public TextView labelView = null;
            public TextView valueView = null;
        }
    }

    /**
     * Type 0 builds the menu list and drops it below menuIcon; type 1 builds a value bubble sized
     * by display height and shows it at the given point on anchorView, on a white background when
     * color is 0 and black otherwise. Any other type leaves view null and shows nothing.
     */
    private void showPopup(int xOffset, int yOffset, int type, View anchorView, String value, int color) {
        LinearLayout view = null;
        popupWindow = new PopupWindow(this.context);

        if (type == 0) {
            PopupAdapter adapter = new PopupAdapter(this.context);
            view = (LinearLayout) LinearLayout.inflate(this.context, R.layout.replacement, null);
            ListView listPopup = view.findViewById(R.id.pc_content);
            listPopup.setAdapter(adapter);
            listPopup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> av, View clicked, int pos, long id) {
                    // Position 0 reloads the chart data; position 1 calls the exit on
                    // ActivityList; other positions do nothing.
                    if (pos == 0) {
                        new LoadDataTask().execute();
                    } else if (pos == 1) {
                        ActivityList.get().exit();
                    }
                }
            });
            ChartHelper.setPopupSize(display, popupWindow, 1);
        } else if (type == 1) {
            view = (LinearLayout) LinearLayout.inflate(this.context, R.layout.bar_pospopup, null);
            TextView bubbleText = view.findViewById(R.id.pp_data);

            // The suffix follows the raw peak with the same 1000 threshold as megaUnit, not
            // anything in value itself.
            if (maxValue >= 1000) {
                bubbleText.setText(value + "(MWh)");
            } else {
                bubbleText.setText(value + "(KWh)");
            }

            int height;
            int width;
            // For example, a height of 1080 falls in the 1280 band, giving a 200 by 100 bubble.
            if (display.getHeight() <= 480) {
                width = 110;
                height = 130;
            } else if (display.getHeight() <= 800) {
                width = 100;
                height = 60;
            } else if (display.getHeight() <= 1024) {
                width = 200;
                height = 100;
            } else if (display.getHeight() <= 1280) {
                width = 200;
                height = 100;
            } else {
                width = 400;
                height = 150;
            }

            popupWindow.setHeight(height);
            popupWindow.setWidth(width);
        }

        popupWindow.setOutsideTouchable(true);
        // Outside touch and focus let a tap outside the popup close it.
        popupWindow.setFocusable(true);
        popupWindow.setContentView(view);

        if (type == 0) {
            popupWindow.showAsDropDown(menuIcon, xOffset, yOffset);
        } else if (type == 1) {
            if (color == 0) {
                popupWindow.setBackgroundDrawable(this.getActivity().getResources().getDrawable(R.drawable.bg_white));
            } else {
                popupWindow.setBackgroundDrawable(this.getActivity().getResources().getDrawable(R.drawable.bg_black));
            }
            popupWindow.showAtLocation(anchorView, Gravity.NO_GRAVITY, xOffset, yOffset);
        }
    }

    /**
     * doInBackground calls app.reloadYearValues on a worker thread and codes the outcome as 1 for
     * success or 2 for failure; onPostExecute, on the main thread, redraws only on success.
     */
    class LoadDataTask extends AsyncTask<String, Void, Long> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Long doInBackground(String... params) {
            if (app.reloadYearValues()) {
                return 1L;
            } else {
                return 2L;
            }
        }

        @Override
        protected void onPostExecute(Long result) {
            super.onPostExecute(result);
            // A failed reload leaves the chart and monthData as they were.
            if (result == 1L) {
                loadChart(true);
            }

            // The refresh indicator is stopped on success and on failure, so a pull never stays
            // spinning.
            if (refreshView != null) {
                refreshView.onRefreshComplete();
            }
        }
    }
}
