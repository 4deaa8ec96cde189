package cn.fenvatec.jijiu.main;

import cn.fenvatec.jijiu.base.JjBaseActivity;

/**
 * The main screen, opened by the welcome screen once the privacy policy is accepted.
 */
public class MainActivity extends JjBaseActivity {
}
