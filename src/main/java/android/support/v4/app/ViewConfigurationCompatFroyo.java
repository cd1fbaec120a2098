/*
 * Passes through the paging touch slop that a ViewConfiguration reports, scaled for the display.
 */
package android.support.v4.app;

import android.view.ViewConfiguration;

class ViewConfigurationCompatFroyo {
	
    public static int getScaledPagingTouchSlop(ViewConfiguration config) {
        return config.getScaledPagingTouchSlop();
    }

}
