package info.selmevia.capture.master;

/**
 * Colours the tab at index as selected and the others as not, unless the pager has moved to
 * another page since (a tab intent, a swipe or a tap), whose colours onPageChanged has set.
 */
class TabColorUpdateTask implements Runnable {
	final MainActivity activity;
	private final int index;

	TabColorUpdateTask(MainActivity activity, int index) {
		this.activity = activity;
		this.index = index;
	}

	@Override
	public void run() {
		if (activity.viewPager.getCurrentItem() == index) {
			activity.updateTabColors(index);
		}
	}
}
