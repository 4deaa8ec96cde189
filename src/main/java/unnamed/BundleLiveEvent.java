package unnamed;

import android.os.Bundle;

import androidx.lifecycle.LiveData;

/**
 * 携带Bundle数据实体类
 *
 */
public class BundleLiveEvent extends LiveData<BundleLiveEvent> {


    public Bundle extras;
    public String action;

    public String getAction() {
        return action;
    }

    public Bundle getExtras() {
        return extras;
    }


    public void publish(String action, Bundle extras) {
        this.action = action;
        this.extras = extras;
        // action and extras are assigned before setValue(this), which passes this object as its
        // argument.
        setValue(this);
    }
}
