/*
 * Hosts one AppListFragment and sets its mode from the "handle_type" extra of the launching intent
 * and of later intents. onCreate() creates the fragment and applies the intent before adding it,
 * so the first title already uses the chosen mode. onNewIntent() applies the extra again and calls
 * updateTitle(), because the fragment's view already exists by then.
 */
package com.baidu.applicationmanager;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.MotionEvent;

public class ApplicationListActivty extends BaseActivity {
	private AppListFragment fragment = null;
	
	public void handleIntent(Intent intent) {
		try {
			// default
			fragment.setMode(AppListFragment.MODE_OPEN);
			if (intent != null) {
				String type = intent.getStringExtra("handle_type");
				if (type != null)
				if (type.equals("open_app")) {
					fragment.setMode(AppListFragment.MODE_OPEN);
				} else if (type.equals("manager_app")) {
					fragment.setMode(AppListFragment.MODE_MANAGER);
				}
				getIntent().removeExtra("handle_type");
			}
		} catch (Exception e) {
			// ignored
		}
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// consume all touch events
		return true;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.fragment_container);
		getWindow().setBackgroundDrawableResource(R.drawable.cast_bg);
        fragment = new AppListFragment();
        // handleIntent() runs before the fragment is added, so the mode is already set when
        // onCreateView() calls updateTitle().
        handleIntent(this.getIntent());
        
        FragmentTransaction fm_transaction = getSupportFragmentManager().beginTransaction();
        fm_transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE); 
		fm_transaction.add(R.id.container, fragment).commit();
	}
	
	@Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        
        handleIntent(intent);
        if (fragment != null) {
            fragment.updateTitle();
        }
	}

}
