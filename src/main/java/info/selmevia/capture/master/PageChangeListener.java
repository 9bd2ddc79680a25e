/*
 * Forwards ViewPager page selection to the owning MainActivity, calling onPageChanged and then
 * refreshPage with the same index, and then posts a "page_turn_group_action" message event. Both
 * scroll callbacks do nothing.
 */
package info.selmevia.capture.master;

import android.support.v4.view.ViewPager;

class PageChangeListener implements ViewPager.OnPageChangeListener {
    final MainActivity activity;

    PageChangeListener(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public void onPageScrollStateChanged(int i) {
    }

    @Override
    public void onPageScrolled(int i, float f, int i2) {
    }

    @Override
    public void onPageSelected(int i) {
        activity.onPageChanged(i);
        activity.refreshPage(i);

        AppUtils.postMessageEvent("page_turn_group_action");
    }
}
