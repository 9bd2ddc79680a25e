package info.selmevia.capture.master;

/**
 * Colours the tab at index as selected and the others as not.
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
		activity.updateTabColors(index);
	}
}
