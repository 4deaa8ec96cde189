/*
 * Extends the JPush SDK's JCommonService without adding or overriding anything.
 */
package cn.fenvatec.jijiu.jpush;

import cn.jpush.android.service.JCommonService;

public class PushService extends JCommonService {
}
