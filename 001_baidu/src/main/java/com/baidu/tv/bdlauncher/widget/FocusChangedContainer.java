/*
 * A LinearLayout that centers its children, clips them to its bounds and keeps the
 * FocusChangedView it was built with.
 */
package com.baidu.tv.bdlauncher.widget;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;

class FocusChangedContainer extends LinearLayout {

    final FocusChangedView focusView;

    public FocusChangedContainer(FocusChangedView focusView,
            Context context) {
        super(context);
        this.focusView = focusView;
        setGravity(Gravity.CENTER);
        setClipChildren(true);
    }

}
