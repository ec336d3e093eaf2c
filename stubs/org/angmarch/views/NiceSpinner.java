// Stand-in for org.angmarch.views.NiceSpinner of the NiceSpinner library (not served by the
// registry): a TextView that shows the selected item of its adapter and, on click, lists the items
// in a popup; picking one shows it and calls the OnSpinnerItemSelectedListener.
package org.angmarch.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListPopupWindow;
import android.widget.TextView;

public class NiceSpinner extends TextView {

    private ListAdapter adapter;
    private int selectedIndex;
    private OnSpinnerItemSelectedListener onSpinnerItemSelectedListener;
    private ListPopupWindow popupWindow;

    public NiceSpinner(Context context) {
        this(context, null);
    }

    public NiceSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showDropDown();
            }
        });
    }

    /** Shows the adapter's first item, without calling the listener. */
    public void setAdapter(ListAdapter adapter) {
        this.adapter = adapter;
        setSelectedIndex(0);
    }

    public void setOnSpinnerItemSelectedListener(OnSpinnerItemSelectedListener listener) {
        onSpinnerItemSelectedListener = listener;
    }

    /** The item shown, or null without an adapter or items. */
    public Object getSelectedItem() {
        if (adapter == null || selectedIndex >= adapter.getCount()) {
            return null;
        }
        return adapter.getItem(selectedIndex);
    }

    /** Shows the item at this position; the listener is not called. */
    public void setSelectedIndex(int position) {
        if (adapter == null || position < 0 || position >= adapter.getCount()) {
            return;
        }
        selectedIndex = position;
        Object item = adapter.getItem(position);
        setText(item == null ? "" : item.toString());
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        if (!enabled && popupWindow != null) {
            popupWindow.dismiss();
        }
    }

    private void showDropDown() {
        if (!isEnabled() || adapter == null || adapter.getCount() == 0) {
            return;
        }
        popupWindow = new ListPopupWindow(getContext());
        popupWindow.setAnchorView(this);
        popupWindow.setAdapter(adapter);
        popupWindow.setModal(true);
        popupWindow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                setSelectedIndex(position);
                popupWindow.dismiss();
                if (onSpinnerItemSelectedListener != null) {
                    onSpinnerItemSelectedListener.onItemSelected(NiceSpinner.this, view, position, id);
                }
            }
        });
        popupWindow.show();
    }
}
