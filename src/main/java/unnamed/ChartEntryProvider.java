/*
 * Narrows ChartProvider to type arguments bounded by i, adding no methods.
 */
package unnamed;

import com.github.mikephil.charting.d.i;

public interface ChartEntryProvider<T extends i> extends ChartProvider<T>{
}
