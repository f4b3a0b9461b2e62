package unnamed;

/**
 * Supplies chart data of type T. No caller names a member yet.
 */
public interface ChartProvider<T> {
}
