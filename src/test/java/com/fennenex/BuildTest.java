/*
 * Checks that R's ids still resolve to the entry names app_name and AppTheme in the built
 * resources, and that RobotoFontFactory can load its condensed font from the app's assets.
 */
package com.fennenex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Context;

import com.fennenex.factories.RobotoFontFactory;
import com.fennenex.mlbpamanager14.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BuildTest {

    @Test
    public void resourcesKeepTheirRIdsAndAssetsAreBuiltIn() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals("app_name", context.getResources().getResourceEntryName(R.string.app_name));
        assertEquals("AppTheme", context.getResources().getResourceEntryName(R.style.AppTheme));
        assertNotNull(new RobotoFontFactory(context).getCondensedFont());
    }
}
