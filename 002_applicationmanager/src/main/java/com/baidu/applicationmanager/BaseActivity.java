/*
 * Reports each activity's pause and resume to StatisticsAgent after the framework's own handling,
 * so subclasses such as ApplicationListActivty get this reporting without code of their own.
 */
package com.baidu.applicationmanager;

import android.support.v4.app.FragmentActivity;

import com.baidu.stats.StatisticsAgent;

public class BaseActivity extends FragmentActivity {
    @Override
    protected void onPause() {
        super.onPause();
        StatisticsAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        StatisticsAgent.onResume(this);
    }
}
