/*
 * Unlocks resending on the UI thread when a tick finds the count at zero. It shows str_19, enables
 * the view and reattaches the dialog's resend listener, like ResendResetRunnable.
 */
package unnamed;

import cn.fenvatec.jijiu.R;

public class NestedResendResetRunnable implements Runnable {
    public final CountdownTickRunnable tickRunnable;

    public NestedResendResetRunnable(CountdownTickRunnable tickRunnable) {
        this.tickRunnable = tickRunnable;
    }

    @Override
    public void run() {
        tickRunnable.task.codeView.setText(tickRunnable.task.dialog.getString(R.string.str_19));
        tickRunnable.task.codeView.setEnabled(true);
        tickRunnable.task.codeView.setOnClickListener(PrescriptionCodeDialog.getResendClickListener(tickRunnable.task.dialog));
    }
}
