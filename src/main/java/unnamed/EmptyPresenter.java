/*
 * Declares a presenter that adds nothing to what BaseAsyncTask provides.
 */
package unnamed;

public class EmptyPresenter extends BaseAsyncTask {
}
