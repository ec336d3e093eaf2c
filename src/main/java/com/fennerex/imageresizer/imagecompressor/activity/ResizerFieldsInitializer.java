/*
 * Bundles the activity and the size views that the focus listeners and text watchers share, and
 * starts their wiring. All fields are fixed at construction. isNewMode decides, for every
 * listener, between computing new target sizes and only updating hints. Nothing is attached until
 * run is called, and even then only once the posted ListenerAttachRunnable runs on the UI thread.
 */
package com.fennerex.imageresizer.imagecompressor.activity;

import android.widget.EditText;
import android.widget.TextView;

public class ResizerFieldsInitializer implements Runnable {

    public final ImageResizerActivity activity;
    public final EditText heightEditText;
    public final EditText widthEditText;
    public final boolean isNewMode;
    public final TextView errorText;
    public final TextView newWidthText;
    public final TextView newHeightText;

    public ResizerFieldsInitializer(ImageResizerActivity activity,
                                    EditText heightEditText,
                                    EditText widthEditText,
                                    boolean isNewMode,
                                    TextView errorText,
                                    TextView newWidthText,
                                    TextView newHeightText) {
        this.activity = activity;
        this.heightEditText = heightEditText;
        this.widthEditText = widthEditText;
        this.isNewMode = isNewMode;
        this.errorText = errorText;
        this.newWidthText = newWidthText;
        this.newHeightText = newHeightText;
    }

    /**
     * Because attachment is posted, text set on the fields before that runnable executes fires no
     * watcher.
     */
    @Override
    public void run() {
        // Attaching the listeners is deferred to the view's message queue
        heightEditText.post(new ListenerAttachRunnable(this));
    }
}
