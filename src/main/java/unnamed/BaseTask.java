/*
 * Declares an abstract subtype of BaseAsyncTask that adds no members.
 */
package unnamed;

public abstract class BaseTask extends BaseAsyncTask {
}
