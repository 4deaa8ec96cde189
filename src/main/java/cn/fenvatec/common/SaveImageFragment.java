/*
 * Backs a small panel with a save button and a cancel button. Save reads the image address from
 * the arguments, closes the panel, loads the image as a Bitmap through ImageLoader, writes it into
 * the shared gallery with saveToGallery and reports the outcome in a toast. Cancel only closes the
 * panel. saveToGallery is static and needs nothing but a Context, so the load callback can still
 * use it after the fragment is gone.
 */
package cn.fenvatec.common;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import java.io.IOException;
import java.io.OutputStream;

import retrofit2.Call;

import unnamed.BaseFragment;
import unnamed.ImageLoader;
import unnamed.PermissionChecker;
import unnamed.PermissionRequester;
import unnamed.ResultCallback;
import unnamed.WebHost;

/**
 * 长按网页图片后的面板：保存图片到相册。参数 "ImageUrl" 为图片地址。
 */
public class SaveImageFragment extends BaseFragment<WebHost> {

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_save_image, container, false);
    }

    @Override
    public void onContentViewCreated(View view, Bundle savedInstanceState) {
        super.onContentViewCreated(view, savedInstanceState);
        view.findViewById(R.id.save_image).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveImage();
            }
        });
        view.findViewById(R.id.save_image_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissHostDialog();
            }
        });
    }

    public final void saveImage() {
        Bundle args = getArguments();
        String url = args == null ? null : args.getString("ImageUrl");
        Context context = getContext();
        // Without a context (the fragment is detached) or without an address there is nothing to
        // save, so the panel just closes.
        if (context == null || TextUtils.isEmpty(url)) {
            dismissHostDialog();
            return;
        }
        // the panel closes now; the image arrives later, so the answer goes through the app context
        final Context appContext = context.getApplicationContext();
        // before Android 10 the gallery needs the storage permission: asked for here, saved on the next tap
        boolean granted = Build.VERSION.SDK_INT >= 29
                || PermissionChecker.isStorageGranted(new PermissionRequester(this));
        // The panel closes in every case before the load starts, so from here on the toast is the
        // only feedback.
        dismissHostDialog();
        if (!granted) return;
        // Both failure paths and a failed write show the same failure toast; onPrepare and onStart
        // need no action.
        ImageLoader.getInstance().load(url, new ResultCallback<Bitmap>() {
            @Override
            public void onFailure(Call<Bitmap> call, Throwable error) {
                Toast.makeText(appContext, R.string.save_image_failed, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onNoNetwork(Call<Bitmap> call) {
                Toast.makeText(appContext, R.string.save_image_failed, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onPrepare(Call<Bitmap> call) {
            }

            @Override
            public void onResponse(Call<Bitmap> call, Bitmap bitmap) {
                // A null bitmap counts as a failure, because saveToGallery returns false for it.
                boolean saved = saveToGallery(appContext, bitmap);
                Toast.makeText(appContext, saved ? R.string.save_image_success : R.string.save_image_failed,
                        Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onStart(Call<Bitmap> call) {
            }
        });
    }

    /**
     * Writes the bitmap into the gallery as a JPEG and returns whether that worked. Below API 29
     * the legacy insertImage does the whole job. From API 29 on, a row is first inserted under
     * Pictures and then filled through its output stream.
     */
    @SuppressWarnings("deprecation")
    public static boolean saveToGallery(Context context, Bitmap bitmap) {
        if (bitmap == null) return false;
        ContentResolver resolver = context.getContentResolver();
        // The name comes from the current time in milliseconds, so saves made at different moments
        // get different names.
        String name = "IMG_" + System.currentTimeMillis() + ".jpg";
        if (Build.VERSION.SDK_INT < 29) {
            return MediaStore.Images.Media.insertImage(resolver, bitmap, name, null) != null;
        }
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, name);
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES);
        Uri uri;
        try {
            // A runtime exception from the provider counts as a refused insert: no row was
            // created, so there is nothing to delete.
            uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        } catch (RuntimeException e) {
            return false;
        }
        if (uri == null) return false;
        boolean saved = false;
        try (OutputStream out = resolver.openOutputStream(uri)) {
            // Quality 100 is the highest JPEG quality. A null stream or a false result from
            // compress leaves saved false.
            saved = out != null && bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        } catch (IOException ignored) {
        }
        // Removes the empty or partly written row, so a failed save leaves no broken entry in the
        // gallery.
        if (!saved) resolver.delete(uri, null, null);
        return saved;
    }
}
