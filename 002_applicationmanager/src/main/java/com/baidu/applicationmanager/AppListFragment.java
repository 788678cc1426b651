/*
 * Shows launcher and home apps as horizontal pages of grids, ten cells per page, and either opens
 * a clicked app or offers an open/uninstall menu, depending on mode. onCreateView() inflates the
 * layout once and starts AppLoadTask on a background thread. That task fills appList and appMap
 * under lock and posts message 1 to ReloadHandler, which calls rebuildPages() to slice appList
 * into pages, match pageViews to the number of slices and give each grid its slice. Clicks map a
 * page and cell back to an appList index, and GridKeyListener reads and writes focusRow,
 * focusDirection, viewPager and pageViews to move focus across pages.
 */
package com.baidu.applicationmanager;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnKeyListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.GridView;
import android.widget.TextView;

import com.baidu.applicationmanager.model.AppInfo;
import com.baidu.applicationmanager.util.AppOperations;
import com.baidu.applicationmanager.widget.DialogBuilder;
import com.baidu.applicationmanager.widget.FloatingFocusView;
import com.baidu.applicationmanager.widget.MenuDialog;
import com.baidu.utils.ScreenUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

@SuppressLint("HandlerLeak")
public class AppListFragment extends Fragment implements OnKeyListener,
		OnItemClickListener {
	/**
	 * In MODE_OPEN a click opens the app and the title reads my_app. In MODE_MANAGER a click shows
	 * the open/uninstall menu and the title reads manager_app.
	 */
	final static int MODE_OPEN = 3;
	final static int MODE_MANAGER = 4;
	/**
	 * Cells per page, used by both onItemClick and rebuildPages. GridKeyListener's edge checks
	 * assume rows of five, which makes two rows per page.
	 */
	private final static int PAGE_SIZE = 10;
	private final int fixedMode = 1;
	private int mode = MODE_OPEN;
	FloatingFocusView focusView;

	private ViewGroup rootView;
	/**
	 * GridKeyListener writes both fields: focusDirection becomes -1 after a left key and 1 after a
	 * right key, and focusRow is 1 or 2 for the row of the hovered cell.
	 */
	int focusDirection = 1;
	int focusRow = 1;

	protected Context context;

	private TextView titleView;
	ViewPager viewPager;
	AppPagerAdapter pagerAdapter;
	/**
	 * appList is the flat list that pages are cut from. appMap is keyed by package name, so it
	 * holds one entry per package. pageViews holds one inflated page per slice.
	 */
	ArrayList appList = new ArrayList();
	Map appMap = new HashMap();
	ArrayList pageViews = new ArrayList();

	/**
	 * Holds page slices only during a rebuildPages() call; it is filled and then cleared inside
	 * the same call.
	 */
	private ArrayList pendingPages = new ArrayList();

	private MenuDialog actionDialog;

	/**
	 * Set by UninstallClickListener to the package it asked to uninstall.
	 */
	String pendingPackage = null;

	public void setMode(int mode) {
		this.mode = mode;
	}

	private void loadApps() {
		new Thread(new AppLoadTask(this)).start();
	}

	/**
	 * AppLoadTask holds this while it empties and refills appList and appMap, so two loads cannot
	 * interleave their writes.
	 */
	Object lock = new Object();
	/**
	 * Set false by AppLoadTask after each load; when true, onResume() starts a fresh load.
	 */
	boolean needReload = false;

	private BroadcastReceiver packageReceiver = new PackageReceiver(this);

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_PACKAGE_ADDED);
		filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
		filter.addDataScheme("package");
		// The receiver is registered here and unregistered in onDestroy(), so each registration is paired
		// with one removal.
		getActivity().registerReceiver(packageReceiver, filter);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onResume() {
		super.onResume();
		if (needReload) {
			loadApps();
		}
	}

	@Override
	public void onPause() {
		// A failure while dismissing the dialog is swallowed, so super.onPause() still runs.
		try {
			if (actionDialog != null && actionDialog.isShowing()) {
				actionDialog.dismiss();
				actionDialog = null;
			}
		} catch (Exception e) {
		}
		super.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		getActivity().unregisterReceiver(packageReceiver);
	}

	/**
	 * Receives message 1 from AppLoadTask and calls rebuildPages(). It is built with the fragment,
	 * so it handles messages on the thread that constructed the fragment.
	 */
	Handler reloadHandler = new ReloadHandler(this);

	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		try {
			// Maps page and cell to the flat list index, e.g. page 2, cell 3 gives 2 * 10 + 3 =
			// A bad index, or an app that fails to open, is logged and the click does nothing.
			AppInfo app = (AppInfo) appList.get(viewPager.getCurrentItem()
					* PAGE_SIZE + position);
			// A mode other than these two makes the click do nothing.
			if (mode == MODE_OPEN) {
				AppOperations.openApp(getActivity().getApplicationContext(), app);
			} else if (mode == MODE_MANAGER) {
				showAppMenu(app.getLabel(), app);
			}

		} catch (Exception e) {
			Log.w("AppListFragment", "click on " + position + " failed", e);
		}
	}

	private void showAppMenu(String appName, final AppInfo app) {
		// Cleared first so that a failure while building leaves no stale dialog reference for onPause()
		// or updateTitle().
		actionDialog = null;
		DialogBuilder builder = new DialogBuilder(getActivity());

		builder.addPrimaryOption(R.string.open_app, new OpenAppClickListener(
				this, app));
		builder.addSecondaryOption(R.string.uninstall_app, new UninstallClickListener(this, app));

		// When canUninstall returns false, the uninstall option stays in the menu but is disabled.
		if (!AppOperations.canUninstall(getActivity().getApplicationContext(), app.getPackageName())) {
			builder.setSecondaryEnabled(false);
		}

		actionDialog = builder.build();
		actionDialog.show();
	}

	@Override
	public boolean onKey(View view, int keyCode, KeyEvent event) {
		// Returns false so the key passes on to other handlers; page-turning keys are handled by
		// the GridKeyListener set on each grid.
		return false;
	}
	private PageChangeListener pageChangeListener = new PageChangeListener(this);
	private OnKeyListener keyListener = new GridKeyListener(this);
	private OnItemSelectedListener itemSelectedListener = new GridItemSelectedListener(this);

	protected synchronized void rebuildPages() {
		// Skips the rebuild when there is no host activity or isAdded() is false, because page views are
		// inflated from the activity.
		if (getActivity() == null || !isAdded()) {
			return;
		}

		// Example with 23 apps: i = 0, 10 and 20 start new slices. i = 9 and 19 close full slices,
		// and i = 22 (count - 1) closes the last one, giving slices of 10, 10 and 3. An empty
		// appList produces no slices.
		ArrayList page = null;
		int count = appList.size();
		for (int i = 0; i < count; i++) {
			if (i % PAGE_SIZE == 0) {
				page = new ArrayList();
			}

			page.add(appList.get(i));

			if (i % PAGE_SIZE == PAGE_SIZE - 1
					|| i == count - 1) {
				pendingPages.add(page);
			}
		}

		// The adapter is detached while pageViews is resized and then reattached, so the pager
		// reads the new page count. pageIndex returns the user to the page they were on.
		int pageIndex = 0;
		if (pagerAdapter != null) {
			pageIndex = viewPager.getCurrentItem();
			viewPager.setAdapter(null);
		}

		// create enough page view
		while (pageViews.size() != pendingPages.size()) {
			if (pageViews.size() < pendingPages.size()) {
				View pageView = getActivity().getLayoutInflater().inflate(R.layout.page_view, null);

				GridView gridView = (GridView) pageView.findViewById(R.id.grid_view);
				// The transparent selector means the grid draws no selection highlight of its own.
				gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));

				gridView.setOnItemClickListener(this);
				gridView.setOnKeyListener(keyListener);
				gridView.setOnItemSelectedListener(itemSelectedListener);
				gridView.setAdapter(new AppGridAdapter(this));
				pageViews.add(pageView);

			} else if (pageViews.size() > pendingPages.size()) {
				pageViews.remove(pageViews.size() - 1);
			}
		}

		if (pagerAdapter == null) {
			// The adapter keeps pageViews by reference, so a later resize of that list shows in
			// the pager once the adapter is set again.
			pagerAdapter = new AppPagerAdapter(this, pageViews);
			viewPager.setOnPageChangeListener(pageChangeListener);
			viewPager.setAdapter(pagerAdapter);
		} else {
			viewPager.setAdapter(pagerAdapter);
			viewPager.setCurrentItem(pageIndex);
		}

		// refresh items
		for (int i = 0; i < pageViews.size(); i++) {
			GridView gridView = (GridView) ((View) pageViews.get(i))
					.findViewById(R.id.grid_view);
			AppGridAdapter adapter = (AppGridAdapter) gridView.getAdapter();
			adapter.updateItems((ArrayList) pendingPages.get(i));
		}

		// Cleared so the next rebuild starts with no slices.
		pendingPages.clear();
	}

	private void attachFocusView() {
		// Created once and reused on later calls.
		if (focusView == null) {
			focusView = new FloatingFocusView(context);
		}

		ViewGroup parent = (ViewGroup) focusView.getParent();
		// The view is first removed from any other parent, because a view can have only one
		// parent.
		if (parent != rootView && parent != null) {
			parent.removeView(focusView);
		}

		rootView.addView(focusView);

		ViewGroup.LayoutParams params = focusView.getLayoutParams();
		// The focus view is sized to twice the screen's width and height.
		params.width = ScreenUtils.getScreenWidth(context) * 2;
		params.height = ScreenUtils.getScreenHeight(context) * 2;
		focusView.setLayoutParams(params);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// rootView is kept across view recreation, so inflating, loading and attaching the focus
		// view happen once per fragment instance. Later calls return the same view.
		if (rootView == null) {
			rootView = (ViewGroup) getActivity().getLayoutInflater()
					.inflate(R.layout.app_list_layout, null);
			// context must be set before loadApps() and attachFocusView(), because AppLoadTask and
			// FloatingFocusView both use it.
			context = getActivity().getBaseContext();

			titleView = (TextView) rootView.findViewById(R.id.title);
			viewPager = (ViewPager) rootView.findViewById(R.id.applist);

			loadApps();
			updateTitle();
			attachFocusView();
		}

		return rootView;
	}

	/**
	 * ApplicationListActivty calls this after a mode change. It sets the title for the mode and
	 * closes any open menu. An exception, such as titleView still being null before onCreateView,
	 * is swallowed.
	 */
	public void updateTitle() {
		try {
			if (mode == MODE_OPEN) {
				titleView.setText(R.string.my_app);
			} else if (mode == MODE_MANAGER) {
				titleView.setText(R.string.manager_app);
			}

			if (actionDialog != null && actionDialog.isShowing()) {
				actionDialog.dismiss();
				actionDialog = null;
			}
		} catch (Exception e) {

		}
	}

}
