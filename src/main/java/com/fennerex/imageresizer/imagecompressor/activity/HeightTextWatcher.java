/*
 * Reacts to each edit of the height field. It hides the error line before the change, then, if
 * height is the selected field, either recomputes the activity's target size (new mode) or only
 * mirrors values and refreshes hints (otherwise). It shows an error for empty, non-positive or too
 * small input. The selection flags stop feedback loops: text this watcher writes into the width
 * field reaches the width watcher while widthSelected is false, so that watcher returns at once.
 * All state lives on the activity reached through attach.initializer.
 */
package com.fennerex.imageresizer.imagecompressor.activity;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import com.fennerex.imageresizer.imagecompressor.R;

public class HeightTextWatcher implements TextWatcher {

    public final ListenerAttachRunnable attach;

    public HeightTextWatcher(ListenerAttachRunnable attach) { this.attach = attach; }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // Any earlier error is hidden before every change; onTextChanged shows it again if the new
        // text still fails a check.
        attach.initializer.errorText.setVisibility(View.GONE);
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

        // Changes made while height is not selected, such as mirroring from the width watcher,
        // stop here without touching state or showing an error.
        if (attach.initializer.heightEditText.getText().toString().isEmpty()
                || !attach.initializer.activity.heightSelected) {
            if (attach.initializer.activity.heightSelected) {
                attach.initializer.errorText.setVisibility(View.VISIBLE);
                attach.initializer.errorText.setText(attach.initializer.activity.getResources()
                        .getString(attach.initializer.activity.percentageMode ? R.string.emptyYratio : R.string.emptyHeight));
            }
            return;
        }

        // Clearing widthSelected makes the width watcher ignore the width text set below.
        attach.initializer.activity.widthSelected = false;
        attach.initializer.errorText.setVisibility(View.GONE);
        boolean newMode = attach.initializer.isNewMode;
        // An empty field never reaches this parse because of the check above.
        int heightVal = Integer.parseInt(attach.initializer.heightEditText.getText().toString());

        if (newMode) {
            if (attach.initializer.activity.percentageMode) {
                if (attach.initializer.activity.maintainChecked) {
                    // Percentages scale both sides alike: an 800x600 original at 50 gives 400x300,
                    // and 50 is copied into the width field.
                    attach.initializer.activity.newWidth = (int) (attach.initializer.activity.originalWidth * (float) heightVal / 100f);
                    attach.initializer.activity.newHeight = (int) (attach.initializer.activity.originalHeight * (float) heightVal / 100f);
                    attach.initializer.widthEditText.setText(String.valueOf(heightVal));
                } else {
                    // Only the height is rescaled, truncated by the cast; newWidth keeps whatever
                    // the last edit left.
                    attach.initializer.activity.newHeight = (int) (attach.initializer.activity.originalHeight * heightVal / 100f);
                }
                attach.initializer.newWidthText.setText(String.valueOf(attach.initializer.activity.newWidth));
                attach.initializer.newHeightText.setText(String.valueOf(attach.initializer.activity.newHeight));
                // The labels are written before this check, so a value of 0 still shows the
                // computed sizes next to the error.
                if (heightVal <= 0) {
                    attach.initializer.errorText.setVisibility(View.VISIBLE);
                    attach.initializer.errorText.setText(attach.initializer.activity.getResources().getString(R.string.error_persentage));
                }
            } else {
                boolean maintainAspect = attach.initializer.activity.maintainChecked;
                attach.initializer.activity.newHeight = heightVal;
                if (maintainAspect) {
                    // aspectRatio acts as height over width, matching the width watcher, which
                    // multiplies by it: with a ratio of 0.75, a height of 300 gives a width of
                    // 400.
                    attach.initializer.activity.newWidth = (int) (heightVal / attach.initializer.activity.aspectRatio);
                    attach.initializer.widthEditText.setText(String.valueOf(attach.initializer.activity.newWidth));
                }
                // The error needs both sides below minSize; one small side alone passes.
                if (attach.initializer.activity.newWidth < attach.initializer.activity.minSize
                        && attach.initializer.activity.newHeight < attach.initializer.activity.minSize) {
                    attach.initializer.errorText.setVisibility(View.VISIBLE);
                    attach.initializer.errorText.setText(attach.initializer.activity.getResources().getString(R.string.error_wh));
                }
            }
        } else {
            // Outside new mode nothing is computed; only mirroring, hint updates and checks on the
            // typed value run.
            if (attach.initializer.activity.percentageMode) {
                if (attach.initializer.activity.maintainChecked) {
                    attach.initializer.widthEditText.setText(String.valueOf(heightVal));
                }
                if (heightVal <= 0) {
                    attach.initializer.errorText.setVisibility(View.VISIBLE);
                    attach.initializer.errorText.setText(attach.initializer.activity.getResources().getString(R.string.error_persentage));
                }
                attach.initializer.widthEditText.setHint(attach.initializer.activity.getResources().getString(R.string.xRatio));
                attach.initializer.heightEditText.setHint(attach.initializer.activity.getResources().getString(R.string.yRatio));
            } else {
                boolean maintainAspect = attach.initializer.activity.maintainChecked;
                if (maintainAspect) {
                    attach.initializer.heightEditText.setHint(attach.initializer.activity.getResources().getString(R.string.txt_Height));
                    attach.initializer.widthEditText.setHint(attach.initializer.activity.getResources().getString(R.string.txtwidthhint));
                    // Clearing width leaves height as the only input when aspect is kept; the
                    // width watcher ignores it because widthSelected is false.
                    attach.initializer.widthEditText.setText("");
                } else {
                    attach.initializer.widthEditText.setHint(attach.initializer.activity.getResources().getString(R.string.txt_Width));
                    attach.initializer.heightEditText.setHint(attach.initializer.activity.getResources().getString(R.string.txt_Height));
                }
                // Here only the typed height is compared with minSize.
                if (heightVal < attach.initializer.activity.minSize) {
                    attach.initializer.errorText.setVisibility(View.VISIBLE);
                    attach.initializer.errorText.setText(attach.initializer.activity.getResources().getString(R.string.error_wh));
                }
            }
        }
    }

    @Override
    public void afterTextChanged(Editable s) { }
}
