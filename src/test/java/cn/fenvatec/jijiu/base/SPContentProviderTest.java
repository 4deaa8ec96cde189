/*
 * Checks that other processes can read the login state: the SP content provider answers getType on
 * its isLogin URI with "true" or "false". The provider is registered under its authority, and the
 * answer follows saveLoginInfo and clearLoginInfo. Any other path gives null.
 */
package cn.fenvatec.jijiu.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.ContentResolver;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SPContentProviderTest {

    @Test
    public void otherProcessesReadTheLoginStateThroughTheMimeType() {
        Robolectric.setupContentProvider(SP.SPContentProvider.class, "cn.fenvatec.jijiu.SharedPreferences");
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        Uri isLogin = Uri.parse("content://cn.fenvatec.jijiu.SharedPreferences/isLogin");

        assertEquals("false", resolver.getType(isLogin));
        // Saving with null info still reads as logged in, so the answer depends on a login being
        // saved, not on its contents.
        SP.getInstance2().saveLoginInfo(null, 1);
        assertEquals("true", resolver.getType(isLogin));
        SP.getInstance2().clearLoginInfo();
        assertEquals("false", resolver.getType(isLogin));
        assertNull(resolver.getType(Uri.parse("content://cn.fenvatec.jijiu.SharedPreferences/other")));
    }
}
