/*
 * Shows a list in a popup whose subclass builds itself while the base constructor is still
 * running. The constructor stores the content view, its context and the list, then calls
 * setArguments, initViews, initData and initListeners in that order, so views exist before data
 * fills them and before listeners are wired.
 */
package unnamed;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.PopupWindow;

import java.util.List;

/**
 * A PopupWindow that shows a list: the subclass reads its arguments, finds its views, fills them
 * and wires its listeners, all from the constructor.
 */
public abstract class BaseDialog<T> extends PopupWindow {
    public View contentView;
    public Context context;
    public List<T> list;

    public BaseDialog(View contentView, int width, int height, boolean focusable, List<T> list, Object... args) {
        super(contentView, width, height, focusable);
        this.contentView = contentView;
        this.context = contentView.getContext();
        this.list = list;
        // A background drawable, here fully transparent, is what lets an outside-touchable popup
        // close on a touch outside it on older Android releases.
        setBackgroundDrawable(new ColorDrawable(0));
        setOutsideTouchable(true);
        // These hooks run before the subclass's own field initializers, so a value a hook stores
        // in a field that also has an initializer is overwritten afterwards.
        setArguments(args);
        initViews();
        initData();
        initListeners();
    }

    public abstract void setArguments(Object... args);

    public abstract void initData();

    public abstract void initListeners();

    public abstract void initViews();

    public View findView(int id) {
        return contentView.findViewById(id);
    }
}
