package unnamed;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView.ItemAnimator;
import androidx.recyclerview.widget.RecyclerView.ViewHolder;

/**
 * RecyclerView 控件列表项的增删改移动画基类
 *
 */
public abstract class ItemChangeAnimator extends ItemAnimator {
    /**
     * Defaults to true; when false, f returns true for every holder.
     */
    public boolean supportsChangeAnimations = true;

    /**
     * 动画执行完后回调此方法,处理动画执行完毕提交viewHolder
     */
    public final void dispatchAddFinished(ViewHolder item) {
        onAddFinished(item);
        // The subclass hook always runs before h(item). The other three finished dispatchers keep
        // the same order.
        h(item);
    }

    /**
     * 开始执行“添加”动画
     */
    public final void dispatchAddStarting(ViewHolder item) {
        onAddStarting(item);
    }


    /**
     * 动画执行完后回调此方法,处理动画执行完毕提交viewHolder
     */
    public final void dispatchChangeFinished(ViewHolder item, boolean oldItem) {
        onChangeFinished(item, oldItem);
        h(item);
    }

    /**
     * 开始执行“修改”动画
     */
    public final void dispatchChangeStarting(ViewHolder item, boolean oldItem) {
        onChangeStarting(item, oldItem);
    }

    /**
     * 动画执行完后回调此方法,处理动画执行完毕提交viewHolder
     */
    public final void dispatchRemoveFinished(ViewHolder item) {
        onRemoveFinished(item);
        h(item);
    }

    /**
     * 开始执行“删除”动画
     */
    public final void dispatchRemoveStarting(ViewHolder item) {
        onRemoveStarting(item);
    }

    /**
     * 动画执行完后回调此方法,处理动画执行完毕提交viewHolder
     */
    public final void dispatchMoveFinished(ViewHolder item) {
        onMoveFinished(item);
        h(item);
    }

    /**
     * 开始执行“移动”动画
     */
    public final void dispatchMoveStarting(ViewHolder item) {
        onMoveStarting(item);
    }

    /**
     * 设置是否支持“变更”动画,默认开启
     */
    public void setSupportsChangeAnimations(boolean supportsChangeAnimations) {
        this.supportsChangeAnimations = supportsChangeAnimations;
    }


    /**
     * 动画执行结束回调“添加操作”<br/>
     * {@link #dispatchAddFinished} 中会调用
     * @param item 添加得数据条目
     */
    public void onAddFinished(ViewHolder item) {
    }

    /**
     * 动画开始前会回调“添加操作”<br/>
     * {@link #dispatchAddStarting} 中会调用
     * @param item 添加得数据条目
     */
    public void onAddStarting(ViewHolder item) {
    }

    /**
     * 动画执行结束会回调“变更操作”;<br/>
     * {@link #dispatchChangeFinished} 中会调用
     */
    public void onChangeFinished(ViewHolder item, boolean oldItem) {
    }

    /**
     * 动画开始执行前回调“变更操作”;<br/>
     * {@link #dispatchChangeStarting} 中会调用
     */
    public void onChangeStarting(ViewHolder item, boolean oldItem) {
    }

    /**
     * 动画执行完成回调“删除操作”;<br/>
     * {@link #dispatchRemoveFinished} 中会调用
     */
    public void onRemoveFinished(ViewHolder item) {
    }

    /**
     * 动画开始执行前回调“删除操作”;<br/>
     * {@link #dispatchRemoveStarting} 中会调用
     */
    public void onRemoveStarting(ViewHolder item) {
    }

    /**
     * 动画执行完成回调“移动操作”;<br/>
     * {@link #dispatchMoveFinished} 中会调用
     */
    public void onMoveFinished(ViewHolder item) {
    }

    /**
     * 动画开始执行前回调“移动操作”;<br/>
     * {@link #dispatchMoveStarting} 中会调用
     */
    public void onMoveStarting(ViewHolder item) {
    }

