/*
 * Builds a full-screen translucent dialog from the custom_dialog layout, filled in by chained
 * setters that each return the dialog itself. The body is either a text message with an image or a
 * caller-supplied view. setMessage and setCustomView each hide the other's panels, so the later
 * call decides what shows. Button setters store their DialogInterface.OnClickListener in the
 * button's tag. onClick reads that tag back, dismisses unless Boolean.TRUE is tagged under the
 * button's own id, then calls the listener.
 */
package com.baidu.tv.bdlauncher.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.baidu.tv.bdlauncher.R;

public class CustomDialog extends Dialog implements View.OnClickListener {

    /**
     * Both buttons are looked up once in initButtons. The positive setter writes to button_right
     * and the negative setter to button_left, finding them again by id.
     */
    private Button rightButton;
    private Button leftButton;

    public CustomDialog(Context context) {
        // The content must be set before initButtons, because findViewById finds nothing until the
        // layout is inflated.
        super(context, R.style.Translucent_NoTitleBar_Fullscreen);
        setContentView(R.layout.custom_dialog);
        initButtons();
        // A touch outside the dialog's window dismisses it without calling either button listener.
        setCanceledOnTouchOutside(true);
    }

    private void initButtons() {
        rightButton = (Button) findViewById(R.id.button_right);
        leftButton = (Button) findViewById(R.id.button_left);
        rightButton.setOnClickListener(this);
        leftButton.setOnClickListener(this);
    }

    public CustomDialog setAlertTitle(CharSequence title) {
        findViewById(R.id.title_layout).setVisibility(View.VISIBLE);
        ((TextView) findViewById(R.id.alertTitle)).setText(title);
        return this;
    }

    public CustomDialog setAlertTitle(int resId) {
        return setAlertTitle(getContext().getText(resId));
    }

    public CustomDialog setMessage(CharSequence text) {
        findViewById(R.id.custom).setVisibility(View.GONE);
        findViewById(R.id.contentPanel).setVisibility(View.VISIBLE);
        findViewById(R.id.download_img).setVisibility(View.VISIBLE);
        ((TextView) findViewById(R.id.message)).setText(text);
        return this;
    }

    public CustomDialog setCustomView(View view) {
        attachCustomView(view);
        return this;
    }

    /**
     * Each call adds another child to the custom FrameLayout without removing earlier ones, and
     * each child is sized to fill the frame.
     */
    private void attachCustomView(View view) {
        findViewById(R.id.contentPanel).setVisibility(View.GONE);
        findViewById(R.id.download_img).setVisibility(View.GONE);
        findViewById(R.id.custom).setVisibility(View.VISIBLE);
        FrameLayout custom = (FrameLayout) findViewById(R.id.custom);
        custom.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public CustomDialog setPositiveButton(int resId, DialogInterface.OnClickListener listener) {
        return setPositiveButton(getContext().getText(resId), listener);
    }

    public CustomDialog setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
        findViewById(R.id.button_layout).setVisibility(View.VISIBLE);
        Button btn = (Button) findViewById(R.id.button_right);
        btn.setVisibility(View.VISIBLE);
        btn.setText(text);
        // The listener travels in the button's default tag, and onClick casts it back, so nothing
        // else should store a different object in this tag.
        btn.setTag(listener);
        return this;
    }

    public CustomDialog setNegativeButton(int resId, DialogInterface.OnClickListener listener) {
        return setNegativeButton(getContext().getText(resId), listener);
    }

    public CustomDialog setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
        findViewById(R.id.button_layout).setVisibility(View.VISIBLE);
        Button btn = (Button) findViewById(R.id.button_left);
        btn.setVisibility(View.VISIBLE);
        btn.setText(text);
        btn.setTag(listener);
        return this;
    }

    @Override
    public void onClick(View v) {

        // A button that no setter touched has a null tag, so the listener is null and the click
        // only dismisses.
        DialogInterface.OnClickListener listener = (DialogInterface.OnClickListener) v.getTag();

        // 是否保持对话框为打开状态
        Boolean keepShow = (Boolean) v.getTag(v.getId());
        // The dialog is dismissed before the listener runs. To keep it open, Boolean.TRUE must
        // already be tagged on the button under its own view id.
        if (!Boolean.TRUE.equals(keepShow))
            dismiss();

        // The which argument is the button's view id, not DialogInterface.BUTTON_POSITIVE or
        // BUTTON_NEGATIVE.
        if (listener != null)
            listener.onClick(this, v.getId());
    }
}
