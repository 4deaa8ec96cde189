/*
 * Installs search widgets in the center of a BaseActivity toolbar. addSearchAction inflates a
 * style-specific layout and insets the center container on both sides. It makes the search_action
 * view open VideoSearchFragment in a ResizeInputActivity. addSearchInput inflates an input layout,
 * insets only the left side, and connects the keyboard search key, text changes, the clear views
 * and the action view to a SearchListener. The BaseFragment overloads resolve the host activity
 * and delegate. Views are found by id through the activity after the custom view is installed, so
 * each id must be in the activity's hierarchy by then.
 */
package unnamed;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentActivity;

import cn.fenvatec.common.ResizeInputActivity;
import cn.fenvatec.jijiu.R;
import cn.fenvatec.jijiu.video.VideoSearchFragment;

import com.dalritec.core.base.BaseActivity;

import java.lang.ref.SoftReference;
import java.util.List;

/**
 * 搜索工具栏帮助工具
 */
public final class SearchToolbarHelper {
    /**
     * Selects the layout addSearchAction inflates; DEFAULT and a null style both fall through to
     * the base layout.
     */
    public enum ToolbarStyle {
        DEFAULT,
        WHITE,
        GRAY
    }

    /**
     * 格式化数量显示
     * 长度不少于 5 位时以 w（万）为单位显示，保留一位小数
     */
    public static String formatCount(String countStr) {
        // Only the length is checked, so a string of five or more characters must parse as a
        // number. "15000" gives 1.5 and returns "1.5w", "123456" gives 12.3456 and returns
        // "12.3w", and "9999" is returned unchanged. String.format uses the default locale, so the
        // decimal separator may differ.
        if (countStr.length() >= 5) {
            double v = Double.valueOf(countStr) / 10000.0;
            return String.format("%.1f", v) + "w";
        }
        return countStr;
    }

    /**
     * Returns true if any download task is of this video. Every task must have a non-null
     * video id.
     */
    public static boolean containsItem(String url) {
        // Scans the tasks in order and stops at the first exact, case-sensitive match of a video
        // id against the argument; an empty task list returns false.
        List<DownloadTask> tasks = DownloadManager.getInstance().getTasks();
        for (int i = 0; i < tasks.size(); i++) {
            if (tasks.get(i).getVideoId().equals(url)) return true;
        }
        return false;
    }

    /**
     * The toolbar serves only as the parent for inflation. A null activity, a null toolbar or a
     * null inflated view makes the method return without changes.
     */
    public static void addSearchAction(BaseActivity activity, Toolbar toolbar, ToolbarStyle style) {
        if (activity == null || toolbar == null) return;
        LayoutInflater inflater = LayoutInflater.from(activity);
        int v = R.layout.view_main_toolbar_search_action;
        if (style == ToolbarStyle.WHITE) {
            v = R.layout.view_main_toolbar_search_action_w;
        } else if (style == ToolbarStyle.GRAY) {
            v = R.layout.view_main_toolbar_search_action_g;
        }
        View searchView = inflater.inflate(v, toolbar, false);
        if (searchView == null) return;

        View centerContainer = activity.findViewById(R.id.toolbar_center_container);
        if (centerContainer != null) {
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT);
            // Both margins are the toolbar height plus 10dp; for example, a 168px height and 30px
            // for 10dp give 198px on each side. The new params carry no RelativeLayout rules, so
            // any rules the container had are replaced.
            lp.leftMargin = activity.getResources().getDimensionPixelSize(R.dimen.toolbar_height)
                    + activity.dp2px(10f);
            lp.rightMargin = activity.getResources().getDimensionPixelSize(R.dimen.toolbar_height)
                    + activity.dp2px(10f);
            centerContainer.setLayoutParams(lp);
        }

