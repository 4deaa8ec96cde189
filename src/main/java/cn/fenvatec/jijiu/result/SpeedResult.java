/*
 * Pairs a View with a float speed and a selection flag, starting at 1.0f and unselected; unlike
 * the other results here it does not extend YLResult.
 */
package cn.fenvatec.jijiu.result;

import android.view.View;

public class SpeedResult {
	private View view;

	private boolean select = false;
	private float speed = 1.0f;

	public float getSpeed() {
		return speed;
	}

	public View getView() {
		return view;
	}

	public boolean isSelect() {
		return select;
	}

	public void setSelect(boolean select) {
		this.select = select;
	}

	public void setSpeed(float speed) {
		this.speed = speed;
	}

	public void setView(View view) {
		this.view = view;
	}
}
