package app.build;

import static org.junit.Assert.assertEquals;

import org.robolectric.RuntimeEnvironment;

import android.content.Context;

import freshbytes.sliceeat.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The build's resources and manifest load: the app's Context resolves the app's own string. */
@RunWith(RobolectricTestRunner.class)
public class AndroidBuildTest {

    @Test
    public void appResourcesLoad() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals("freshbytes.sliceeat", context.getPackageName());
        assertEquals("SliceEat", context.getString(R.string.app_name));
    }
}
