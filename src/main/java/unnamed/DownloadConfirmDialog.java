/*
 * Shows a confirmation dialog from a layout and wires its cancel and OK buttons to caller-supplied
 * callbacks, an opt-out preference and dismissal.
 */
package unnamed;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import cn.fenvatec.jijiu.R;
import cn.fenvatec.jijiu.base.SP;

/**
 * Either button disables future download tips when the box is checked. The cancel button runs
 * cancelCallback.
 */
public class DownloadConfirmDialog extends BaseDialogFragment {

    public Runnable okCallback;
    public Runnable cancelCallback;

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.dialog_download_video_confirm, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        CheckBox checkBox = view.findViewById(R.id.check_box);

        View cancelAction = view.findViewById(R.id.cancel_action);
        // The buttons are optional in the layout, and a missing one simply gets no listener.
        if (cancelAction != null) {
            cancelAction.setOnClickListener(v -> {
                if (cancelCallback != null) cancelCallback.run();
                if (checkBox.isChecked()) SP.getInstance2().disableDownLoadTips();
                dismiss();
            });
        }

        View okAction = view.findViewById(R.id.ok_action);
        if (okAction != null) {
            okAction.setOnClickListener(v -> {
                // The callback runs before the tips preference is written and before dismiss(), so
                // it still sees the dialog shown.
                if (okCallback != null) okCallback.run();
                if (checkBox.isChecked()) SP.getInstance2().disableDownLoadTips();
                //视频暂停
                sendEvent("pausePlay",null);
                dismiss();
            });
        }
    }

    /**
     * Only okCallback has a setter, so cancelCallback is assigned through its public field.
     */
    public void setOkCallback(Runnable okCallback) {
        this.okCallback = okCallback;
    }


}
