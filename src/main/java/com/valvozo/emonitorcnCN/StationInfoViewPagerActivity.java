/*
 * Hosts six station screens in a swipeable pager: details, atmosphere, day, month and year charts,
 * and inverters. onCreate builds the adapter, passing the current StationPacInfo id and name.
 * setCurrentPage lets a caller jump to one of the screens by its index.
 */
package com.valvozo.emonitorcnCN;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.valvozo.emonitorcnCN.model.ActivityList;
import com.valvozo.emonitorcnCN.model.StationPacInfo;
import com.umeng.analytics.MobclickAgent;

public class StationInfoViewPagerActivity extends FragmentActivity {

    private ViewPager viewPager;
    private StationPagerAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_station_info_viewpager);
        // Adds this screen to the shared activity list.
        ActivityList.get().add(this);
        adapter = new StationPagerAdapter(getSupportFragmentManager(), StationPacInfo.get().psid, StationPacInfo.get().name, this);
        viewPager = (ViewPager) findViewById(R.id.station_viewpager);
        viewPager.setAdapter(adapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Page tracking starts here and ends in onPause.
        MobclickAgent.onPageStart("StationInfoViewPagerActivity");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("StationInfoViewPagerActivity");
        MobclickAgent.onPause(this);
    }

    /**
     * FragmentPagerAdapter keeps the fragments it creates in the manager and calls getItem only
     * for positions not yet created. Each case therefore returns a new instance.
     */
    public static class StationPagerAdapter extends FragmentPagerAdapter {

        public StationPagerAdapter(FragmentManager fragmentManager, String stationId, String stationName, StationInfoViewPagerActivity activity) {
            super(fragmentManager);
        }

        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    return new StationDetailFragment();
                case 1:
                    return new AtmosphereFragment();
                case 2:
                    return new DayChartFragment();
                case 3:
                    return new MonthChartFragment();
                case 4:
                    return new YearChartFragment();
                case 5:
                    return new InvertersFragment();
                default:
                    break;
            }
            // Positions outside 0 to 5 give null. getCount keeps the pager within that range.
            return null;
        }

        @Override
        public int getCount() {
            // Must equal the number of cases in getItem.
            return 6;
        }
    }

    /**
     * Uses getItem's order, e.g. 2 shows DayChartFragment.
     */
    public void setCurrentPage(int position) {
        viewPager.setCurrentItem(position);
    }

}
