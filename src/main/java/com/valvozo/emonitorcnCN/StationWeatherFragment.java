/*
 * Shows one station's sun and weather readings inside a paged station activity. onCreate caches
 * the app, context and display, then onCreateView inflates the layout, findViews binds the
 * widgets, and initViews wires the buttons and fills the labels. initViews copies four readings
 * from StationPacInfo into string fields through getStationWeatherByDB and writes them out with
 * shrinkUnit. A pull-to-refresh or the first popup item runs GetDataTask, which calls
 * app.loadSunInfo off the UI thread and, on success, re-reads the same fields and rewrites the
 * labels. findViews must run before initViews, because initViews uses every view it binds.
 */
package com.valvozo.emonitorcnCN;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.SpannableString;
import android.text.Spanned;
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

import com.bumptech.glide.Glide;
import com.valvozo.emonitorcnCN.model.ActivityList;
import com.valvozo.emonitorcnCN.model.StationPacInfo;
import com.valvozo.emonitorcnCN.utils.Common;
import com.valvozo.emonitorcnCN.utils.Contants;
import com.valvozo.emonitorcnCN.view.RefreshScrollableView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * Each page button casts getActivity() to StationInfoViewPagerActivity, so under any other host
 * activity a click throws ClassCastException.
 */
public final  class StationWeatherFragment extends Fragment
{
    public final static  String TAG = "StationDetailFragment";
    private RefreshScrollableView myscrollrefresh;
    private ImageView stationPicture;
    private Button btnGenerate;
    private Button btnOverview;
    private Button btnInverter;
    private Button btnMeteor;
    private TextView stationName;

    /**
     * These hold the last strings copied from StationPacInfo and start empty, so a failed first
     * read leaves each label showing only its unit suffix.
     */
    private String fuzhao="";
    private String evnTemp="";
    private String beiTemp="";
    private String todayHours="";

    /**
     * Each label pairs with the field of the same prefix, and both display paths give it the same
     * suffix: ℃, m/s, % and m in that order.
     */
    private TextView fuzhaoTextView=null;
    private TextView evnTempTextView=null;
    private TextView beiTempTextView=null;
    private TextView todayHoursTextView=null;

    private TextView txtRunState;
    private TextView txtPower;
    private TextView txtTotalValue;
    private TextView txtTodayEValue;
    private TextView txtTotalIncome;
    private TextView txtTodayIncome;
    private TextView txtCapcity;	//装机容量

    private EmonitorCNApp app;
    private Context context;

    private Button btnTitleLeft;
    private ImageView btnTitleRight;

    private ProgressDialog mProgressDialog;

    private PopupWindow popupWindow;

    public Display display;

