/*
 * Confirmation dialog for deleting a video: it inflates its layout as BaseDialogFragment's content
 * and wires three buttons looked up by id. Close and cancel only dismiss, while ok runs the
 * Runnable in confirmAction and then dismisses.
 */
package unnamed;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.fenvatec.jijiu.R;

public class DeleteVideoConfirmDialog extends BaseDialogFragment {
	public DeleteVideoConfirmDialog() {
		super();
	}

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.dialog_delete_video_confirm, container, false);
    }

	@Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
	    super.onViewCreated(view, savedInstanceState);
	    setDialogMode(0);
        // Each button lookup is null-checked, so a layout missing one of these ids simply leaves
        // that button without a listener.
        View close = view.findViewById(R.id.close);
        if (close != null) {
            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        }
        View cancel = view.findViewById(R.id.cancel_action);
        if (cancel != null) {
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        }
        View ok = view.findViewById(R.id.ok_action);
        if (ok != null) {
            ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // confirmAction runs before dismiss, and dismiss runs even when no action has been set.
                    if (confirmAction != null) {
                        confirmAction.run();
                    }
                    dismiss();
                }
            });
        }
    }

	/**
	 * Read when ok is clicked, not when the view is created, so it can be assigned directly or
	 * through setConfirmAction any time before the tap; null means ok only dismisses.
	 */
	public Runnable confirmAction;

    public void setConfirmAction(Runnable confirmAction) {
        this.confirmAction = confirmAction;
    }
}
