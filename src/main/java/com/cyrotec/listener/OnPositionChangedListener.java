/*
 * Callback that reports a move from a previous index to a current one.
 */
package com.cyrotec.listener;

public interface OnPositionChangedListener {

    public void onPositionChanged(int preIndex, int currIndex);

}
