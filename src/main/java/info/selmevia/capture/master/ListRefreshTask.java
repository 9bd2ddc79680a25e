package info.selmevia.capture.master;

/**
 * Runs after a change made elsewhere (BGService.listsNeedReload): reloads both lists from disk,
 * closes the loading dialog and clears the flag.
 */
class ListRefreshTask implements Runnable {
	final MainActivity activity;

	ListRefreshTask(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		MainPagerAdapter adapter = activity.pagerAdapter;
		if (adapter.captureList != null) {
			adapter.captureList.reloadItems();
		}
		if (adapter.screenshotList != null) {
			adapter.screenshotList.reloadFiles();
		}
		if (activity.progressDialog != null) {
			activity.progressDialog.dismiss();
		}
		BGService.listsNeedReload = false;
	}
}
