/*
 * Gives the list screen its filter popover and passes clear and refresh requests straight through
 * to the EPPopoverView it was built with.
 */
package com.norbera.common;

/** Holds a list's filter popover. */
public class EPPopoverController {
    private final EPPopoverView popoverView;

    EPPopoverController(EPPopoverView popoverView) {
        this.popoverView = popoverView;
    }

    public EPPopoverView GetPopover() {
        return popoverView;
    }

    public void ClearAllFilters(android.content.Context context) {
        popoverView.ClearAll();
    }

    public void UpdateFilterState(android.content.Context context) {
        popoverView.UpdateFilterState(context);
    }
}