    private  TextView  titleTV;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // app is used later by GetDataTask, context by Glide and the popup, and display for
        // choosing popup offsets; the cast requires the application to be an EmonitorCNApp.
        this.app = ((EmonitorCNApp)this.getActivity().getApplication());
        this.context = this.getActivity();
        this.display =this.getActivity().getWindowManager().getDefaultDisplay();
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("StationWeatherFragment"); //统计页面

    }

    @Override
    public void onPause() {
        super.onPause();
        // The page name must match the one passed to onPageStart in onResume so the analytics span
        // is closed.
        MobclickAgent.onPageEnd("StationWeatherFragment");
        if(mProgressDialog != null){
            mProgressDialog.dismiss();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.weather_fragment_5, container,
                false);
        // An exception from either step is logged and the view is still returned, so the fragment
        // shows whatever was set up before the failure instead of crashing.
        try {
            findViews(v);
            initViews();
        }catch (Exception e)
        {
            Log.d("my","in StationWeather"+e.getMessage());
        }


        return v;
    }

    private void findViews(View v) {
        //标题-当前运行状态
        txtRunState = (TextView) v.findViewById(R.id.station_state);
         fuzhaoTextView=(TextView)v.findViewById(R.id.fuzhaoid);
         evnTempTextView=(TextView)v.findViewById(R.id.evnTempid);
         beiTempTextView=(TextView)v.findViewById(R.id.beiTempid);
        todayHoursTextView=(TextView)v.findViewById(R.id.todayHoursid);

        myscrollrefresh = (RefreshScrollableView) v.findViewById(R.id.myscrollrefresh);
        // Each pull starts a fresh GetDataTask, since an AsyncTask instance can be executed only
        // once.
        myscrollrefresh.setRefreshListener(new RefreshScrollableView.OnRefreshListener() {

            @Override
            public void onRefresh(RefreshScrollableView view) {
                new GetDataTask().execute();
            }
        }, this.getClass().getName());
        stationPicture = (ImageView) v.findViewById(R.id.station_photo);
        stationName = (TextView) v.findViewById(R.id.station_name);
        btnTitleLeft = (Button) v.findViewById(R.id.btn_title_left);
        btnTitleRight = (ImageView) v.findViewById(R.id.btn_title_right);
        btnGenerate = (Button) v.findViewById(R.id.btn_energy);
        btnInverter = (Button) v.findViewById(R.id.btn_inverter);
        btnOverview = (Button) v.findViewById(R.id.btn_overview);
        btnMeteor = (Button) v.findViewById(R.id.btn_meteor);
        cityTextView=(TextView)v.findViewById(R.id.cityId);
        weatherView=(ImageView)v.findViewById(R.id.weatherId);
        // 标题
        titleTV=(TextView)v.findViewById(R.id.title_center_text);
        titleTV.setTypeface(Contants.titleTypeface);
    }

    private void initViews() {

        // The list is cleared before it is filled, so recreating the view does not duplicate
        // entries; position 0 is the refresh text and 1 the settings text, matching the cases in
        // showPopupWindow's click handler.
        Contants.RightPopData popData=Common.getRightPopData(this.getActivity());
        popItemStrings.clear();
        popItemStrings.add(popData.reflushString);
        popItemStrings.add(popData.setString);
        btnTitleLeft.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                StationWeatherFragment.this.getActivity().finish();

            }
        });
        // The offsets are chosen from the screen height in pixels; for example, a 720-pixel-tall
        // display falls in the up-to-800 band and opens the popup at offset (75, 2) below the
        // button.
        btnTitleRight.setVisibility(View.INVISIBLE);
        btnTitleRight.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if(display.getHeight()<=480)
                {
                    showPopupWindow(0,10);
                }else if(display.getHeight()<=800)
                {
                    showPopupWindow(75,2);
                }else if(display.getHeight()<=1024)
                {
                    showPopupWindow(80,10);
                }else if(display.getHeight()<=1280)
                {
                    showPopupWindow(50,10);
                }else
                {
                    showPopupWindow(50,2);
                }
            }
        });
        // This local display hides the field of the same name; whatever the height, each branch
        // gives btnMeteor the btn_deep background.
        Display display=this.getActivity().getWindowManager().getDefaultDisplay();

        if(display.getHeight()==1024)
        {
            btnMeteor.setBackgroundResource(R.drawable.btn_deep);
        }else if(display.getHeight()==1280)
        {
            btnMeteor.setBackgroundResource(R.drawable.btn_deep);
        }
        else if(display.getHeight()==1920)
        {
            btnMeteor.setBackgroundResource(R.drawable.btn_deep);
        }
        else
        {
            btnMeteor.setBackgroundResource(R.drawable.btn_deep);
        }

        // The numbers given to setCurrentPage are page positions in the host activity: 4 for
        // generation, 0 for overview and 5 for inverter.
        btnGenerate.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 点击发电量
                ((StationInfoViewPagerActivity) StationWeatherFragment.this.getActivity()).setCurrentPage(4);
            }
        });

        // 电站概况
        btnOverview.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ((StationInfoViewPagerActivity) StationWeatherFragment.this.getActivity()).setCurrentPage(0);
            }
        });

        // 逆变器
        btnInverter.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ((StationInfoViewPagerActivity) StationWeatherFragment.this.getActivity()).setCurrentPage(5);
            }
        });

        // This must run before the setText calls, which read the fields it fills; its result is
        // ignored, so on failure the fields keep their earlier values. For example, a sun_pac of
        // "812.5" is shown as "812.5℃" with the ℃ drawn at 13dip.
        getStationWeatherByDB();

        this.fuzhaoTextView.setText(shrinkUnit(fuzhao+"℃"));
        this.evnTempTextView.setText(shrinkUnit(evnTemp+"m/s"));
        this.beiTempTextView.setText(shrinkUnit(beiTemp+"%"));
        this.todayHoursTextView.setText(shrinkUnit(todayHours+"m"));


        // Backslashes in the picture path become forward slashes before Glide loads it, so
        // "img\a.jpg" is requested as "img/a.jpg"; with no headInfo the picture is left unchanged.
        if(Contants.headInfo != null){
            Glide.with(context)
                    .load(Contants.headInfo.picture.replace("\\", "/"))
                    .centerCrop()
                    .fitCenter()
                    .into(stationPicture);
            stationPicture.setScaleType(ImageView.ScaleType.FIT_XY);
        }
        // A non-numeric weather code makes setWeather throw, and that exception ends initViews and
        // is caught in onCreateView, so the station name below is then not set.
        if(Contants.cityWeather !=null)
        {
            this.cityTextView.setText(Contants.cityWeather.city);
            setWeather(Contants.cityWeather.weather);
        }
        // The name comes from the same StationPacInfo.get() object that getStationWeatherByDB
        // reads.
        this.stationName.setText(StationPacInfo.get().name);
    }



    /**
     * Tests are tried in order and each later one only sees codes that passed the earlier ones.
     * Rainy covers codes below 13 plus 17, 18, 35, 37 to 40 and 45; snowy covers 13 to 16 plus 25,
     * 41 to 43 and 46; cloudy covers the rest below 32 plus 33, 44 and 47; everything else is
     * sunny. So 5 and 17 give rainy, 15 gives snowy, 26 gives cloudy, and 32 or 3200 give sunny.
     */
    public void setWeather(String weatherCode){
        // parseInt throws NumberFormatException for a null or non-numeric code.
        int code=Integer.parseInt(weatherCode);
        if(!(code>=13 && code!=17
                &&code!=18
                &&code!=35
                &&code!=37
                &&code!=38
                &&code!=39
                &&code!=40
                &&code!=45)
                )
        {
            weatherView.setImageDrawable(getResources().getDrawable(R.drawable.rainy));
        }
        else if(!(code >=17
                &&code!=25
                &&code!=41
                &&code!=42
                &&code!=43
                &&code!=46))
        {
            weatherView.setImageDrawable(getResources().getDrawable(R.drawable.snowy));
        }
        else if(!(code>=32 && code!=33
                && code!=44 && code!=47))
        {
            weatherView.setImageDrawable(getResources().getDrawable(R.drawable.cloudy));
        }
        else if((code==32 || code==34 || code==36))
        {
            weatherView.setImageDrawable(getResources().getDrawable(R.drawable.sunny));
        }
        else
        {
            weatherView.setImageDrawable(getResources().getDrawable(R.drawable.sunny));
        }
        weatherView.setScaleType(ImageView.ScaleType.FIT_XY);
    }

    private ImageView weatherView=null;

    private TextView cityTextView=null;

    /**
     * Copies the four readings from StationPacInfo into the fields and returns true only if no
     * exception was thrown; an exception is logged, and fields assigned before it keep their new
     * values.
     */
    private boolean getStationWeatherByDB() {
        boolean flag = false;
        try {
            StationPacInfo info=StationPacInfo.get();
            this.fuzhao=info.sun_pac;
            this.evnTemp=info.environment_tp;
            this.beiTemp=info.battery_tp;
            this.todayHours=info.sun_hour;
            flag=true;
        } catch (Exception e) {
            Log.e(TAG, "getStationWeatherByDB:" + e.getMessage());
        }
        return flag;
    }

    /**
     * Filled by initViews and read by popAdapter, with the item order matching the position cases
     * in showPopupWindow.
     */
    public List<String> popItemStrings=new ArrayList<String>();

    /**
     * A new adapter and PopupWindow are built on every call; xoff and yoff shift the drop-down
     * relative to btnTitleRight, and Common.setPopWh sizes the window from the display. Item 0
     * starts a GetDataTask, item 1 calls ActivityList.get().exit(), and other positions do
     * nothing.
     */
    private void showPopupWindow(int xoff,int yoff)
    {
        popAdapter menuAdapter=new popAdapter(context);
        LinearLayout menuLayout=(LinearLayout) LinearLayout.inflate(context, R.layout.title_pop_view, null);
        ListView listview=(ListView) menuLayout.findViewById(R.id.pop_listview);
        listview.setAdapter(menuAdapter);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                switch(position)
                {
                    case 0:
                        new GetDataTask().execute();
                        break;
                    case 1:
                        ActivityList.get().exit();
                        break;
                }
            }
        });
        popupWindow = new PopupWindow(context);
        Common.setPopWh(display,popupWindow,1);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        //设置菜单显示的模板视图

        popupWindow.setContentView(menuLayout);
        //在title下面显示Popuwindow

        popupWindow.showAsDropDown(btnTitleRight,xoff,yoff);

    }


    private SpannableString shrinkUnit(String origin) {     
        SpannableString spannable = new SpannableString(origin);
        // This assumes every character other than digits, dots and a minus sign sits at the end.
        // For example, "25.3℃" strips to "℃", so the 13dip span covers index 4 to 5, and "-5℃"
        // also strips to "℃". A null value concatenates to "null℃", and the whole string is shrunk.
        String unit_part = origin.replaceAll("[-0-9.]", "");
        // The span starts where the stripped unit begins, counted back from the end of the string.
        spannable.setSpan(new AbsoluteSizeSpan(13, true), origin.length() - unit_part.length(), origin.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);        
        return spannable;
    }

    /**
     * Runs the reload off the UI thread and updates the labels in onPostExecute on the UI thread;
     * the Long result encodes success as 1 and failure as 2.
     */
    class GetDataTask extends AsyncTask<String, Void, Long> {


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Long doInBackground(String... params) {
            // The boolean from loadSunInfo is mapped to 1L for true and 2L for false, which
            // onPostExecute compares against 1.
            return StationWeatherFragment.this.app.loadSunInfo() ? 1l : 2l;
        }

        @Override
        protected void onPostExecute(Long result) {
            // 任务结束时在UI主工作线程中执行，用于更新Activity中的UI组件。
            // 天气
            super.onPostExecute(result);
            // A result of 1 means app.loadSunInfo() returned true, and only then are the
            // fields re-read and shown again. The refresh spinner is finished whether or not the
            // refresh succeeded.
            if(result==1)
            {
                getStationWeatherByDB();
                fuzhaoTextView.setText(shrinkUnit(fuzhao+"℃"));
                evnTempTextView.setText(shrinkUnit(evnTemp+"m/s"));
                beiTempTextView.setText(shrinkUnit(beiTemp+"%"));
                todayHoursTextView.setText(shrinkUnit(todayHours+"m"));
            }
            if (myscrollrefresh != null) {
                myscrollrefresh.onRefreshComplete();
            }
        }
    }


    /**
     * Supplies one popup row per entry in popItemStrings, giving each row an icon background by
     * position and the entry's text.
     */
    public class popAdapter extends BaseAdapter
    {
        private LayoutInflater mInflater;
        public popAdapter(Context context)
        {
            this.mInflater = LayoutInflater.from(context);
        }
        @Override
        public int getCount()
        {
            return popItemStrings.size();
        }

        @Override
        public Object getItem(int position)
        {
            return popItemStrings.get(position);
        }

        @Override
        public long getItemId(int position)
        {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            // A recycled row reuses the holder stored in its tag, so findViewById runs only when a
            // row is first inflated.
            ViewHolder holder = null;
            if (convertView == null)
            {
                holder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.right_pop_items, null);
                holder.head = (TextView) convertView.findViewById(R.id.head);
                holder.value = (TextView) convertView.findViewById(R.id.value);
                convertView.setTag(holder);
            }
            else
            {
                holder = (ViewHolder) convertView.getTag();

            }
            // The background is set on every call, so a recycled row at position 0 or 1 gets the
            // icon for its new position rather than the one it had before.
            switch(position)
            {
                case 0:
                    holder.head.setBackgroundResource(R.drawable.fresh_bg);
                    break;
                case 1:
                    holder.head.setBackgroundResource(R.drawable.set_item_bg);
                    break;
                case 2:
                    holder.head.setBackgroundResource(R.drawable.exit_bg);
                    break;
            }
            holder.value.setText(popItemStrings.get(position));
            return convertView;
        }
        public class ViewHolder
        {
            public TextView head = null;
            public TextView value = null;
        }
    }
}
