/*
 * Wires both dimension fields. Each field gets a focus listener, which replaces any earlier one,
 * and a text watcher, which is added alongside earlier ones, so a second run doubles the watchers.
 * All four listeners hold this object to reach the shared initializer.
 */
package com.fennerex.imageresizer.imagecompressor.activity;

public class ListenerAttachRunnable implements Runnable {

    public final ResizerFieldsInitializer initializer;

    public ListenerAttachRunnable(ResizerFieldsInitializer initializer) {
        this.initializer = initializer;
    }

    @Override
    public void run() {
        initializer.widthEditText.setOnFocusChangeListener(new WidthFocusListener(this));
        initializer.heightEditText.setOnFocusChangeListener(new HeightFocusListener(this));
        initializer.widthEditText.addTextChangedListener(new WidthTextWatcher(this));
        initializer.heightEditText.addTextChangedListener(new HeightTextWatcher(this));
    }
}
