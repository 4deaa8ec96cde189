/*
 * A two-button confirmation dialog. showConfirm stores the message, the button texts and the
 * actions in fields, then calls show. onViewCreated later reads those fields to fill the layout
 * and wire the clicks. Each button dismisses the dialog and then runs its action. The stacked flag
 * hides the cancel button's container and picks the confirm button's background.
 */
package unnamed;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.dalritec.core.R;

public class SimpleConfirmDialog extends BaseDialogFragment {
    public TextView messageView;
    public TextView cancelButton;
    public TextView confirmButton;
    public CharSequence message;
    public CharSequence cancelText;
    public CharSequence confirmText;
    public Runnable cancelAction;
    public Runnable confirmAction;

    /**
     * When true, the cancel button's parent is GONE and confirm uses the bottom-action background;
     * it defaults to false.
     */
    public boolean stacked;

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.view_dialog_simple_confirm, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        messageView = view.findViewById(R.id.text);

        cancelButton = view.findViewById(R.id.cancel);
        // The texts are read from fields here, so they must be assigned before the view is
        // created, as showConfirm does.
        cancelButton.setText(cancelText);
        cancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // dismiss runs first, then the optional action; a null action is allowed and just skips
                // the call.
                SimpleConfirmDialog.this.dismiss();
                if (cancelAction != null) cancelAction.run();
            }
        });
        ViewGroup cancelParent = (ViewGroup) cancelButton.getParent();
        // The parent container is hidden rather than the button itself, so anything else it holds
        // disappears with it.
        if (cancelParent != null) cancelParent.setVisibility(stacked ? View.GONE : View.VISIBLE);

        confirmButton = view.findViewById(R.id.ok);
        messageView.setText(message);
        confirmButton.setText(confirmText);
        confirmButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                SimpleConfirmDialog.this.dismiss();
                // The listeners read the action fields at click time, so a setter call after show
                // still takes effect.
                if (confirmAction != null) confirmAction.run();
            }
        });
        // Picks the background to match the layout: bottom-action when stacked, right-action
        // beside the cancel button otherwise.
        confirmButton.setBackgroundResource(stacked ? R.drawable.btn_confirm_bottom_action : R.drawable.btn_confirm_right_action);
    }

    public void setCancelAction(Runnable cancelAction) {
        this.cancelAction = cancelAction;
    }

    public void setConfirmAction(Runnable confirmAction) {
        this.confirmAction = confirmAction;
    }

    /**
     * Fields are assigned before show so onViewCreated sees them. Any exception from show is printed
     * and swallowed, so the caller gets no failure signal.
     */
    public void showConfirm(FragmentManager manager, String tag,
                            CharSequence message,
                            CharSequence confirmText, CharSequence cancelText,
                            Runnable confirmAction, Runnable cancelAction) {
        this.message = message;
        this.cancelText = cancelText;
        this.confirmText = confirmText;
        setConfirmAction(confirmAction);
        setCancelAction(cancelAction);

        try {
            show(manager, tag);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
