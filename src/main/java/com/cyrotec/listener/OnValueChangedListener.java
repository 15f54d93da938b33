/*
 * Callback that receives a changed count as an Integer value.
 */
package com.cyrotec.listener;

public interface OnValueChangedListener {
    void onValueChanged(Integer count);
}
