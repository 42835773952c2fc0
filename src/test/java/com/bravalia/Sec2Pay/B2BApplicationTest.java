/*
 * Checks under Robolectric that starting the application stores it as the shared AppState context
 * and prepares Paper storage, so that a value written under a probe key reads back unchanged.
 */
package com.bravalia.Sec2Pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.robolectric.RuntimeEnvironment;
import io.paperdb.Paper;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class B2BApplicationTest {
    @Test
    public void onCreateSetsContextAndInitialisesPaper() {
        B2BApplication app = (B2BApplication) RuntimeEnvironment.getApplication();
        assertSame(app, appstate.AppState.context);
        Paper.book().write("probe", "value");
        assertEquals("value", Paper.book().read("probe"));
    }
}
