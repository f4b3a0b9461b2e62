package unnamed;

/** The app's running state. isRewardMode: a charge reward is waiting to be claimed (HomePresenter sets it). */
public class AppStatus {
    public static boolean isRewardMode;
}
