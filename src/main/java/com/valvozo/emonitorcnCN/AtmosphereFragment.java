/*
 * Shows one station's weather readings in a page of the station info pager: solar radiation,
 * battery and ambient temperature, sun hours, wind speed, humidity and data source, plus the
 * station picture and a forecast line with its icon. onCreate keeps the context and the
 * application object, and onCreateView runs bindViews and then setupViews, which fill the views
 * from static AppState fields and the StationPacInfo and WeatherPacInfo singletons. Readings pass
 * from WeatherPacInfo into string fields in loadWeatherData and from there into the views in
 * showWeatherData. A pull to refresh or the popup menu starts RefreshTask, which reloads the
 * weather on a background thread and calls showWeatherData again on success.
 */
package com.valvozo.emonitorcnCN;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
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
import com.valvozo.emonitorcnCN.model.Station;
import com.valvozo.emonitorcnCN.model.StationPacInfo;
import com.valvozo.emonitorcnCN.model.WeatherPacInfo;
import com.valvozo.emonitorcnCN.util.AppState;
import com.valvozo.emonitorcnCN.util.ChartHelper;
import com.valvozo.emonitorcnCN.view.RefreshScrollableView;
import com.bumptech.glide.DrawableTypeRequest;
import com.bumptech.glide.Glide;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * The page buttons cast getActivity() to StationInfoViewPagerActivity, so the fragment must be
 * hosted by that activity or a click throws ClassCastException.
 */
public final class AtmosphereFragment extends Fragment {

    /**
     * Only these three row layouts are kept as fields, because showWeatherData hides them for the
     * "Yahoo" source; the other rows' layouts stay locals in bindViews.
     */
    private LinearLayout sunPacLayout, sunHourLayout, batteryLayout;
    private TextView stationName;
    private ImageView stationPicture;

    private Context context;
    private Button backButton; //返回键
    private ImageView menuButton;
    private Button pageButtonFirst;
    private Button pageButtonFour;   //下一阶段按键
    private Button pageButtonFive;   //上一阶段按键
    private Button titleButton;  //返回键左边显示的按键,同
    private TextView titleText;
    private ProgressDialog progressDialog;

    private RefreshScrollableView refreshView;
    private PopupWindow popupWindow;
    /**
     * Set once in onCreateView when still null, so it survives view recreation; it drives the
     * popup offsets and the popup size.
     */
    public Display display;
    private EmonitorCNApp app;

    /**
     * Each of these is overwritten by loadWeatherData before showWeatherData reads it.
     */
    private String sunPac = "";      //太阳辐射值变量
    private String environmentTp = "";  //环境温度变量
    private String batteryTp = "";     //电池温度变量
    private String sunHour = "";       //日照时间变量
    private String windSpeed = "";     //风速变量
    private String humidity = "";      //湿度变量
    private String dataSources = "";

    private TextView sunPacView = null;
    private TextView environmentView = null;
    private TextView batteryView = null;
    private TextView sunHourView = null;
    private TextView windSpeedView = null;
    private TextView humidityView = null;
    private TextView dataSourcesView = null;
    private TextView forecastView = null;
    private ImageView weatherImage = null;

    /**
     * 弹出菜单列表的条目文字
     */
    public List<String> summaryList = new ArrayList<String>();

    @Override
    public void onPause() {
        super.onPause();
        // Uses the same page name as onPageStart in onResume, so the analytics page span covers
        // the time the fragment is resumed.
        MobclickAgent.onPageEnd("AtmosphereFragment");
        if (progressDialog != null)
            progressDialog.dismiss();  //调用ProgressDialog的dismiss()方法可以取消掉这个ProgressDialog显示出来的界面
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("AtmosphereFragment");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The context serves Glide and the PopupWindow; app is used by RefreshTask on its
        // background thread.
        context = getActivity();
        this.app = (EmonitorCNApp)getActivity().getApplication(); //获取Emonitor App的实例，用于获取数据
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstance) {

        View view = inflater.inflate(R.layout.fragment_atmosphere, container, false);

        if (display == null) {
            display = getActivity().getWindowManager().getDefaultDisplay();
        }

        // bindViews must run first because setupViews dereferences the views it assigns; any
        // exception, such as a bad icon code reaching Integer.parseInt, is only logged and the
        // partly set-up view is still returned.
        try {
            bindViews(view);
            setupViews();
        } catch (Exception e) {
            Log.d("my","in atmosphereFragment:"+e.getMessage());
        }
        return view;
    }


