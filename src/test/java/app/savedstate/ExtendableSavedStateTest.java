/*
 * Checks that ExtendableSavedState keeps its map of named Bundles across a write to a Parcel and a
 * read back from it. The empty super-state is used so that only the map is exercised.
 */
package app.savedstate;

import static org.junit.Assert.assertEquals;

import android.os.Bundle;
import android.os.Parcel;

import androidx.customview.view.AbsSavedState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ExtendableSavedStateTest {

    @Test
    public void survivesAParcelRoundTrip() {
        ExtendableSavedState state = new ExtendableSavedState(AbsSavedState.EMPTY_STATE);
        Bundle first = new Bundle();
        first.putString("text", "one");
        Bundle second = new Bundle();
        second.putInt("count", 2);
        state.states.put("first", first);
        state.states.put("second", second);

        Parcel parcel = Parcel.obtain();
        state.writeToParcel(parcel, 0);
        // The read must start where the write began; without rewinding, createFromParcel would
        // read past the written data.
        parcel.setDataPosition(0);
        ExtendableSavedState restored = ExtendableSavedState.CREATOR.createFromParcel(parcel);
        parcel.recycle();

        // Both entries come back under their own keys, each with its own value type.
        assertEquals(2, restored.states.size());
        assertEquals("one", restored.states.get("first").getString("text"));
        assertEquals(2, restored.states.get("second").getInt("count"));
    }
}
