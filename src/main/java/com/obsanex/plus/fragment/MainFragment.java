/*
 * Shows a tab strip bound to a ViewPager whose adapter builds a new child page for each of six
 * titles. initViews must run before setupData, because setupData uses both views: it attaches the
 * adapter, links the tabs, then jumps to the page stored under "tab" in the arguments. Each page
 * is a CategoryGridFragment or a CategoryListFragment, and it receives its position, a type and a
 * category id as arguments.
 */
package com.obsanex.plus.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.obsanex.plus.R;
import com.obsanex.plus.base.BaseFragment;

public class MainFragment extends BaseFragment {


    private ViewPager viewPager;
    /**
     * Each getItem call overwrites this field, so it holds only the page built most recently.
     */
    private Fragment currentFragment;
    private com.google.android.material.tabs.TabLayout tabLayout;

    public static MainFragment newInstance() {
        Bundle args = new Bundle();
        MainFragment fragment = new MainFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void setupData() {
        MainPagerAdapter mainPagerAdapter  = new MainPagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(mainPagerAdapter);
        tabLayout.setupWithViewPager(viewPager);
        // newInstance stores no "tab", and Bundle.getInt returns 0 for a missing key, so the pager
        // then opens on the first tab.
        viewPager.setCurrentItem(getArguments().getInt("tab"));
    }

    @Override
    public void initViews(View view) {
        tabLayout = (com.google.android.material.tabs.TabLayout) view.findViewById(R.id.tab_layout);
        viewPager = (ViewPager) view.findViewById(R.id.viewpager);
    }

    @Override
    public void unbindViews() {

    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_main;
    }

  public class MainPagerAdapter extends FragmentStatePagerAdapter {

      String[] titles = {"Movies", "TV Shows", "Category Movies", "Category TVShows","Trending Movies","Trending TV"};

      /**
       * The raw 1 goes where the library expects one of its behavior constants, which is why the
       * lint check is suppressed.
       */
      @SuppressLint("WrongConstant")
        public MainPagerAdapter(FragmentManager fm) {
            super(fm, 1);
        }
        @Override
        public Fragment getItem(int i) {
            // getCount is 6, so every index from 0 to 5 falls into one of these two branches and
            // currentFragment is never left unset.
            if(i == 0||i == 1||i==4||i==5){
                currentFragment = CategoryGridFragment.newInstance();
            }else if(i == 2||i == 3) {
                currentFragment = CategoryListFragment.newInstance();
            }
            Bundle args = new Bundle();
            args.putInt("position", i);
            // The grid pages read their list from these: Movies and TV Shows the popular charts (-98),
            // the trending tabs the default trending list.
            args.putInt("type", i == 1 || i == 5 ? 1 : 0);
            // Traced values: i=0 gives type 0 and id -98, i=1 gives type 1 and id -98, i=2 gives
            // type 0 and id -99, and i=5 gives type 1 and id -99.
            args.putInt("category_id", i < 2 ? -98 : -99);
            currentFragment.setArguments(args);
            return currentFragment;
        }

        @Override
        public int getCount() {
            return titles.length;
        }
			
      @Nullable
      @Override
      public CharSequence getPageTitle(int position) {
          return titles[position];
      }
    }
}
