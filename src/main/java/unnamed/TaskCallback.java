package unnamed;

/** Told when the user taps a task row. */
public interface TaskCallback {

    void onTaskClick(String taskId);
}