    /**
     * 不支持变更动画或条目已失效时返回true
     *
     * @return true / false
     */
    @Override
    public boolean f(ViewHolder item) {
        // Only the flag and the holder's invalid state decide the result.
        return !supportsChangeAnimations || item.isInvalid();
    }

    /**
     * 执行动画:删除;未被删除且位置发生变化时执行移动
     *
     * @return true 若执行了动画
     */
    @Override
    public boolean c(ViewHolder item, ItemAnimator.ItemHolderInfo beforeBounds, ItemAnimator.ItemHolderInfo fromXXX) {
        // beforeBounds must be non-null. A null fromXXX falls back to the view's current left and
        // top.
        int beforLeft = beforeBounds.left;
        int beforTop = beforeBounds.top;
        View view = item.itemView;
        int afterLeft = fromXXX == null ? view.getLeft() : fromXXX.left;
        int afterTop = fromXXX == null ? view.getTop() : fromXXX.top;
        // Removed items, and items whose position did not change, take the remove animation
        // instead of a move.
        if (item.isRemoved() || (beforLeft == afterLeft && beforTop == afterTop)) {
            return animateRemove(item);
        }
        // The view is laid out at its new position with its size unchanged, and then animated from
        // the old position.
        view.layout(afterLeft, afterTop, afterLeft + view.getWidth(), afterTop + view.getHeight());
        return animateMove(item, beforLeft, beforTop, afterLeft, afterTop);
    }

    public abstract boolean animateRemove(ViewHolder item);

    public abstract boolean animateMove(ViewHolder item, int fromX, int fromY, int toX, int toY);

    public abstract boolean animateAdd(ViewHolder item);

    public abstract boolean animateChangeDetail(ViewHolder oldHolder, ViewHolder newHolder, int fromLeft, int fromTop, int toLeft, int toTop);

    /**
     * 执行动画:添加
     *
     * @return true 若执行动画
     */
    @Override
    public boolean a(ViewHolder item, ItemAnimator.ItemHolderInfo fromPreInfo, ItemAnimator.ItemHolderInfo toXXX) {
        // A null fromPreInfo means there is no earlier position, so the item is animated as an
        // add. When it is non-null, toXXX must be non-null too.
        if (fromPreInfo == null || (fromPreInfo.left == toXXX.left && fromPreInfo.top == toXXX.top)) {
            return animateAdd(item);
        }
        return animateMove(item, fromPreInfo.left, fromPreInfo.top, toXXX.left, toXXX.top);
    }

    /**
     * 执行动画:移动
     *
     * @return true 若执行动画
     */
    @Override
    public boolean d(ViewHolder item, ItemAnimator.ItemHolderInfo beforeRemoveBounds, ItemAnimator.ItemHolderInfo afterAddBounds) {
        int removeToX = beforeRemoveBounds.left;
        int removeToY = beforeRemoveBounds.top;
        int addToX = afterAddBounds.left;
        int addToY = afterAddBounds.top;
        // With no movement, the item is finished at once through dispatchRemoveFinished, and false
        // reports that no animation is pending.
        if (removeToX == addToX && removeToY == addToY) {
            dispatchRemoveFinished(item);
            return false;
        }
        return animateMove(item, removeToX, removeToY, addToX, addToY);
    }

    /**
     * 执行动画:变更
     *
     * @return true 若执行动画
     */
    @Override
    public boolean b(ViewHolder oldHolder, ViewHolder newHolder, ItemAnimator.ItemHolderInfo beforeRemoveBounds, ItemAnimator.ItemHolderInfo afterAddBounds) {
        int fromX = beforeRemoveBounds.left;
        int fromY = beforeRemoveBounds.top;
        int toX, toY;
        // newHolder被忽略时沿用变更前的位置
        if (newHolder.shouldIgnore()) {
            toX = beforeRemoveBounds.left;
            toY = beforeRemoveBounds.top;
        } else {
            toX = afterAddBounds.left;
            toY = afterAddBounds.top;
        }
        // The target position differs from the start only when newHolder is not ignored.
        return animateChangeDetail(oldHolder, newHolder, fromX, fromY, toX, toY);
    }

}
