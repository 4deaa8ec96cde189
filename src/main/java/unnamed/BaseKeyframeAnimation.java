package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * Tracks progress over a list of pv keyframes and computes a value of type A. The empty, single or
 * list strategy is fixed in the constructor from the list size.
 */
public abstract class BaseKeyframeAnimation<K, A> {

  public interface AnimationListener {
    void onAnimationUpdate();
  }

  public final List<AnimationListener> listeners = new ArrayList<>(1);
  public boolean isFrozen = false;
  public rv<A> valueCallback;
  public float progress = 0f;
  /**
   * -1 means the value has not been read from the wrapper yet. Each bound is cached on first use
   * and never refreshed.
   */
  public float startProgress = -1f;
  public float endProgress = -1f;

  public final KeyframeWrapper<K> keyframeWrapper;

  public A cachedValue = null;

  public BaseKeyframeAnimation(List<? extends pv<K>> keyframes) {
    keyframeWrapper = wrap(keyframes);
  }

  public void addListener(AnimationListener listener) {
    listeners.add(listener);
  }

  public pv<K> getCurrentKeyframe() {
    sp.a("BaseKeyframeAnimation#getCurrentKeyframe");
    pv<K> keyframe = keyframeWrapper.getCurrentKeyframe();
    sp.b("BaseKeyframeAnimation#getCurrentKeyframe");
    return keyframe;
  }

  /**
   * Returns the progress into the current keyframe after its interpolator has been applied.
   */
  public float getInterpolatedProgress() {
    pv<K> keyframe = getCurrentKeyframe();
    // When h() is true, the interpolator is not consulted and the result is 0.
    if (keyframe.h()) {
      return 0f;
    }
    return keyframe.d.getInterpolation(getLinearProgress());
  }

  /**
   * Returns the linear progress into the current frame.
   */
  public float getLinearProgress() {
    if (isFrozen) {
      return 0f;
    }
    pv<K> keyframe = getCurrentKeyframe();
    if (keyframe.h()) {
      return 0f;
    }
    // Worked example: e() 0.2, b() 0.6 and progress 0.4 give 0.5.
    return (progress - keyframe.e())
        / (keyframe.b() - keyframe.e());
  }

  public final float getStartProgress() {
    if (startProgress == -1f) {
      startProgress = keyframeWrapper.getStartProgress();
    }
    return startProgress;
  }

  public float getEndProgress() {
    if (endProgress == -1f) {
      endProgress = keyframeWrapper.getEndProgress();
    }
    return endProgress;
  }

  public float getProgress() {
    return progress;
  }

  public A getValue() {
    final float interpolatedProgress = getInterpolatedProgress();
    // A value callback disables the cache, so the value is recomputed on every call. isCachedValid
    // also records the current state, so call it once per lookup.
    if (valueCallback == null && keyframeWrapper.isCachedValid(interpolatedProgress)) {
      return cachedValue;
    }
    final A value = getValue(getCurrentKeyframe(), interpolatedProgress);
    cachedValue = value;
    return value;
  }

  public void notifyListeners() {
    for (int i = 0; i < listeners.size(); i++) {
      listeners.get(i).onAnimationUpdate();
    }
  }

  /**
   * Computes the value for the given keyframe at the given interpolated progress.
   */
  public abstract A getValue(pv<K> keyframe,
                                float interpolatedKeyframeProgress);

  public void setProgress(float progress) {
    // With no keyframes, progress stays at 0 and listeners are never notified.
    if (keyframeWrapper.isEmpty()) {
      return;
    }
    // Clamped to the wrapper range; for example, a range of 0.1 to 0.9 turns 1.2 into 0.9.
    if (progress < getStartProgress()) {
      progress = getStartProgress();
    } else if (progress > getEndProgress()) {
      progress = getEndProgress();
    }
    // An unchanged progress skips the wrapper update and the notification.
    if (progress == this.progress) {
      return;
    }
    this.progress = progress;
    if (keyframeWrapper.updateProgress(progress)) {
      notifyListeners();
    }
  }

  public void setValueCallback(rv<A> valueCallback) {
    if (this.valueCallback != null) {
      // The previous callback gets c(null) before the new one gets c(this).
      this.valueCallback.c(null);
    }
    this.valueCallback = valueCallback;
    if (valueCallback != null) {
      valueCallback.c(this);
    }
  }

  public void freeze() {
    // After freezing, linear progress is always 0; nothing here unfreezes.
    isFrozen = true;
  }

