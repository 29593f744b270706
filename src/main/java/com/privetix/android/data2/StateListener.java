/*
 * Callbacks that receive expanded and checked flags as booleans.
 */
package com.privetix.android.data2;

public interface StateListener {
    void setExpanded(boolean isExpanded);

    void setChecked(boolean isChecked);
}
