/*
 * Main activity that hosts eight pre-created page fragments in a custom view pager with a sliding
 * tab strip. onCreate counts runs in preferences, resets the "isHoroscope" flag, attaches the
 * adapter and styles the tabs so the selected tab's text is white and the rest grey. Other screens
 * reach into the public mViewPager and PAGES fields to switch pages and call onResume on them.
 * onStart and onStop move a shared counter in HoroscopeApplication.
 */
package com.torvavel.horoscope.zodiacsigns;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.astuetz.PagerSlidingTabStrip;
import com.torvavel.horoscope.zodiacsigns.Activities.CharacterScreenActivity;
import com.torvavel.horoscope.zodiacsigns.Activities.HistoryWrapperActivity;
import com.torvavel.horoscope.zodiacsigns.Activities.HomeScreenActivity;
import com.torvavel.horoscope.zodiacsigns.Activities.ManWrapperActivity;
import com.torvavel.horoscope.zodiacsigns.Activities.MatchScreenActivity;
import com.torvavel.horoscope.zodiacsigns.Activities.OverviewScreenActivity;
import com.torvavel.horoscope.zodiacsigns.Activities.SymbolWrapperActivity;
import com.torvavel.horoscope.zodiacsigns.Activities.WomanWrapperActivity;

public class BaseActivity extends AppCompatActivity {
    public PagerSlidingTabStrip tabs;
    public CustomViewPager mViewPager;
    public SharedPreferences mPref;
    /**
     * Titles are read by index alongside PAGES, so both arrays must keep the same length and
     * order.
     */
    private String[] PAGE_TITLES = {"Horoscope", "Love Match", "Zodiac Wheel", "Characteristics", "Man", "Woman", "Symbol", "History"};
    /**
     * The fragments are built once with the activity; the adapter hands out these same instances,
     * so callers reach the live page through PAGES[i].
     */
    public Fragment[] PAGES = {new HomeScreenActivity(), new MatchScreenActivity(), new OverviewScreenActivity(), new CharacterScreenActivity(), new ManWrapperActivity(), new WomanWrapperActivity(), new SymbolWrapperActivity(), new HistoryWrapperActivity()};


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        mPref = getPreferences(getApplicationContext().MODE_PRIVATE);
        // The run count starts at 0 when absent and rises by one on every onCreate, including
        // recreations.
        int c = mPref.getInt("numRun", 0);
        c++;
        mPref.edit().putInt("numRun", c).commit();
        // The flag is cleared on every create so no screen starts with a stale value.
        mPref.edit().putInt("isHoroscope", 0).commit();
        mViewPager = (CustomViewPager) findViewById(R.id.viewpager);
        mViewPager.setAdapter(new MyPagerAdapter(getSupportFragmentManager()));
        tabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);
        tabs.setTextColor(Color.parseColor("#888888"));
        tabs.setIndicatorColor(Color.WHITE);
        tabs.setDividerColor(Color.parseColor("#888888"));
        tabs.setIndicatorHeight(0);
        tabs.setUnderlineColor(Color.TRANSPARENT);
        tabs.setViewPager(mViewPager);

        // The strip's first child holds one TextView per tab; the first tab is coloured white by
        // hand here, matching the pager's starting page.
        LinearLayout mTabsLinearLayout = (LinearLayout) tabs.getChildAt(0);
        TextView tv = (TextView) mTabsLinearLayout.getChildAt(0);
        tv.setTextColor(Color.WHITE);

        tabs.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

                LinearLayout mTabsLinearLayout = (LinearLayout) tabs.getChildAt(0);

                // Recolours every tab: the one at position becomes white and all others grey.
                for (int i = 0; i < mTabsLinearLayout.getChildCount(); i++) {
                    TextView tv = (TextView) mTabsLinearLayout.getChildAt(i);
                    if (i == position) {
                        tv.setTextColor(Color.WHITE);
                    } else {
                        tv.setTextColor(Color.parseColor("#888888"));
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

    }


    public class MyPagerAdapter extends FragmentPagerAdapter {

        public MyPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }


        @Override
        public Fragment getItem(int position) {
            // Returns the shared array element, not a new fragment.
            return PAGES[position];
        }

        @Override
        public int getCount() {
            return PAGES.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return PAGE_TITLES[position];
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The counter rises in onStart and falls here, tracking instances that are between start
        // and stop.
        HoroscopeApplication.isApplicationRunning--;
        Log.d("Active Status", "false");

    }

    @Override
    protected void onStart() {
        super.onStart();
        HoroscopeApplication.isApplicationRunning++;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }


}