        searchView.setLayoutParams(new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        activity.setToolbarCenterCustomView(searchView);

        // search_action is looked up only after the custom view is installed, so it can come from
        // the inflated layout.
        View searchAction = activity.findViewById(R.id.search_action);
        if (searchAction != null) {
            // The click listener reaches the activity only through this SoftReference in the view
            // tag, so it holds no strong reference to it; once the reference is cleared a click
            // does nothing.
            SoftReference<BaseActivity> sr = new SoftReference<>(activity);
            searchAction.setTag(sr);
            searchAction.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SoftReference<BaseActivity> sr = (SoftReference<BaseActivity>) v.getTag();
                    BaseActivity a = sr.get();
                    if (a != null) {
                        a.startFragment(VideoSearchFragment.class, ResizeInputActivity.class);
                    }
                }
            });
        }
    }

    /**
     * Does nothing when the fragment is null, is detached so that getActivity returns null, or is
     * hosted by an activity that is not a BaseActivity.
     */
    public static void addSearchAction(BaseFragment fragment, ToolbarStyle style) {
        if (fragment == null) return;
        FragmentActivity context = fragment.getActivity();
        if (context instanceof BaseActivity) {
            BaseActivity activity = (BaseActivity) context;
            SearchToolbarHelper.addSearchAction(activity, activity.getToolbar(), style);
        }
    }

    /**
     * Follows the same setup steps as addSearchAction with a fixed input layout. Afterwards the
     * clear views and the action view are synced once with the current text, and listener may be
     * null.
     */
    public static void addSearchInput(final BaseActivity activity,
                                      Toolbar toolbar, final SearchListener listener) {
        if (activity == null || toolbar == null) return;
        LayoutInflater inflater = LayoutInflater.from(activity);
        final View searchView = inflater.inflate(
                R.layout.view_main_toolbar_search_input, toolbar, false);
        if (searchView == null) return;

        View centerContainer = activity.findViewById(R.id.toolbar_center_container);
        if (centerContainer != null) {
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT);
            // Only the left margin is set, to the toolbar height plus 10dp; the right margin stays
            // zero.
            lp.leftMargin = activity.getResources().getDimensionPixelSize(R.dimen.toolbar_height)
                    + activity.dp2px(10f);
            centerContainer.setLayoutParams(lp);
        }

        searchView.setLayoutParams(new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        activity.setToolbarCenterCustomView(searchView);

        final EditText input = (EditText) activity.findViewById(R.id.search_input);
        if (input != null) {
            input.requestFocus();
            input.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    // Only the search action hides the keyboard and reports the search. Returning
                    // false leaves the default handling for every action.
                    if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                        InputMethodManager imm = (InputMethodManager)
                                v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                        if (imm != null) imm.hideSoftInputFromWindow(
                                input.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                        // The search key reports the trimmed text even when it is empty: "  cpr "
                        // becomes "cpr" and "   " becomes "". The action view, by contrast, is
                        // disabled for empty text.
                        if (listener != null)
                            listener.onSearch(input.getText().toString().trim());
                    }
                    return false;
                }
            });
            // Whitespace-only text counts as empty, which hides both clear views and disables the
            // action view; any other text shows them and enables it.
            input.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    String content = s.toString().trim();
                    // The views are looked up again on every change instead of being cached, so
                    // each one may be absent.
                    View clear = activity.findViewById(R.id.search_input_clear);
                    View cleari = activity.findViewById(R.id.search_input_clear_icon);
                    View action = activity.findViewById(R.id.search_action);
                    if (TextUtils.isEmpty(content)) {
                        if (clear != null) clear.setVisibility(View.INVISIBLE);
                        if (cleari != null) cleari.setVisibility(View.INVISIBLE);
                        if (action != null) action.setEnabled(false);
                    } else {
                        if (clear != null) clear.setVisibility(View.VISIBLE);
                        if (cleari != null) cleari.setVisibility(View.VISIBLE);
                        if (action != null) action.setEnabled(true);
                    }
                }
            });
        }

        // The watcher fires only on later edits, so the initial visibility and enabled state are
        // set here from the current text, with a missing input treated as empty.
        View clearIcon = activity.findViewById(R.id.search_input_clear_icon);
        if (clearIcon != null) {
            String inputContent = input == null ? "" : input.getText().toString().trim();
            if (TextUtils.isEmpty(inputContent)) clearIcon.setVisibility(View.INVISIBLE);
            else clearIcon.setVisibility(View.VISIBLE);
        }

        View clear = activity.findViewById(R.id.search_input_clear);
        if (clear != null) {
            String inputContent = input == null ? "" : input.getText().toString().trim();
            if (TextUtils.isEmpty(inputContent)) clear.setVisibility(View.INVISIBLE);
            else clear.setVisibility(View.VISIBLE);
            clear.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Setting empty text also fires the watcher, which hides the clear views and
                    // disables the action, before the empty search is reported; nothing is
                    // reported when the input is missing.
                    EditText input = (EditText) activity.findViewById(R.id.search_input);
                    if (input != null) input.setText("");
                    if (listener != null && input != null)
                        listener.onSearch("");
                }
            });
        }

        View action = activity.findViewById(R.id.search_action);
        if (action != null) {
            String inputContent = input == null ? "" : input.getText().toString().trim();
            action.setEnabled(!TextUtils.isEmpty(inputContent));
            action.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The keyboard is hidden and the trimmed text reported only when the input
                    // exists; this view stays disabled while the text is empty.
                    EditText input = (EditText) activity.findViewById(R.id.search_input);
                    InputMethodManager imm = (InputMethodManager)
                            v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm != null && input != null) imm.hideSoftInputFromWindow(
                            input.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    if (listener != null && input != null)
                        listener.onSearch(input.getText().toString().trim());
                }
            });
        }
    }

    /**
     * Does nothing unless the fragment is attached to a BaseActivity, whose own toolbar is then
     * used.
     */
    public static void addSearchInput(BaseFragment fragment, SearchListener listener) {
        if (fragment == null) return;
        FragmentActivity context = fragment.getActivity();
        if (context instanceof BaseActivity) {
            BaseActivity activity = (BaseActivity) context;
            addSearchInput(activity, activity.getToolbar(), listener);
        }
    }
}
