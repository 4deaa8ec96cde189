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
    public View S1(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.dialog_delete_video_confirm, container, false);
    }

	@Override
    public void Q0(View view, Bundle savedInstanceState) {
	    super.Q0(view, savedInstanceState);
	    Y1(0);
        View close = view.findViewById(R.id.close);
        // Each button is optional; a view missing from the layout is skipped.
        if (close != null) {
            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    F1();
                }
            });
        }
        // The id comes from the androidx.media resources, not the app's R, so the layout must use
        // that id for the cancel button to be wired.
        View cancel = view.findViewById(androidx.media.R.id.cancel_action);
        if (cancel != null) {
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    F1();
                }
            });
        }
        View ok = view.findViewById(R.id.ok_action);
        if (ok != null) {
            ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // confirmAction runs before F1, and F1 runs even when no action has been set.
                    if (confirmAction != null) {
                        confirmAction.run();
                    }
                    F1();
                }
            });
        }
    }

	public Runnable confirmAction;

    public void setConfirmAction(Runnable confirmAction) {
        this.confirmAction = confirmAction;
    }
}
