package unnamed;

import java.util.ArrayList;
import java.util.List;

public class ShapeAnimationGroup implements AnimationContent, BaseKeyframeAnimation.AnimationListener {
    public final boolean hidden;
    public final ShapeStrokeData.FillType type;
    /**
     * Nothing in this class removes entries, so added listeners stay for the group's lifetime.
     */
    public final List<BaseKeyframeAnimation.AnimationListener> listeners = new ArrayList<BaseKeyframeAnimation.AnimationListener>();
    public final String name;
    public final BaseKeyframeAnimation<?, Float> firstAnimation;
    public final BaseKeyframeAnimation<?, Float> secondAnimation;
    public final BaseKeyframeAnimation<?, Float> thirdAnimation;

    /**
     * Creates one animation per value and registers each with the layer. It then subscribes to all
     * three, so a change in any of them reaches this group's listeners.
     */
    public ShapeAnimationGroup(AnimationLayer layerModel, ShapeStrokeData shapeStrokeData) {
        name = shapeStrokeData.getName();
        hidden = shapeStrokeData.isHidden();
        type = shapeStrokeData.getType();

        firstAnimation = shapeStrokeData.getFirstValue().createAnimation();
        secondAnimation = shapeStrokeData.getSecondValue().createAnimation();
        thirdAnimation = shapeStrokeData.getThirdValue().createAnimation();

        layerModel.addAnimation(firstAnimation);
        layerModel.addAnimation(secondAnimation);
        layerModel.addAnimation(thirdAnimation);

        firstAnimation.addUpdateListener(this);
        secondAnimation.addUpdateListener(this);
        thirdAnimation.addUpdateListener(this);
    }

    @Override
    public void onValueChanged() {
        // Forwards in the order listeners were added; a listener added twice is called twice.
        for (int i = 0; i < listeners.size(); i++) {
            listeners.get(i).onValueChanged();
        }
    }

    @Override
    public void setContents(List<AnimationContent> contentsBefore, List<AnimationContent> contentsAfter) {
    }

    public void addListener(BaseKeyframeAnimation.AnimationListener listener) {
        listeners.add(listener);
    }

    public BaseKeyframeAnimation<?, Float> getSecondAnimation() {
        return secondAnimation;
    }

    public BaseKeyframeAnimation<?, Float> getThirdAnimation() {
        return thirdAnimation;
    }

    public BaseKeyframeAnimation<?, Float> getFirstAnimation() {
        return firstAnimation;
    }

    public ShapeStrokeData.FillType getType() {
        return type;
    }

    public boolean isHidden() {
        return hidden;
    }
}
