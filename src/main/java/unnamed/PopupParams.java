package unnamed;

import android.content.Context;

import java.util.Calendar;

/**
 * The settings that a PopupBuilder collects for one Popup; type says which kind of popup it is.
 */
public class PopupParams {
    public final int type;
    public Context context;
    public PopupCallback callback;
    public boolean[] checkedItems;
    public Calendar calendar;
    public Calendar startDate;
    public Calendar endDate;
    public int theme;
    public boolean animated;
    public boolean cancelable;
    public boolean dimmed;
    public float scale;
    public int itemIndex;
    public ItemListener itemListener;
    public boolean flag;
    public String label1;
    public String label2;
    public String label3;
    public String label4;
    public String label5;
    public String label6;
    public int mode;

    public PopupParams(int type) {
        this.type = type;
    }
}