    private void bindViews(View view) {

        stationPicture = (ImageView) view.findViewById(R.id.weatherImage);
        stationName= (TextView) view.findViewById(R.id.localName);
        backButton = (Button) view.findViewById(R.id.back_btn);
        titleButton = (Button) view.findViewById(R.id.title_btn);
        menuButton = (ImageView) view.findViewById(R.id.menu_btn);

        pageButtonFour = (Button) view.findViewById(R.id.next_btn);
        pageButtonFive = (Button) view.findViewById(R.id.pre_btn);
        pageButtonFirst= (Button) view.findViewById(R.id.gridViewIcon);


        sunPacLayout = (LinearLayout) view.findViewById(R.id.solor_layout);
        sunPacView = (TextView) view.findViewById(R.id.solor_data);

        LinearLayout environmentLayout = (LinearLayout) view.findViewById(R.id.meteo_layout);
        environmentView = (TextView) view.findViewById(R.id.meteo_data);

        batteryLayout = (LinearLayout) view.findViewById(R.id.battery_layout);
        batteryView = (TextView) view.findViewById(R.id.battery_data);

        sunHourLayout = (LinearLayout) view.findViewById(R.id.sun_layout);
        sunHourView = (TextView) view.findViewById(R.id.sun_data);

        LinearLayout windSpeedLayout = (LinearLayout) view.findViewById(R.id.windSpeed_layout);
        windSpeedView = (TextView) view.findViewById(R.id.windSpeed_data);

        LinearLayout humidityLayout = (LinearLayout) view.findViewById(R.id.humidity_layout);
        humidityView = (TextView) view.findViewById(R.id.humidity_data);

        LinearLayout dataSourcesLayout = (LinearLayout) view.findViewById(R.id.dataSources_layout);
        dataSourcesView = (TextView) view.findViewById(R.id.dataSources_data);

        refreshView = (RefreshScrollableView) view.findViewById(R.id.refresh_view);


        // Each pull starts a new RefreshTask, whose onPostExecute calls onRefreshComplete to end
        // the pull state.
        refreshView.setRefreshListener(new RefreshScrollableView.OnRefreshListener() {

            @Override
            public void onRefresh(RefreshScrollableView view) {
                new RefreshTask().execute();
            }
        }, getClass().getName());

    //weather info

        forecastView = (TextView) view.findViewById(R.id.forecast_text);
        weatherImage = (ImageView) view.findViewById(R.id.small_weather_icon);
        // The title text uses the app-wide typeface kept in AppState.
        titleText = (TextView) view.findViewById(R.id.weather_wind_txt);
        //更改字体
        titleText.setTypeface(AppState.typeface);

    }

