/*
 * Sets the layout, then wires a toolbar whose up arrow finishes the activity and a two-page pager
 * with a matching tab strip. The titles and fragments arrays are parallel: the same index gives a
 * tab's label and its page. setCurrentitem is the hook other code uses to move between the two
 * pages.
 */
package com.brirerel.galmevo.activity;

import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.brirerel.galmevo.R;
import com.brirerel.galmevo.base.BaseActivity;
import com.brirerel.galmevo.fragment.FragmentBookmarks;
import com.brirerel.galmevo.fragment.FragmentHistory;

/**
 * Bookmarks (tab 0) and search history (tab 1), opened from the more menu. FragmentBookmarks
 * switches to the history tab when there is no bookmark.
 */
public class QBookmarkHistoryActivity extends BaseActivity {

    private Toolbar toolbar;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    /**
     * Replaced in initView. Its length decides the adapter's page count.
     */
    private String[] titles = new String[2];
    /**
     * Filled in initView with new fragment instances each time initView runs.
     */
    private Fragment[] fragments = new Fragment[2];

    @Override
    protected void initialize() {
        setContentView(R.layout.activity_bookmark_history);
    }

    @Override
    protected void initView() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.bookmarks_and_history);
        setSupportActionBar(toolbar);
        // Valid only after setSupportActionBar above has installed the toolbar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The order must match fragments: index 0 is bookmarks and index 1 is history.
        titles = new String[]{getResources().getString(R.string.tab_bookmarks),
                getResources().getString(R.string.tab_history)};
        fragments[0] = new FragmentBookmarks();
        fragments[1] = new FragmentHistory();

        tabLayout = (TabLayout) findViewById(R.id.tabLayout);
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        viewPager.setAdapter(new PageAdapter(getSupportFragmentManager(), titles, fragments));
        // Both pages stay alive, so the history tab can tell the bookmarks grid to reload.
        viewPager.setOffscreenPageLimit(1);
        // Creates one tab per adapter page and takes each tab's text from getPageTitle.
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        // Fixed mode with fill gravity splits the width evenly between the two tabs.
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
    }

    /**
     * 0 selects bookmarks and 1 selects history. ViewPager clamps an index outside 0..1 to the
     * nearest page.
     */
    public void setCurrentitem(int item) {
        viewPager.setCurrentItem(item);
    }

    class PageAdapter extends FragmentPagerAdapter {
        private String[] titles;
        private Fragment[] fragments;

        public PageAdapter(FragmentManager fm, String[] titles, Fragment[] fragments) {
            super(fm);
            this.titles = titles;
            this.fragments = fragments;
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the same stored instance on every call. FragmentPagerAdapter asks only when
            // no fragment is attached for that page.
            return fragments[position];
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }

        @Override
        public int getCount() {
            // The count comes from titles, so fragments needs at least as many entries.
            return titles.length;
        }
    }
}
