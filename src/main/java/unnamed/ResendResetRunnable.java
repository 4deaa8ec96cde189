/*
 * Posted by CountdownTask once the count hits zero. On the UI thread it shows str_19, enables the
 * view and reattaches the resend listener.
 */
package unnamed;

import cn.fenvatec.jijiu.R;

public class ResendResetRunnable implements Runnable {
    public final CountdownTask task;

    public ResendResetRunnable(CountdownTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        task.codeView.setText(task.dialog.getString(R.string.str_19));
        task.codeView.setEnabled(true);
        task.codeView.setOnClickListener(PrescriptionCodeDialog.getResendClickListener(task.dialog));
    }
}
