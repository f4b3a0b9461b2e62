package unnamed;

/**
 * Base of BaseTask and EmptyPresenter.
 */
public class BaseAsyncTask {
}
