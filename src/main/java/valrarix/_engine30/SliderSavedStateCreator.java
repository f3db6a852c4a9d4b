/*
 * Rebuilds PreferenceSlider.SavedState objects from a Parcel through its Parcel constructor and
 * allocates typed arrays; createFromParcel and newArray only forward to the two helper methods.
 */
package valrarix._engine30;

import android.os.Parcel;
import android.os.Parcelable;

class SliderSavedStateCreator implements Parcelable.Creator<PreferenceSlider.SavedState>
{
	public PreferenceSlider.SavedState createSavedState(Parcel in)
	{
		return new PreferenceSlider.SavedState(in);
	}

	public PreferenceSlider.SavedState[] newSavedStateArray(int size)
	{
		return new PreferenceSlider.SavedState[size];
	}

	@Override
	public PreferenceSlider.SavedState createFromParcel(Parcel in)
	{
		return createSavedState(in);
	}

	@Override
	public PreferenceSlider.SavedState[] newArray(int size)
	{
		return newSavedStateArray(size);
	}
}
