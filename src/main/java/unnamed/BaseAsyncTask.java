package unnamed;

/**
 * Base of BaseTask and EmptyPresenter. No caller uses a member of it, so it declares none.
 */
public class BaseAsyncTask {
}