  public interface KeyframeWrapper<T> {
    /**
     * @return True if listeners should be notified.
     */
    boolean updateProgress(float progress);
    pv<T> getCurrentKeyframe();
    boolean isEmpty();
    float getStartProgress();
    float getEndProgress();
    boolean isCachedValid(float progress);
  }

  public static <T> KeyframeWrapper<T> wrap(List<? extends pv<T>> keyframes) {
    if (keyframes.isEmpty()) {
      return new EmptyKeyframeWrapper<>();
    }
    if (keyframes.size() == 1) {
      return new SingleKeyframeWrapper<>(keyframes);
    }
    return new ListKeyframeWrapper<>(keyframes);
  }

  public static final class EmptyKeyframeWrapper<T> implements KeyframeWrapper<T> {

    public EmptyKeyframeWrapper() { }

    @Override
    public boolean updateProgress(float progress) {
      return false;
    }

    @Override
    public pv<T> getCurrentKeyframe() {
      // Reached by getValue or getCurrentKeyframe on an empty list; setProgress returns before
      // calling it.
      throw new IllegalStateException("not implemented");
    }

    @Override
    public boolean isEmpty() {
      return true;
    }

    @Override
    public float getStartProgress() {
      return 0;
    }

    @Override
    public float getEndProgress() {
      return 1f;
    }

    @Override
    public boolean isCachedValid(float progress) {
      throw new IllegalStateException("not implemented");
    }
  }

  public static final class SingleKeyframeWrapper<T> implements KeyframeWrapper<T> {
    public final pv<T> keyframe;
    public float cachedProgress = -1;

    public SingleKeyframeWrapper(List<? extends pv<T>> keyframes) {
      keyframe = keyframes.get(0);
    }

    @Override
    public boolean updateProgress(float progress) {
      return !keyframe.h();
    }

    @Override
    public pv<T> getCurrentKeyframe() {
      return keyframe;
    }

    @Override
    public boolean isEmpty() {
      return false;
    }

    @Override
    public float getStartProgress() {
      return keyframe.e();
    }

    @Override
    public float getEndProgress() {
      return keyframe.b();
    }

    @Override
    public boolean isCachedValid(float progress) {
      // Only progress is compared because the single keyframe never changes.
      if (cachedProgress == progress) {
        return true;
      }
      cachedProgress = progress;
      return false;
    }
  }

  public static final class ListKeyframeWrapper<T> implements KeyframeWrapper<T> {
    public final List<? extends pv<T>> keyframes;
    public pv<T> currentKeyframe;
    public pv<T> cachedKeyframe = null;
    public float cachedProgress = -1f;

    public ListKeyframeWrapper(List<? extends pv<T>> keyframes) {
      this.keyframes = keyframes;
      // currentKeyframe is still null here, so findKeyframe skips nothing.
      currentKeyframe = findKeyframe(0f);
    }

    @Override
    public boolean updateProgress(float progress) {
      // Staying in the same keyframe notifies unless h() is true; moving to another keyframe
      // always notifies.
      if (currentKeyframe.a(progress)) {
        return !currentKeyframe.h();
      }

      currentKeyframe = findKeyframe(progress);
      return true;
    }

    @Override
    public pv<T> getCurrentKeyframe() {
      return currentKeyframe;
    }

    @Override
    public boolean isEmpty() {
      return false;
    }

    @Override
    public float getStartProgress() {
      return keyframes.get(0).e();
    }

    @Override
    public float getEndProgress() {
      return keyframes.get(keyframes.size() - 1).b();
    }

    /**
     * When there are multiple keyframes, the value can only be cached if the keyframe
     * and progress are identical.
     */
    @Override
    public boolean isCachedValid(float progress) {
      if (cachedKeyframe == currentKeyframe && cachedProgress == progress) {
        return true;
      }
      this.cachedKeyframe = currentKeyframe;
      this.cachedProgress = progress;
      return false;
    }

    public final pv<T> findKeyframe(float progress) {
      pv<T> lastKeyframe = keyframes.get(keyframes.size() - 1);
      if (progress >= lastKeyframe.e()) {
        return lastKeyframe;
      }

      // Skips the current keyframe, which updateProgress has already tested. With three keyframes,
      // only index 1 is tested, and index 0 is returned without a test.
      for (int i = keyframes.size() - 2; i >= 1; i--) {
        final pv<T> keyframe = keyframes.get(i);
        if (currentKeyframe == keyframe) {
          continue;
        }
        if (keyframe.a(progress)) {
          return keyframe;
        }
      }

      return keyframes.get(0);
    }
  }
}
