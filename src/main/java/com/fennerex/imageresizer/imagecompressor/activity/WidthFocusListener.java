/*
 * When the width field gains focus, this marks width as the side being edited in the activity's
 * shared selection flags. The text watchers read those flags to tell user edits from text written
 * by the other watcher. Losing focus does nothing. Outside new mode it also resets both hints to
 * suit the current mode.
 */
package com.fennerex.imageresizer.imagecompressor.activity;

import android.view.View;

import com.fennerex.imageresizer.imagecompressor.R;

public class WidthFocusListener implements View.OnFocusChangeListener {

    public final ListenerAttachRunnable attach;

    public WidthFocusListener(ListenerAttachRunnable attach) { this.attach = attach; }

    @Override
    public void onFocusChange(View view, boolean isFocused) {
        if (isFocused) {
            ImageResizerActivity a = attach.initializer.activity;
            a.widthSelected = true;
            a.heightSelected = false;
            // In new mode only the selection flags change.
            if (attach.initializer.isNewMode) return;
            if (a.percentageMode) {
                attach.initializer.widthEditText.setHint(a.getResources().getString(R.string.xRatio));
                attach.initializer.heightEditText.setHint(a.getResources().getString(R.string.yRatio));
            } else if (a.maintainChecked) {
                attach.initializer.widthEditText.setHint(a.getResources().getString(R.string.txt_Width));
                attach.initializer.heightEditText.setHint(a.getResources().getString(R.string.txtwidthhint));
                // With aspect kept, height is derived from width, so the stale height is cleared;
                // the height watcher ignores this change because heightSelected was just set
                // false.
                attach.initializer.heightEditText.setText("");
            } else {
                attach.initializer.widthEditText.setHint(a.getResources().getString(R.string.txt_Width));
                attach.initializer.heightEditText.setHint(a.getResources().getString(R.string.txt_Height));
            }
        }
    }
}
