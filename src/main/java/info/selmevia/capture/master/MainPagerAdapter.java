package info.selmevia.capture.master;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

/**
 * The two pages of the main screen: the video list and the screenshot list. The pages in use are
 * kept, whether they were created here or restored by the fragment manager.
 */
public class MainPagerAdapter extends FragmentPagerAdapter {
	final MainActivity activity;
	CaptureListFragment captureList;
	ScreenshotListFragment screenshotList;

	public MainPagerAdapter(MainActivity activity, FragmentManager fm) {
		super(fm);
		this.activity = activity;
	}

	@Override
	public Fragment getItem(int position) {
		if (position == 0) {
			return CaptureListFragment.newInstance();
		}
		return ScreenshotListFragment.newInstance();
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		Fragment fragment = (Fragment) super.instantiateItem(container, position);
		if (position == 0) {
			captureList = (CaptureListFragment) fragment;
		} else {
			screenshotList = (ScreenshotListFragment) fragment;
		}
		return fragment;
	}

	@Override
	public int getCount() {
		return 2;
	}
}
