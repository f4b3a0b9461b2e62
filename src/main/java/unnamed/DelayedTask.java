package unnamed;

/**
 * 交给 ThreadUtils 在主线程执行的任务。
 */
public abstract class DelayedTask implements Runnable {
    @Override
    public abstract void run();
}
