/*
 * Shows the next three days as tappable day-name tabs above a three-page ViewPager, where page i
 * is a CalendarFragment given the page type, an "isUp" flag set to true and its position i. Taps
 * on a tab move the pager to the matching page, and page changes turn the matching tab red and the
 * other two white, so tabs and pages stay in step in both directions. setupData uses the views
 * found in initViews.
 */
package com.obsanex.plus.fragment;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.obsanex.plus.R;
import com.obsanex.plus.base.BaseFragment;
import com.obsanex.plus.common.AppConfig;
import com.obsanex.plus.common.AppUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class UpcomingFragment extends BaseFragment {
    private TextView dayOneView, dayTwoView, dayThreeView;
    private ViewPager dayPager;
    private UpcomingPagerAdapter pagerAdapter;
    private int pageType;
    private Calendar dayOneCalendar,dayTwoCalendar,dayThreeCalendar;
    private Fragment currentFragment;

    public static UpcomingFragment newInstance(){
        Bundle args = new Bundle();
        UpcomingFragment fragment = new UpcomingFragment();
        fragment.setArguments(args);
        return fragment;
    }
    @Override
    public void setupData() {
        // The page type comes from the arguments; newInstance stores none, so Bundle.getInt
        // returns its default of 0 unless a caller sets arguments.
        if (getArguments() != null)
            pageType = getArguments().getInt(AppConfig.movieTypeKey);
        // A day is 86,400,000 ms, so the three offsets reach the same clock time one, two and
        // three days from now; the extra 1, 2 and 3 ms change nothing visible.
        long dayOne =System.currentTimeMillis() + 86400001;
        long dayTwo =System.currentTimeMillis() + 172800002;
        long dayTree =System.currentTimeMillis() + 259200003;
        dayOneCalendar = Calendar.getInstance();
        dayOneCalendar.setTimeInMillis(dayOne);
        dayTwoCalendar= Calendar.getInstance();
        dayTwoCalendar.setTimeInMillis(dayTwo);
        dayThreeCalendar = Calendar.getInstance();
        dayThreeCalendar.setTimeInMillis(dayTree);
        dayOneView.setText(formatDayName(dayOneCalendar));
        dayTwoView.setText(formatDayName(dayTwoCalendar));
        dayThreeView.setText(formatDayName(dayThreeCalendar));
        // Day one starts red because the pager opens on page 0.
        dayOneView.setTextColor(Color.RED);
        dayTwoView.setTextColor(Color.WHITE);
        dayThreeView.setTextColor(Color.WHITE);
        dayOneView.setOnClickListener(dayClickListener);
        dayTwoView.setOnClickListener(dayClickListener);
        dayThreeView.setOnClickListener(dayClickListener);
        // Pages are built by the child fragment manager, so they belong to this fragment rather
        // than to the activity.
        pagerAdapter = new UpcomingPagerAdapter(getChildFragmentManager());
        dayPager.setAdapter(pagerAdapter);
        dayPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                // All three tabs are reset to white first, so only the selected one is red; any
                // position above 1 counts as day three.
                dayOneView.setTextColor(Color.WHITE);
                dayTwoView.setTextColor(Color.WHITE);
                dayThreeView.setTextColor(Color.WHITE);
                if (i ==0 ){
                    dayOneView.setTextColor(Color.RED);
                }else if (i ==1){
                    dayTwoView.setTextColor(Color.RED);
                }else {
                    dayThreeView.setTextColor(Color.RED);
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
    }

    /**
     * Rebuilds a date from the calendar's year, month and day and formats it with "EEEE", the full
     * weekday name in the current locale.
     */
    private String formatDayName(Calendar calendar){
        String shortDayName = "";
        int year = calendar.get(Calendar.YEAR);
        // Calendar.MONTH counts from 0, so 1 is added: month index 2 becomes 3, and day 5 gives
        // the string "5-3-" followed by the year.
        int month = calendar.get((Calendar.MONTH))+1;
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy");
        Date date = null;
        try {
            // Parsing the "dd-MM-yyyy" string yields that day at midnight in the default time
            // zone, which the weekday format then names.
            date = dateFormat.parse(day +"-"+month+"-"+year);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        SimpleDateFormat dayFormat = new SimpleDateFormat("EEEE", AppUtils.getCurrentLocale(getHostContext()));
        shortDayName = dayFormat.format(date);
        return shortDayName;
    }

    private class UpcomingPagerAdapter extends FragmentPagerAdapter{

        @SuppressLint("WrongConstant")
        public UpcomingPagerAdapter(FragmentManager fm) {
            // The value 1 is FragmentPagerAdapter's BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, so only
            // the visible page is resumed; the lint suppression allows passing the plain number.
            super(fm, 1);
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment = CalendarFragment.newInstance();
            Bundle bundle = new Bundle();
            bundle.putInt(AppConfig.movieTypeKey,pageType);
            bundle.putBoolean("isUp", true);
            bundle.putInt("pos",position);
            fragment.setArguments(bundle);
            // This holds whichever page the pager created last, which may be a neighbour it built
            // ahead of time rather than the page on screen.
            currentFragment = fragment;
            return fragment;
        }

        @Override
        public int getCount() {
            // Fixed at three pages, one per day tab.
            return 3;
        }
    }

    private View.OnClickListener dayClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Each tab id maps to one page index: 0, 1 or 2.
            if (view.getId() == R.id.tvDayOne){
                dayPager.setCurrentItem(0);
            }
            if (view.getId() == R.id.tvDayTwo){
                dayPager.setCurrentItem(1);
            }
            if (view.getId() == R.id.tvDayThree){
                dayPager.setCurrentItem(2);
            }
        }
    };

    @Override
    public void initViews(View view) {
        dayOneView = (TextView) view.findViewById(R.id.tvDayOne);
        dayTwoView = (TextView) view.findViewById(R.id.tvDayTwo);
        dayThreeView = (TextView) view.findViewById(R.id.tvDayThree);
        dayPager = (ViewPager) view.findViewById(R.id.viewpager);
    }

    @Override
    public void unbindViews() {

    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_upcoming;
    }
}
