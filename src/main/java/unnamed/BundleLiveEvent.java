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
        // action and extras are assigned before j(this), which passes this same object as its
        // argument.
        j(this);
    }
}
