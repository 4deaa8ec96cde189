/*
 * The ok button runs the action the caller set and then dismisses, while cancel only dismisses.
 * With no action set, ok also only dismisses.
 */
package unnamed;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.fenvatec.jijiu.R;

/**
 * Asks before logging out: confirm runs the action and closes, cancel only closes.
 */
public class LogoutConfirmDialog extends BaseDialogFragment {

    /**
     * A plain field, so it is not restored when the system re-creates the fragment, and ok then
     * only closes.
     */
    public Runnable confirmAction;

    public void setConfirmAction(Runnable confirmAction) {
        this.confirmAction = confirmAction;
    }

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.dialog_logout_confirm, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setDialogMode(0);
        view.findViewById(R.id.cancel_action).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        view.findViewById(R.id.ok_action).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (confirmAction != null) {
                    // Runs before dismiss, while the dialog is still shown.
                    confirmAction.run();
                }
                dismiss();
            }
        });
    }
}
