/*
 * Reads the version data from SP as JSON and parses it with Gson. Without data, the title gets an
 * empty version and the description stays empty. downloadId (-1 means none) and progress drive
 * refreshDownloadState. Because that method does nothing until the view exists, setDownloadId and
 * updateProgress may come before onViewCreated, which applies the same state again.
 */
package unnamed;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.fenvatec.jijiu.R;
import cn.fenvatec.jijiu.base.SP;
import cn.fenvatec.jijiu.result.NewVersionResult;

import com.google.gson.Gson;

/**
 * Shows the new version from the stored version data and downloads it with the caller's action.
 * Once the caller hands over the download id the button is locked and the progress (percent,
 * 0..100) is shown; at 100 the button closes the dialog.
 */
public class NewVersionDialog extends BaseDialogFragment {

    public DialogInterface.OnDismissListener onDismissListener;
    public Runnable downloadAction;
    /**
     * -1 means no download yet; any other value means one has started.
     */
    public long downloadId = -1;
    /**
     * A percentage; values at or above 100 count as finished.
     */
    public long progress;

    public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
        onDismissListener = listener;
    }

    public void setDownloadAction(Runnable downloadAction) {
        this.downloadAction = downloadAction;
    }

    public void setDownloadId(long downloadId) {
        this.downloadId = downloadId;
        // Reset so a new download starts at 0% with the button locked.
        progress = 0;
        refreshDownloadState();
    }

    public void updateProgress(long progress) {
        this.progress = progress;
        refreshDownloadState();
    }

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.dialog_new_version, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setDialogMode(0);
        NewVersionResult.DataBean data = null;
        String versionData = SP.getInstance2().getVersionData();
        if (!TextUtils.isEmpty(versionData)) {
            data = new Gson().fromJson(versionData, NewVersionResult.DataBean.class);
        }
        TextView title = view.findViewById(R.id.new_version_title);
        title.setText(getString(R.string.new_version_title, data == null ? "" : data.getVersion_name()));
        TextView desc = view.findViewById(R.id.new_version_desc);
        desc.setText(data == null ? "" : data.getApkDescription());

        view.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        view.findViewById(R.id.ok_action).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // For example, id 1 with progress 100 closes the dialog, while id -1 runs the
                // download action. In between the button is disabled.
                if (downloadId != -1 && progress >= 100) {
                    dismiss();
                } else if (downloadAction != null) {
                    downloadAction.run();
                }
            }
        });
        // Applies any id or progress set before the view was created.
        refreshDownloadState();
    }

    public final void refreshDownloadState() {
        View view = getView();
        if (view == null) return;
        ProgressBar bar = view.findViewById(R.id.new_version_progress);
        TextView ok = view.findViewById(R.id.ok_action);
        // There are three states: no download (button enabled), finished (bar full, button closes
        // the dialog), and running (bar and percent shown, button disabled).
        if (downloadId == -1) {
            bar.setVisibility(View.GONE);
            ok.setEnabled(true);
            ok.setText(R.string.new_version_download);
        } else if (progress >= 100) {
            bar.setVisibility(View.VISIBLE);
            bar.setProgress(100);
            ok.setEnabled(true);
            ok.setText(R.string.new_version_done);
        } else {
            bar.setVisibility(View.VISIBLE);
            // Progress stays below 100 in this branch, so the int cast cannot overflow.
            bar.setProgress((int) progress);
            ok.setEnabled(false);
            ok.setText(getString(R.string.new_version_downloading, progress));
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (onDismissListener != null) onDismissListener.onDismiss(dialog);
    }
}
