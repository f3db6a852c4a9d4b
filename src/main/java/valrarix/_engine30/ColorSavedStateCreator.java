/*
 * Rebuilds PreferenceColor.SavedState objects from a Parcel and allocates arrays of them; the two
 * Parcelable.Creator overrides only forward to the two helper methods.
 */
package valrarix._engine30;

import android.os.Parcel;
import android.os.Parcelable;

class ColorSavedStateCreator implements Parcelable.Creator<PreferenceColor.SavedState>
{
	public PreferenceColor.SavedState createSavedState(Parcel in)
	{
		return new PreferenceColor.SavedState(in);
	}

	public PreferenceColor.SavedState[] newSavedStateArray(int size)
	{
		return new PreferenceColor.SavedState[size];
	}

	@Override
	public PreferenceColor.SavedState createFromParcel(Parcel in)
	{
		return createSavedState(in);
	}

	@Override
	public PreferenceColor.SavedState[] newArray(int size)
	{
		return newSavedStateArray(size);
	}
}