    private void setupViews() {

        // The two dialog texts become the two popup entries, and their order matters: the item
        // click handler treats position 0 as refresh and position 1 as exit.
        AppState.DialogTexts data = ChartHelper.getDialogTexts(getActivity());
        summaryList.clear();
        summaryList.add(data.title);
        summaryList.add(data.content);

        // For a region inside AppState.deviceIds this text is replaced further down by the device
        // id, so it remains only when region is nonzero and out of range.
        if (AppState.region != 0) {
            titleButton.setText(R.string.menu_return);
        }

        backButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                getActivity().finish();
            }

        });

        // The listener is still attached, so the menu works as soon as the button is made visible
        // again.
        menuButton.setVisibility(View.INVISIBLE);
        //弹出菜单
        menuButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The popup offset is chosen by screen height from the cached display; for example
                // a height of 720 fails the first test and passes the second, giving
                // showPopupMenu(75, 2), and any height above 1280 gives (50, 2).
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

        // This local shadows the display field; every branch sets the same background, so the
        // height does not change the result.
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        if (display.getHeight() == 1024) {
            titleButton.setBackgroundResource(R.drawable.region_menu_2);
        } else if (display.getHeight() == 1280) {
            titleButton.setBackgroundResource(R.drawable.region_menu_2);
        } else if (display.getHeight() == 1920) {
            titleButton.setBackgroundResource(R.drawable.region_menu_2);
        } else {
            titleButton.setBackgroundResource(R.drawable.region_menu_2);
        }

        // next_btn jumps to page 4, pre_btn to page 5 and gridViewIcon to page 0 of the hosting
        // pager.
        pageButtonFour.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                StationInfoViewPagerActivity act = (StationInfoViewPagerActivity)getActivity();
                act.setCurrentPage(4);
            }
        });


        pageButtonFirst.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                StationInfoViewPagerActivity act=(StationInfoViewPagerActivity) getActivity();
                act.setCurrentPage(0);
            }
        });

        pageButtonFive.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                StationInfoViewPagerActivity act= (StationInfoViewPagerActivity) getActivity();
                act.setCurrentPage(5);


            }
        });

        // The bounds check avoids an IndexOutOfBoundsException when region has no matching device
        // id.
        if (AppState.region < AppState.deviceIds.size()) {
            titleButton.setText(AppState.deviceIds.get(AppState.region));
        }

        showWeatherData();

        // Backslashes in the stored picture path become forward slashes before Glide loads it into
        // the station image.
        if (AppState.deviceInfo != null) {
            String pictureUrl = AppState.deviceInfo.picture;
            DrawableTypeRequest<String> imageRequest = Glide.with(context).load(pictureUrl.replace("\\", "/"));
            imageRequest.centerCrop();
            imageRequest.fitCenter();
            imageRequest.into(stationPicture);
            stationPicture.setScaleType(ImageView.ScaleType.FIT_XY);
        }

        // The pair holds the forecast text first and a numeric icon code as a string second.
        if(AppState.stringPair != null) {
            forecastView.setText(AppState.stringPair.first);
            loadWeatherIcon(AppState.stringPair.second);
        }

        stationName.setText(StationPacInfo.get().name);

    }

    /** Shows WeatherPacInfo's readings; also after a pull to refresh. */
    private void showWeatherData() {
        // The fields are reloaded first; if that fails, the previous readings are shown again.
        loadWeatherData();
        if("Yahoo".equals(WeatherPacInfo.get().data_sources)){

            // The "Yahoo" source hides the solar, battery and sun-hour rows, so only temperature,
            // wind, humidity and source show.
            this.sunPacLayout.setVisibility(View.GONE);
            this.batteryLayout.setVisibility(View.GONE);
            this.sunHourLayout.setVisibility(View.GONE);
        }else{
            this.sunPacLayout.setVisibility(View.VISIBLE);
            this.batteryLayout.setVisibility(View.VISIBLE);
            this.sunHourLayout.setVisibility(View.VISIBLE);
            this.sunPacView.setText(formatWithUnit(this.sunPac + "w/㎡"));

            this.batteryView.setText(formatWithUnit(this.batteryTp + "℃"));

            this.sunHourView.setText(formatWithUnit(this.sunHour + "h"));
        }
        this.environmentView.setText(formatWithUnit(this.environmentTp+"℃"));

        // Wind speed and humidity skip formatWithUnit, so their units keep the TextView's own text
        // size.
        this.windSpeedView.setText(this.windSpeed + "m/s");

        this.humidityView.setText(this.humidity + "%");

        this.dataSourcesView.setText(translateDataSource(this.dataSources));
    }

    /**
     * 将英文的数据来源转化为中文
     */
    public String translateDataSource(String sourcesName){
        // The literal comes first, so a null name skips both matches and is returned as null.
        if("Yahoo".equals(sourcesName)){
            return this.getResources().getString(R.string.weather_label);
        }else if("local".equals(sourcesName)){
            return this.getResources().getString(R.string.block_type_local);
        }else{
            return sourcesName;
        }
    }

    /**
     * Load Weather icon with correspondent iconCode（天气图标）
     */
    public void loadWeatherIcon(String iconCode) {
        // The icon code is appended to a remote GIF path, and Glide loads it asynchronously into
        // weatherImage.
        String iconPath = "http://l.yimg.com/a/i/us/we/52/" + iconCode + ".gif";

        DrawableTypeRequest<String> iconRequest = Glide.with(context).load(iconPath.replace("\\", "/"));
        iconRequest.centerCrop();
        iconRequest.fitCenter();
        iconRequest.into(this.weatherImage);

        // A non-numeric code throws NumberFormatException here, after the Glide request has
        // already started.
        int code = Integer.parseInt(iconCode);
        //此处分五个等级
        if (code < 13 || code == 17 || code == 18 || code == 35 || code == 37 || code == 38 || code == 39 || code == 40 || code == 45) {
            weatherImage.setImageDrawable(this.getResources().getDrawable(R.drawable.weather_icon_middle_medium_rain));
        } else if (code < 17 || code == 25 || code == 41 || code == 42 || code == 43 || code == 46) {
            weatherImage.setImageDrawable(this.getResources().getDrawable(R.drawable.weather_icon_middle_light_cloudy));
        } else if (code < 32 || code == 33 || code == 44 || code == 47) {
            weatherImage.setImageDrawable(this.getResources().getDrawable(R.drawable.weather_icon_middle_cloudy));
        } else if (code == 32 || code == 34 || code == 36) {
            weatherImage.setImageDrawable(this.getResources().getDrawable(R.drawable.weather_icon_middle_sunny));
        } else {
            weatherImage.setImageDrawable(this.getResources().getDrawable(R.drawable.weather_icon_middle_sunny));
        }

        weatherImage.setScaleType(ImageView.ScaleType.FIT_XY);
    }


    /**
     * Load weather data from WeatherPacInfo
     *
     * @return true on success
     */
    private boolean loadWeatherData() {
        // Each field reads WeatherPacInfo.get() again; if a read throws partway, the earlier
        // fields hold new values and the later ones keep their old ones. showWeatherData ignores
        // the boolean result.
        try {
            this.sunPac = WeatherPacInfo.get().sun_pac;

            this.environmentTp = WeatherPacInfo.get().environment_tp;

            this.batteryTp = WeatherPacInfo.get().battery_tp;

            this.sunHour = WeatherPacInfo.get().sun_hour;

            this.windSpeed = WeatherPacInfo.get().wind_speed;

            this.humidity = WeatherPacInfo.get().humidity;

            this.dataSources = WeatherPacInfo.get().data_sources;

            return true;
        } catch (Exception e) {
            Log.e("AtmosphereFragment","loadWeatherData:" + e.getMessage());
            return false;
        }
    }

    /**
     * 显示下拉菜单
     */
    private void showPopupMenu(int xoff, int yoff) {

        // A new adapter and popup are built on every click; the adapter reads summaryList live, so
        // its entries follow setupViews.
        InfoListAdapter menuAdapter = new InfoListAdapter(getActivity());

        LinearLayout menuLayout = (LinearLayout) LinearLayout.inflate(getActivity(), R.layout.menu_popup, null);
        ListView listview = (ListView) menuLayout.findViewById(R.id.menuList);
        listview.setAdapter(menuAdapter);

        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position,
                                    long arg3) {
                // Positions follow the order of summaryList: 0 reloads the weather, 1 exits
                // through ActivityList, and any other position does nothing.
                switch (position) {
                    case 0:
                        new RefreshTask().execute();
                        break;
                    case 1:
                        ActivityList.get().exit();
                        break;
                }
            }
        });

        // The popup is sized by ChartHelper from the cached display and dropped below menuButton
        // at the offsets the click handler picked.
        popupWindow = new PopupWindow(this.context);
        ChartHelper.setPopupSize(display, popupWindow, 1);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.setContentView(menuLayout);
        popupWindow.showAsDropDown(this.menuButton, xoff, yoff);
    }


    /**
     * Listview Adpter
     *
     */
    public class InfoListAdapter extends BaseAdapter {
        private LayoutInflater inflater;

        /**
         * The inflater comes from the context passed in, which showPopupMenu supplies as the
         * hosting activity.
         */
        public InfoListAdapter(Context context) {
            this.inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return summaryList.size();
        }

        @Override
        public Object getItem(int pos) {
            return summaryList.get(pos);
        }

        @Override
        public long getItemId(int pos) {
            return pos;
        }

        @Override
        public View getView(int pos, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A row is inflated only when no recycled view is offered; its holder is stored in the
            // tag so reuse skips findViewById.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.menu_popup_item, null);

                holder.labelView = (TextView) convertView.findViewById(R.id.headerText);
                holder.valueView = (TextView) convertView.findViewById(R.id.wind_txt);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Position 0 gets the top style and 1 the bottom style; with the two entries that
            // setupViews adds, the center style is never reached.
            switch (pos) {
                case 0:
                    holder.labelView.setBackgroundResource(R.drawable.listitem_style_top);
                    break;
                case 1:
                    holder.labelView.setBackgroundResource(R.drawable.listitem_style_bottom);
                    break;
                case 2:
                    holder.labelView.setBackgroundResource(R.drawable.listitem_style_center);
                    break;
                default:
                    break;
            }

            holder.valueView.setText(summaryList.get(pos));

            return convertView;
        }

        public class ViewHolder {
            public TextView labelView = null;
            public TextView valueView = null;
        }
    }

    /**
     * Executed with no parameters; doInBackground runs off the main thread and returns 1 when
     * app.loadWeather succeeds and 2 otherwise.
     */
    class RefreshTask extends AsyncTask<String, Void, Long> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Long doInBackground(String... params) {

            //转为异步任务
            Station station = new Station();
            // The station id comes from the StationPacInfo singleton, and app.loadWeather receives
            // a Station carrying only that id.
            station.id = StationPacInfo.get().psid;
            if(app.loadWeather(station)){
                return 1L;
            }else{
                return 2L;
            }
        }

        @Override
        protected void onPostExecute(Long result) {
            super.onPostExecute(result);
            // A result of 1 means app.loadWeather() returned true. On 2, the page keeps its
            // earlier values.
            if(result == 1){
                // onPostExecute runs on the UI thread, so the views can be updated here.
                showWeatherData();
            }

            // The refresh indicator is stopped whatever the result, also when the task came from
            // the popup menu rather than a pull.
            if(refreshView != null){
                refreshView.onRefreshComplete();
            }
        }
    }

    /**
     * Returns the same text with the unit part shown at 13 dip (the true flag makes the size
     * device-independent) and the number at the TextView's size. With an empty reading, "" plus
     * "℃" is all unit, so the span covers the whole one-character text.
     */
    private SpannableString formatWithUnit(String origin){
        SpannableString spannable = new SpannableString(origin);
        // Every digit, dot and minus sign is stripped wherever it appears, not just at the start.
        String unit_part  = origin.replaceAll("[-0-9.]","");
        // The size span covers as many trailing characters as origin has other characters. That
        // matches the unit only when every such character sits at the end. For example, "25.3w/㎡"
        // has unit_part "w/㎡" (3 chars), so the span runs from 4 to 7 and the unit is drawn at
        // 13dp.
        spannable.setSpan(new AbsoluteSizeSpan(13,true),origin.length()-unit_part.length(),origin.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannable;
    }
}
