package com.melravan.norrazo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.melravan.norrazo.R;
import com.melravan.norrazo.diagnostics.AnalyticsHelper;
import com.melravan.norrazo.diagnostics.EventKeys;
import com.melravan.norrazo.fragment.MineFragment;
import com.melravan.norrazo.fragment.StudyFragment;

/**
 * The main screen: a pager with the Study page (0) and the Mine page (1), and a tab bar below it.
 * Swiping selects the tab through MainPageChangeListener; tapping a tab moves the pager. Results
 * of StudyFragment's startActivityForResult reach it through FragmentActivity.onActivityResult.
 */
public class MainActivity extends BaseActivity implements View.OnClickListener,
        MineFragment.DisplayModeListener {

    /**
     * Tab positions are also the pager's page indexes; MainPagerAdapter and selectTab rely on
     * Study being 0 and Mine being 1.
     */
    private static final int TAB_STUDY = 0;
    private static final int TAB_MINE = 1;

    private ViewPager viewPager;
    private View studyTab;
    private ImageView studyImage;
    private TextView studyText;
    private View mineTab;
    private ImageView mineImage;
    private TextView mineText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main1);

        viewPager = (ViewPager) findViewById(R.id.viewpager);
        studyTab = findViewById(R.id.ll_tab_study);
        studyImage = (ImageView) findViewById(R.id.iv_study);
        studyText = (TextView) findViewById(R.id.tv_study);
        mineTab = findViewById(R.id.ll_tab_mine);
        mineImage = (ImageView) findViewById(R.id.iv_mine);
        mineText = (TextView) findViewById(R.id.tv_mine);

        viewPager.setAdapter(new MainPagerAdapter());
        // Swipes reach the tab bar only through this listener, and tab taps come back through it
        // too.
        viewPager.setOnPageChangeListener(new MainPageChangeListener(this));
        studyTab.setOnClickListener(this);
        mineTab.setOnClickListener(this);

        // The pager starts on page 0 without reporting a page change, so the first tab is selected
        // here.
        selectTab(TAB_STUDY);
    }

    @Override
    protected void onResume() {
        setStatusBarDark(false);
        super.onResume();
        AnalyticsHelper.trackEvent(this, EventKeys.mainResume);
    }

    @Override
    public void onClick(View v) {
        // The pager reports the new page to MainPageChangeListener, which selects the tab.
        if (v.equals(studyTab)) {
            viewPager.setCurrentItem(TAB_STUDY);
        } else if (v.equals(mineTab)) {
            viewPager.setCurrentItem(TAB_MINE);
        }
    }

    /**
     * Called by MineFragment when its display-mode switch is toggled: the switch is shown by the
     * display-mode animation screen.
     */
    @Override
    public void onDisplayModeChanged(boolean grayMode) {
        // grayMode is not passed on: the animation screen is started with no extras.
        startActivity(new Intent(this, DisplayModeAnimationActivity.class));
    }

    /**
     * Shows the tab at position as selected and the other one as not selected.
     */
    final void selectTab(int position) {
        // Any position other than 0 shows the Mine tab as selected.
        boolean study = position == TAB_STUDY;
        studyImage.setImageResource(study ? R.drawable.main_study : R.drawable.main_study_unselect);
        studyText.setSelected(study);
        mineImage.setImageResource(study ? R.drawable.main_mine_unselect : R.drawable.main_mine);
        mineText.setSelected(!study);
    }

    private class MainPagerAdapter extends FragmentPagerAdapter {

        MainPagerAdapter() {
            // FragmentPagerAdapter calls getItem only when the manager holds no fragment for that
            // page yet, so getItem can return a new fragment each time.
            super(getSupportFragmentManager());
        }

        @Override
        public Fragment getItem(int position) {
            if (position == TAB_STUDY) {
                return new StudyFragment();
            }
            // Any position other than 0 gets the Mine page.
            return new MineFragment();
        }

        @Override
        public int getCount() {
            // Must match the tabs: pages 0 and 1.
            return 2;
        }
    }
}
