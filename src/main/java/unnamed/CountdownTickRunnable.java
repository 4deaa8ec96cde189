/*
 * Runs on the UI thread and shows the seconds left in the resend view. It reads the count when it
 * runs, not when it was posted. If that read is zero, it stops the timer and posts the nested
 * reset instead.
 */
package unnamed;

import cn.fenvatec.jijiu.R;

public class CountdownTickRunnable implements Runnable {
    public final CountdownTask task;

    public CountdownTickRunnable(CountdownTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        if (PrescriptionCodeDialog.getRemainingSeconds(task.dialog) == 0) {
            if (PrescriptionCodeDialog.getCountdownTimer(task.dialog) != null) {
                PrescriptionCodeDialog.getCountdownTimer(task.dialog).cancel();
                PrescriptionCodeDialog.setCountdownTimer(task.dialog, null);
            }
            task.codeView.post(new NestedResendResetRunnable(this));
        } else {
            task.codeView.setText(task.dialog.getString(R.string.str_23, PrescriptionCodeDialog.getRemainingSeconds(task.dialog)));
        }
    }
}
