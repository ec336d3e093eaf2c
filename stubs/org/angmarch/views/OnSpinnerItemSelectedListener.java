// Stand-in for org.angmarch.views.OnSpinnerItemSelectedListener of the NiceSpinner library
// (not served by the registry): the callback a NiceSpinner calls when the user picks an item.
package org.angmarch.views;

import android.view.View;

public interface OnSpinnerItemSelectedListener {
    void onItemSelected(NiceSpinner parent, View view, int position, long id);
}
