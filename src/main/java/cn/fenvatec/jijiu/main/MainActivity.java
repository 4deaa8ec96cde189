package cn.fenvatec.jijiu.main;

import androidx.drawerlayout.widget.DrawerLayout;

import cn.fenvatec.jijiu.base.JjBaseActivity;

/**
 * The main screen, opened by the welcome screen once the privacy policy is accepted.
 */
public class MainActivity extends JjBaseActivity {

    /**
     * The drawer that holds the user center; null while the screen has none.
     */
    public DrawerLayout drawerLayout;

    public void closeUserCenter() {
        if (drawerLayout != null) drawerLayout.closeDrawers();
    }
}
