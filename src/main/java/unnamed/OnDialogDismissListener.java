/*
 * Has one method, which carries no data about which dialog closed.
 */
package unnamed;

/**
 * 弹窗关闭回调。
 */
public interface OnDialogDismissListener {
    void onDismiss();
}
