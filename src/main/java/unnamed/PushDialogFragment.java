/*
 * Hosts a BaseFragment as the child fragment tagged Content inside a dialog whose container slides
 * up from below when shown and slides back down before closing. show(manager, tag, fragment)
 * stores the content and links it back through setHostDialog. onStart then attaches the child,
 * sizes the window and arms the enter animation. Taps on the root view and the back key both go
 * through dismiss, and activity results and host actions are forwarded to the content.
 */
package unnamed;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.dalritec.core.R;
import com.dalritec.core.base.BaseActivity;

public final class PushDialogFragment extends DialogFragment implements DialogInterface.OnKeyListener {

  /**
   * Set only by show(manager, tag, fragment); while it is null, onStart dismisses right away and
   * the exit animation is skipped.
   */
  public BaseFragment content;
  public FrameLayout container;
  public DialogInterface.OnDismissListener dismissListener;

  public PushDialogFragment() {
    super();
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return inflater.inflate(R.layout.dialog_push, container, false);
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    view.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        dismiss();
      }
    });
    // Assigned here and then used without null checks by onStart and both animations.
    container = (FrameLayout) view.findViewById(R.id.container);
  }

  @Override
  public void dismiss() {
    // The superclass dismiss is deferred until the slide-out animation ends, or runs at once when there
    // is no content.
    runAfterExitAnimation(new Runnable() {
      @Override
      public void run() {
        PushDialogFragment.super.dismiss();
      }
    });
  }

  @Override
  public void onDismiss(DialogInterface dialog) {
    super.onDismiss(dialog);
    if (dismissListener != null) {
      dismissListener.onDismiss(dialog);
    }
  }

  @Override
  public void onStart() {
    Dialog dialog = getDialog();
    if (dialog != null) {
      dialog.setOnKeyListener(this);
      adjustWindowHeight(dialog);
      // When the dialog is not yet showing, stale views are removed and the container is hidden;
      // it becomes visible only when the enter animation ends.
      if (!dialog.isShowing()) {
        container.removeAllViews();
        container.setVisibility(View.INVISIBLE);
      }
      if (content != null) {
        // Children are matched by the Content tag: if none exists, content is added; the same
        // instance is shown again; a different one is replaced. commitAllowingStateLoss keeps
        // these commits from throwing after state has been saved.
        Fragment temp = getChildFragmentManager().findFragmentByTag("Content");
        if (temp == null) {
          getChildFragmentManager().beginTransaction().add(container.getId(), content, "Content").commitAllowingStateLoss();
        } else if (temp == content) {
          getChildFragmentManager().beginTransaction().show(content).commitAllowingStateLoss();
        } else {
          getChildFragmentManager().beginTransaction().replace(container.getId(), content, "Content").commitAllowingStateLoss();
        }
        // The listener is installed before super.onStart because DialogFragment shows the dialog
        // there.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
          @Override
          public void onShow(DialogInterface dialog) {
            // Slides from one container height below (Y 1.0 of itself) up to 0 over 200 ms,
            // decelerating.
            final Animation animation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f);
            animation.setDuration(200);
            animation.setInterpolator(new DecelerateInterpolator());
            animation.setAnimationListener(new Animation.AnimationListener() {
              @Override
              public void onAnimationStart(Animation animation) {
              }

              @Override
              public void onAnimationEnd(Animation animation) {
                container.setVisibility(View.VISIBLE);
              }

              @Override
              public void onAnimationRepeat(Animation animation) {
              }
            });
            // The slide starts 200 ms after the dialog shows, and clearAnimation drops any
            // animation still attached.
            container.postDelayed(new Runnable() {
              @Override
              public void run() {
                container.clearAnimation();
                container.startAnimation(animation);
              }
            }, 200);
          }
        });
        super.onStart();
      } else {
        // With no content, super.onStart still runs, followed by dismiss at once.
        super.onStart();
        dismiss();
      }
    }
  }

  /**
   * Runs action at once when there is no content. Otherwise it slides the container down by its
   * own height over 200 ms, hides it and runs action 60 ms later, so the superclass dismiss lands
   * about 260 ms after the call.
   */
  public final void runAfterExitAnimation(final Runnable action) {
    if (content == null) {
      action.run();
    } else {
      final Animation animation = new TranslateAnimation(
          Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f);
      animation.setDuration(200);
      animation.setInterpolator(new AccelerateInterpolator());
      animation.setAnimationListener(new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
          container.setVisibility(View.INVISIBLE);
          container.postDelayed(new Runnable() {
            @Override
            public void run() {
              action.run();
            }
          }, 60);
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }
      });
      container.clearAnimation();
      container.startAnimation(animation);
    }
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    if (content != null) {
      content.onActivityResult(requestCode, resultCode, data);
    }
  }

  @Override
  public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
    // Only the back key's ACTION_UP is consumed, so the dialog's own cancel never closes it
    // without the exit animation; the down event and other keys return false.
    if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
      dismiss();
      return true;
    }
    return false;
  }

  /**
   * Passes a named action and its outcome to the content, and does nothing without content.
   */
  public final void sendToContent(String action, boolean success) {
    if (content != null) {
      content.onHostAction(action, success);
    }
  }

  /**
   * If a view with id root in the activity decor has nonzero height, that height is used, minus
   * the status bar when the decor is laid out fullscreen (2340 - 80 = 2260). Otherwise the decor's
   * first child is used when fullscreen, or that child's second child when not. A missing dialog,
   * context, window manager or window returns with nothing changed.
   */
  public final void adjustWindowHeight(Dialog dialog) {
    if (dialog == null) {
      return;
    }
    Context context = getContext();
    if (context == null) {
      return;
    }
    WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    if (wm == null) {
      return;
    }
    DisplayMetrics metrics = new DisplayMetrics();
    wm.getDefaultDisplay().getMetrics(metrics);
    Window window = dialog.getWindow();
    if (window == null) {
      return;
    }
    WindowManager.LayoutParams params = window.getAttributes();
    try {
      FrameLayout decor = null;
      Activity activity = getActivity();
      if (activity != null) {
        Window window2 = activity.getWindow();
        if (window2 != null) {
          decor = (FrameLayout) window2.getDecorView();
        }
      }
      // The status bar height comes only from a BaseActivity host; any other activity subtracts 0.
      int h = activity instanceof BaseActivity ? ((BaseActivity) activity).getStatusBarHeight() : 0;
      if (decor != null) {
        boolean fullscreen = (decor.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN) > 0;
        View root = decor.findViewById(R.id.root);
        int rootHeight = root == null ? 0 : root.getHeight();
        if (rootHeight == 0) {
          View rootView = decor.getChildAt(0);
          if (fullscreen) {
            if (rootView != null) {
              params.height = rootView.getHeight();
            }
          } else {
            if (rootView instanceof ViewGroup) {
              View _rootView = ((ViewGroup)rootView).getChildAt(1);
              if (_rootView != null) {
                params.height = _rootView.getHeight();
              }
            }
          }
        } else {
          params.height = rootHeight - (fullscreen ? h : 0);
        }
      }
    } catch (Exception ignored) {
    }
    // An exception while measuring leaves the height as it was, but the width is still set to the
    // full display width.
    params.width = metrics.widthPixels;
    dialog.getWindow().setAttributes(params);
  }

  public void show(FragmentManager manager, String tag, BaseFragment fragment) {
    // fragment must be non-null. Exceptions thrown by show are printed and swallowed.
    setStyle(STYLE_NO_TITLE, R.style.BaseDialog);
    content = fragment;
    content.setHostDialog(this);
    try {
      show(manager, tag);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * The listener is called after the superclass onDismiss, with the same dialog.
   */
  public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
    dismissListener = listener;
  }
}
