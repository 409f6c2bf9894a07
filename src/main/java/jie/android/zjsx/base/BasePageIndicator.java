/*
 * Ties a pager position to its indicator view; subclasses show the selected or unselected state in
 * setSelected.
 */
package jie.android.zjsx.base;

import android.view.View;

public abstract class BasePageIndicator {
    private int pos;
    private View indicator;

    public BasePageIndicator(int pos, View indicator) {
        this.pos = pos;
        this.indicator = indicator;
    }

    /** Get the position that the indicator corresponds to. */
    public int getPos() {
        return pos;
    }

    public View getIndicator() {
        return indicator;
    }

    public abstract void setSelected(boolean isSelected);
}
