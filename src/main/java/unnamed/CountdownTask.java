/*
 * Counts the resend lock down on the Timer thread and posts every view change to the UI thread. At
 * zero it stops the timer and posts the reset; otherwise it posts a tick.
 */
package unnamed;

import android.widget.TextView;

import java.util.TimerTask;

public class CountdownTask extends TimerTask {
    public final TextView codeView;
    public final PrescriptionCodeDialog dialog;

    public CountdownTask(PrescriptionCodeDialog dialog, TextView codeView) {
        this.dialog = dialog;
        this.codeView = codeView;
    }

    @Override
    public void run() {
        if (PrescriptionCodeDialog.getRemainingSeconds(dialog) == 0) {
            if (PrescriptionCodeDialog.getCountdownTimer(dialog) != null) {
                PrescriptionCodeDialog.getCountdownTimer(dialog).cancel();
                PrescriptionCodeDialog.setCountdownTimer(dialog, null);
            }
            codeView.post(new ResendResetRunnable(this));
        } else {
            codeView.post(new CountdownTickRunnable(this));
        }
        // Decrements after posting, even at zero, which leaves the field at -1 until
        // resetCountdown sets it back.
        PrescriptionCodeDialog.decrementRemainingSeconds(dialog);
    }
}
