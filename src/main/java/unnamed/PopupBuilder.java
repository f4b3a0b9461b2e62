/*
 * Collects popup settings in one PopupParams object through chained setters, each returning the
 * builder, then hands that object to a new Popup in build. Setters only store values without
 * checks, and a later call to the same setter replaces the earlier value.
 */
package unnamed;

import android.content.Context;

import java.util.Calendar;

public class PopupBuilder {
    private PopupParams params = new PopupParams(2);

    public PopupBuilder(Context context, PopupCallback callback) {
        params.context = context;
        params.callback = callback;
    }

    public PopupBuilder setCheckedItems(boolean[] checkedItems) {
        params.checkedItems = checkedItems;
        return this;
    }

    public PopupBuilder setCalendar(Calendar calendar) {
        params.calendar = calendar;
        return this;
    }

    /**
     * Both ends are stored as given; their order is not checked here.
     */
    public PopupBuilder setDateRange(Calendar start, Calendar end) {
        params.startDate = start;
        params.endDate = end;
        return this;
    }

    public PopupBuilder setTheme(int theme) {
        params.theme = theme;
        return this;
    }

    public PopupBuilder setAnimated(boolean animated) {
        params.animated = animated;
        return this;
    }

    public PopupBuilder setCancelable(boolean cancelable) {
        params.cancelable = cancelable;
        return this;
    }

    public PopupBuilder setDimmed(boolean dimmed) {
        params.dimmed = dimmed;
        return this;
    }

    public PopupBuilder setScale(float scale) {
        params.scale = scale;
        return this;
    }

    /**
     * Holds one index and listener pair; calling again replaces both instead of adding a second
     * listener.
     */
    public PopupBuilder setListener(int itemIndex, ItemListener listener) {
        params.itemIndex = itemIndex;
        params.itemListener = listener;
        return this;
    }

    /**
     * Every call passes the same PopupParams instance, which later setter calls on this builder
     * still change.
     */
    public Popup build() {
        return new Popup(params);
    }

    public PopupBuilder setFlag(boolean flag) {
        params.flag = flag;
        return this;
    }

    /**
     * All six labels are replaced on every call, so passing null clears that label's stored value.
     */
    public PopupBuilder setLabels(String label1, String label2, String label3, String label4, String label5, String label6) {
        params.label1 = label1;
        params.label2 = label2;
        params.label3 = label3;
        params.label4 = label4;
        params.label5 = label5;
        params.label6 = label6;
        return this;
    }


    public PopupBuilder setMode(int mode) {
        this.params.mode = mode;
        return this;
    }
}
