/*
 * Walks through the app's first start as a user sees it, printing each screen's visible texts and
 * saving a PNG of it under target/screens/. NATIVE graphics mode makes draw produce real pixels
 * for the images. start runs the stub server around run, and run goes from the welcome screen
 * through the privacy dialog to whatever screen the welcome screen starts next. show idles the
 * main looper, gathers texts depth-first from the view tree and renders the view into a bitmap.
 */
package cn.fenvatec.jijiu;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.fenvatec.jijiu.main.WelcomeActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The app's start (README): the stub server starts, Robolectric launches the launcher activity, the user agrees to the
 * privacy policy and goes on to the main screen. Each screen's texts are printed and a PNG of it
 * is saved under target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        // The server is stopped in finally, so a failed step does not leave it running for later
        // tests.
        stubserver.StubServer server = stubserver.StubServer.start();
        try {
            run();
        } finally {
            server.stop();
        }
    }

    private static void run() throws Exception {
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        show("welcome", welcome.getWindow().getDecorView());
        // On a first start the privacy dialog is the most recent dialog shown, so it is taken
        // without a reference from the welcome screen.
        Dialog privacy = ShadowDialog.getLatestDialog();
        show("privacy", privacy.getWindow().getDecorView());

        privacy.findViewById(R.id.onBtnAgree).performClick();
        // After the user agrees, one second of looper time lets the welcome screen start its next
        // screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Intent next = shadowOf(welcome).getNextStartedActivity();
        // The next screen's class is read from the intent's component, so the walk follows
        // whatever the welcome screen starts and builds it with that intent's extras.
        Activity main = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                .asSubclass(Activity.class), next).setup().get();
        show("main", main.getWindow().getDecorView());
    }

    private static void show(String name, View view) throws Exception {
        // Idling first finishes pending layout and posted work, so the texts and the image show
        // the settled screen.
        shadowOf(Looper.getMainLooper()).idle();
        StringBuilder texts = new StringBuilder();
        collectTexts(view, texts);
        System.out.println("[" + name + "]" + texts);
        // A view that was never laid out has width 0, and createBitmap rejects zero sizes, so it
        // falls back to 1080 by 1920.
        int width = view.getWidth() > 0 ? view.getWidth() : 1080;
        int height = view.getHeight() > 0 ? view.getHeight() : 1920;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        // Each run overwrites <name>.png.
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static void collectTexts(View view, StringBuilder texts) {
        // Views that are not VISIBLE are skipped along with their children, so only what the user
        // would see is printed.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append("\n  ").append(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            // Children are visited in order and depth-first, so texts print in view-tree order,
            // each on its own indented line.
            for (int i = 0; i < group.getChildCount(); i++) collectTexts(group.getChildAt(i), texts);
        }
    }
}
