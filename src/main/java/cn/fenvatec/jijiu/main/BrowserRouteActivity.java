package cn.fenvatec.jijiu.main;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.dalritec.core.base.BaseActivity;

import unnamed.WebHost;

public final class BrowserRouteActivity extends BaseActivity<WebHost>{

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The toolbar is cleared and hidden, because this activity finishes on every path and has
        // nothing of its own to show.
        setToolbarBackgroundColor(0);
        View view = getToolbar();
        if (view != null) {
            view.setVisibility(View.GONE);
        }
        Intent intent = getIntent();
        handleRouteIntent(intent);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls return this newer intent instead of the one that
        // first launched the activity.
        setIntent(intent);
        handleRouteIntent(intent);
    }

    public final void finishSilently(){
        finish();
        // Zero animations make closing invisible, so the router never flashes on screen.
        overridePendingTransition(0,0);
    }

    public final void handleRouteIntent(Intent intent){
        if(intent == null){
            finishSilently();
            return;
        }
        Uri uri = intent.getData();
        if(uri == null){
            finishSilently();
            return;
        }
        String scheme = uri.getScheme();

        if(TextUtils.isEmpty(scheme)){
            finishSilently();
            return;
        }

        String host = uri.getHost();
        if(TextUtils.isEmpty(host)){
            finishSilently();
            return;
        }

        String path = uri.getPath();
        Bundle extras = intent.getExtras();
        if ("yl".equals(scheme) && "jijiu".equals(host) && "/welcome".equals(path)) {
            Intent welcome = new Intent(this, WelcomeActivity.class);
            welcome.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(welcome);
        }

        // The activity finishes even after starting the welcome screen, so it never stays on the
        // back stack.
        finishSilently();
    }
}
