/*
 * Turns media-button key-down events into ShortVideoManager controller calls: play and play/pause
 * start the controller, and pause stops it. Other key codes, key-up events and intents without a
 * KeyEvent are only logged.
 */
package com.dalritec.core.live;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;

import unnamed.Logger2;
import unnamed.ShortVideoManager;

public class ShortVideoMediaControlReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // A null intent is tolerated: it logs null and falls through with no KeyEvent.
        String intentAction = intent == null ? null : intent.toString();
        Logger2.debug("MediaControlReceiver", intentAction);
        KeyEvent keyEvent = intent == null ? null :
                (KeyEvent) intent.getParcelableExtra(
                        Intent.EXTRA_KEY_EVENT);

        if (keyEvent != null && keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
            int keyCode = keyEvent.getKeyCode();
            if (keyCode == KeyEvent.KEYCODE_MEDIA_PLAY) {
                ShortVideoManager.getInstance().startController();
            } else if (keyCode == KeyEvent.KEYCODE_MEDIA_PAUSE) {
                ShortVideoManager.getInstance().stopController();
            } else if (keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE) {
                ShortVideoManager.getInstance().startController();
            }
        }
    }
}
