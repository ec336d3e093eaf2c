/*
 * When the height field gains focus, this marks height as the side being edited in the activity's
 * shared widthSelected and heightSelected flags. The text watchers read those flags to tell user
 * edits from text written by the other watcher. Losing focus does nothing. Outside new mode it
 * also resets both hints to suit the current mode.
 */
package com.fennerex.imageresizer.imagecompressor.activity;

import android.view.View;

import com.fennerex.imageresizer.imagecompressor.R;

public class HeightFocusListener implements View.OnFocusChangeListener {

    public final ListenerAttachRunnable attach;

    public HeightFocusListener(ListenerAttachRunnable attach) { this.attach = attach; }

    @Override
    public void onFocusChange(View view, boolean isFocused) {
        if (isFocused) {
            ImageResizerActivity a = attach.initializer.activity;
            a.widthSelected = false;
            a.heightSelected = true;
            // In new mode only the selection flags change and the hints stay as they are.
            if (attach.initializer.isNewMode) return;
            if (a.percentageMode) {
                attach.initializer.widthEditText.setHint(a.getResources().getString(R.string.xRatio));
                attach.initializer.heightEditText.setHint(a.getResources().getString(R.string.yRatio));
            } else if (a.maintainChecked) {
                attach.initializer.heightEditText.setHint(a.getResources().getString(R.string.txt_Height));
                attach.initializer.widthEditText.setHint(a.getResources().getString(R.string.txtwidthhint));
                // With aspect kept, width is derived from height, so the stale width is cleared;
                // the width watcher ignores this change because widthSelected was just set false.
                attach.initializer.widthEditText.setText("");
            } else {
                attach.initializer.widthEditText.setHint(a.getResources().getString(R.string.txt_Width));
                attach.initializer.heightEditText.setHint(a.getResources().getString(R.string.txt_Height));
            }
        }
    }
}
