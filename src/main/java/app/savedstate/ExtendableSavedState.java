/*
 * Parcelable view state that carries a map of named Bundles along with the parent's saved state.
 * writeToParcel writes the parent state, the entry count, an array of keys and an array of
 * Bundles. The private parcel constructor reads them back in that same order and pairs keys with
 * Bundles by index, so both sides must change together. CREATOR passes the class loader through
 * when the framework supplies one.
 */
package app.savedstate;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.collection.SimpleArrayMap;
import androidx.customview.view.AbsSavedState;

public class ExtendableSavedState extends AbsSavedState
{
    /**
     * Each key is a name chosen by callers, and its value is the Bundle saved under that name.
     */
    public final SimpleArrayMap<String, Bundle> states;

    public static final Parcelable.Creator<ExtendableSavedState> CREATOR =
            new Parcelable.ClassLoaderCreator<ExtendableSavedState>()
            {
                @Override
                public ExtendableSavedState createFromParcel(Parcel in)
                {
                    return new ExtendableSavedState(in, null);
                }

                @Override
                public ExtendableSavedState createFromParcel(Parcel in, ClassLoader loader)
                {
                    return new ExtendableSavedState(in, loader);
                }

                @Override
                public ExtendableSavedState[] newArray(int size)
                {
                    return new ExtendableSavedState[size];
                }
            };

    private ExtendableSavedState(Parcel parcel, ClassLoader loader)
    {
        super(parcel, loader);

        // The count is read first, to size both arrays before readStringArray and readTypedArray
        // fill them.
        int N = parcel.readInt();
        String[] keys = new String[N];
        parcel.readStringArray(keys);
        Bundle[] states = new Bundle[N];
        parcel.readTypedArray(states, Bundle.CREATOR);

        this.states = new SimpleArrayMap<>(N);
        for (int i = 0; i < N; i++)
        {
            this.states.put(keys[i], states[i]);
        }
    }

    public ExtendableSavedState(Parcelable superState)
    {
        super(superState);
        states = new SimpleArrayMap<>();
    }

    @Override
    public String toString()
    {
        return "ExtendableSavedState{"
                + Integer.toHexString(System.identityHashCode(this))
                + " states=" + states
                + "}";
    }

    @Override
    public void writeToParcel(Parcel dest, int flag)
    {
        super.writeToParcel(dest, flag);

        // Keys and values are copied into parallel arrays by index, so the reader can rebuild the
        // same pairs.
        int N = states.size();
        dest.writeInt(N);
        String[] keys = new String[N];
        Bundle[] states = new Bundle[N];
        for (int i = 0; i < N; i++)
        {
            keys[i] = this.states.keyAt(i);
            states[i] = this.states.valueAt(i);
        }
        dest.writeStringArray(keys);
        dest.writeTypedArray(states, 0);
    }
}
