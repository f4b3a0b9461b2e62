package unnamed;

/**
 * Supplies chart data of type T.
 */
public interface ChartProvider<T> {
}
