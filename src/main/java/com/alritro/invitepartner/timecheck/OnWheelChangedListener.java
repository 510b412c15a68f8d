package com.alritro.invitepartner.timecheck;

/**
 *
 * Interface for listener that will be invoked when updating the current value.
 */

public interface OnWheelChangedListener {

    /**
     * Callback method to be invoked when current item changed
     *
     * @param wheel
     *                  the WheelView whose state has changed
     * @param oldValue
     *                  the old value of current item
     * @param newValue
     *                  the new value of current item
     */
    void onChanged(WheelView wheel, int oldValue, int newValue);
}
