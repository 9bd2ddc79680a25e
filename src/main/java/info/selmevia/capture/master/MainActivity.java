/*
 * Builds the pager and tab strip, recolours the custom tab icons and labels to mark the current
 * page, and routes the options menu to upgrade, settings, about and exit. Because it extends
 * BillingActivity, super.onCreate binds billing and checks the rating prompt before this class
 * registers with the Appi application and builds its views. It is subscribed on the default
 * EventBus between onStart and onStop. onResume consumes a one-shot tab extra from the launching
 * intent and may start a list reload.
 */
package info.selmevia.capture.master;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.greenrobot.event.EventBus;

/**
 * Main screen with two tabs over a ViewPager. BGService.mainActivityInFront is true while this screen
 * is in front: onCreate and onResume set it, and onPause clears it.
 */
public class MainActivity extends BillingActivity {
	ViewPager viewPager;
	public MainPagerAdapter pagerAdapter;
	public static String logTag = "capture";
	public static String TAG = logTag;
	public static boolean isFirstLaunch = false;
	/**
	 * Turns on AppUtils.appendLog.
	 */
	public static boolean isDebug = false;
	/**
	 * Evaluated once when the class loads: true on API 18 (JELLY_BEAN_MR2) and newer.
	 */
	public static final boolean isApi18 = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// BillingActivity.onCreate runs first, so applyActionBarTheme is called there and again
		// below.
		super.onCreate(savedInstanceState);
		BGService.mainActivityInFront = true;
		registerWithApplication();	
		AppUtils.applyActionBarTheme(context, this, true);	
		// Must run before setupContent, because setupViewPager builds the colour filters from
		// selectedColor and unselectedColor, which would otherwise still be 0.
		loadColors();
		initPlaceholder();
		setupContent();
		setupPreferences();
	}
	
	private void setupContent() {
		// The layout has to be set before clearWindowForeground and the findViewById calls below.
		setContentView(R.layout.activity_main);
		clearWindowForeground();
		AppUtils.setupToolbar(context, this);
		setupViews();
	}
	
	private void setupViews() {
		findCoordinatorLayout();
		// The pager and its adapter must exist before setupTabs links the tab strip to viewPager.
		setupViewPager();
		setupTabs();
	}
	
	private CoordinatorLayout coordinatorLayout;
	private void findCoordinatorLayout() {
		coordinatorLayout = (CoordinatorLayout)findViewById(R.id.main_coordinator_layout);
	}
	
	private void setupTabs() {
		tabLayout = (TabLayout) findViewById(R.id.tab_layout);
		tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
		tabLayout.setTabMode(TabLayout.MODE_FIXED);
		// Creates one tab per adapter page, so getTabCount below follows the adapter's page count.
		tabLayout.setupWithViewPager(viewPager);
		tabLayout.setBackgroundColor(AppUtils.getThemeColor(context));
		
		if (tabsEnabled) {
			// Only tabs 0 and 1 get custom views, and only they fill the icon and label fields.
			// Any other tab keeps its default view, and every tab's own text is blanked.
			for (int i = 0; i != tabLayout.getTabCount(); i++) {
				TabLayout.Tab tab = tabLayout.getTabAt(i);
				LayoutInflater inflater = LayoutInflater.from(context);
				if (i == 0) {
					View vw = inflater.inflate(R.layout.tab_one, null);
					tabIconOne = (ImageView)vw.findViewById(R.id.imageTabIcon);
					tabLabelOne = (TextView)vw.findViewById(R.id.labelTab);
					tab.setCustomView(vw);
				} else if (i == 1) {
					View vw = inflater.inflate(R.layout.tab_two, null);
					tabIconTwo = (ImageView)vw.findViewById(R.id.imageTabIcon);
					tabLabelTwo = (TextView)vw.findViewById(R.id.labelTab);
					tab.setCustomView(vw);
				}
				tab.setText("");
			}
			
			int pos = 0;
			// Tab 0 is coloured as selected right away, and TabColorUpdateTask is also queued for
			// it through AppUtils.runOnUiThreadDelayed.
			scheduleTabUpdate(pos);
			updateTabColors(pos);
		}
	}
	
	private TabLayout tabLayout;
	private ImageView tabIconOne, tabIconTwo;
	private TextView tabLabelOne, tabLabelTwo;
	
	final void scheduleTabUpdate(int index) {
		AppUtils.runOnUiThreadDelayed(this, 300, new TabColorUpdateTask(this, index));
	}
	
	/**
	 * Resets all four views to the unselected colours, then paints the pair for index. Example:
	 * index 1 gives tab two the selected filter and label colour and leaves tab one unselected; an
	 * index other than 0 or 1 leaves both unselected. The null checks cover views that were never
	 * inflated.
	 */
	final void updateTabColors(int index) {
		if (tabsEnabled) {
			try {
				if (tabIconOne != null) tabIconOne.setColorFilter(unselectedFilter);
				if (tabIconTwo != null) tabIconTwo.setColorFilter(unselectedFilter);
				if (tabLabelOne != null) tabLabelOne.setTextColor(unselectedColor);
				if (tabLabelTwo != null) tabLabelTwo.setTextColor(unselectedColor);
				if (index == 0) {
					if (tabIconOne != null) {
						tabIconOne.setColorFilter(selectedFilter); 
					}
					if (tabLabelOne != null) tabLabelOne.setTextColor(selectedColor);
				} else if (index == 1) {
					if (tabIconTwo != null) tabIconTwo.setColorFilter(selectedFilter); 
					if (tabLabelTwo != null) tabLabelTwo.setTextColor(selectedColor);
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}
	
	/**
	 * A swipe or a tap on a tab colours the new tab as selected.
	 */
	final void onPageChanged(int index) {
		updateTabColors(index);
	}

	/**
	 * Titles the screen for the page: mode 0 on the video page, mode 1 on the screenshot page.
	 */
	final void refreshPage(int index) {
		runOnUiThread(new TitleUpdater(this, index));
	}

	/**
	 * Runs after the floating shortcut setting flipped; the record and screenshot buttons are
	 * hidden while it is on.
	 */
	public void toggleFloatingPanel() {
		// Each list is null-checked, so the update is skipped for a page whose list the adapter
		// does not hold.
		if (pagerAdapter.captureList != null) {
			pagerAdapter.captureList.updateRecordButton();
		}
		if (pagerAdapter.screenshotList != null) {
			pagerAdapter.screenshotList.updateFabState();
		}
	}

	private boolean tabsEnabled = true;
	private void setupViewPager() {
		viewPager = (ViewPager) findViewById(R.id.viewpager);
		bottomLayout = (LinearLayout)findViewById(R.id.layout_bottom);
		appBarLayout = (AppBarLayout)findViewById(R.id.app_bar_layout);
		if (getSupportActionBar() != null) {
			getSupportActionBar().setElevation(0);
		}
		
		// MULTIPLY multiplies each icon pixel by the colour's channels, which tints the icon
		// toward that colour.
		selectedFilter = new PorterDuffColorFilter(selectedColor, PorterDuff.Mode.MULTIPLY);
		unselectedFilter = new PorterDuffColorFilter(unselectedColor, PorterDuff.Mode.MULTIPLY);
		
		pagerAdapter = new MainPagerAdapter(this, getSupportFragmentManager());
		viewPager.setAdapter(pagerAdapter);
		// Keeps up to 10 pages on each side of the current one alive, so swiping does not destroy
		// page views.
		viewPager.setOffscreenPageLimit(10);
		viewPager.addOnPageChangeListener(new PageChangeListener(this));
	}
	private LinearLayout bottomLayout;
	private AppBarLayout appBarLayout;
	private int selectedColor, unselectedColor, noColor;
	private PorterDuffColorFilter selectedFilter, unselectedFilter;

	private void loadColors() {
		unselectedColor = Color.parseColor("#212121");
		selectedColor = Color.parseColor("#FFFFFF");
		noColor = Color.WHITE;
	}
	
	private void initPlaceholder() {
	}
	
	private void setupPreferences() {
		if (AppSettings.firstLaunch) {
			AppSettings.getInstance(context).setFirstLaunch(false);
		}
		
		initExtras();
	}
	
	private void initExtras() {
	}
	
	/**
	 * Called from both onCreate and onResume, so the application object points at whichever
	 * instance was last created or resumed.
	 */
	private void registerWithApplication() {
		((Appi)getApplicationContext()).setMainActivity(this);
	}
	
	/**
	 * Below KitKat this removes the content frame's foreground drawable; from KitKat on it marks
	 * the decor view's first child as not drawing itself. Any exception, such as one from a
	 * missing child, is only logged.
	 */
	public void clearWindowForeground() {
		try {
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
				View content = findViewById(android.R.id.content);
				if (content instanceof FrameLayout) {
					((FrameLayout) content).setForeground(null);
				}
			} else {
				final ViewGroup contentParent = ((ViewGroup) this.getWindow().getDecorView());
				final View contentChild = contentParent.getChildAt(0);
				contentChild.setWillNotDraw(true);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	@Override
	protected void onActivityResult(int requestCode,
			int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// Balanced by the unregister in onStop. While the activity is started, the default
		// EventBus delivers TextHolder posts to onEvent.
		EventBus.getDefault().register(this);
	}

	@Override
	public void onStop() {
		EventBus.getDefault().unregister(this);
		super.onStop();
	}
	
	/**
	 * EventBus calls this by its method name. For request_start_recording the whole task moves
	 * behind other apps without finishing; other values are ignored.
	 */
	public void onEvent(TextHolder x) {
		if (x.value.equals("request_start_recording")) {
			moveTaskToBack(true);
		}
	}
	
	@Override 
	protected void onPause() {
		super.onPause();
		// Clearing the intent here stops a later onResume from applying the same tab extra again.
		if (this.getIntent() != null) {
			this.setIntent(null);
		}
		BGService.mainActivityInFront = false;
	}
	
	// ==============================================================================================================
	// ListRefreshTask
	// ==============================================================================================================
	ProgressDialog progressDialog;
	
	@Override
	protected void onResume() {
		// The flag and the application registration are set before super.onResume.
		BGService.mainActivityInFront = true;
		registerWithApplication();
		// Shows the loading dialog and starts ListRefreshTask only when BGService.listsNeedReload
		// is set.
		showProgressDialog();
		handleTabIntent();
		super.onResume();
	}
	
	public void showProgressDialog() {
		// ProgressDialog.show already displays the dialog. ListRefreshTask is then posted to run
		// 100 ms later through AppUtils.runOnUiThreadDelayed.
		if (BGService.listsNeedReload) {
			progressDialog = ProgressDialog.show(context, "", context.getString(R.string.loading));
			progressDialog.show();
			AppUtils.runOnUiThreadDelayed(this, 100, new ListRefreshTask(this));
		}
	}
	
	/**
	 * Only the value img has an effect, selecting page 1; a missing or different value leaves the
	 * page unchanged. The intent is cleared afterwards and on any exception, so the extra is used
	 * once.
	 */
	private void handleTabIntent() {		
		try {
			if (this.getIntent() != null) {
				Intent intent = this.getIntent();
				if (intent != null) {
					String text = intent.getStringExtra("tab");
					if (text != null) {
						if (text.equals("img")) {
							viewPager.setCurrentItem(1);
						}
					}
				}
				this.setIntent(null);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			this.setIntent(null);
		}
	}
	
	// ==============================================================================================================
	// Toolbar
	// ==============================================================================================================
	private MenuItem upgradeMenuItem;
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_main, menu);
		upgradeMenuItem = menu.findItem(R.id.action_upgrade);
		if (upgradeMenuItem != null) {
			if (AppUtils.isPortrait(context)) {
				// Move the upgrade item to the overflow menu on narrow screens
				if (AppUtils.getScreenWidthDp(context) <= 320) {
					upgradeMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
				} else {
					upgradeMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
				}
			} else {
				upgradeMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
			}
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.action_upgrade:
				openUpgrade();
				break;
			case R.id.action_exit:
				exitApp();
				break;
			case R.id.action_settings:
				openSettings();
				break;
			case R.id.action_about:
				openAbout();
				break;
		}
		// Handled items also fall through to the superclass, whose result is returned.
		return super.onOptionsItemSelected(item);
	}

	// ==============================================================================================================
	// Open activities
	// ==============================================================================================================
	private void openUpgrade() {
		Intent intent = new Intent();
		intent.setClass(context, UpgradeActivity.class);
		this.startActivity(intent);
	}
	
	/**
	 * System.exit ends the process at once with status -1, so lifecycle callbacks such as
	 * onDestroy do not run afterwards.
	 */
	private void exitApp() {
		BGService.cancelAllNotifications();
		BGService.shutdownService();
		System.exit(-1);
	}
	
	private void openAbout() {
		Intent intent = new Intent();
		intent.setClass(context, AboutActivity.class);
		this.startActivity(intent);
	}
	
	private void openSettings() {
		Intent intent = new Intent();
		intent.setClass(context, AppPreferenceActivity.class);
		// Started for a result with request code 1; onActivityResult only passes the result on to
		// the superclass.
		startActivityForResult(intent, 1);
	}
}
