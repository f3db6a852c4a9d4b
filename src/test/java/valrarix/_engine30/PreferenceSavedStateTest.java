/*
 * Nests a colour preference's saved state inside a slider's saved state, writes the outer one to a
 * Parcel and reads it back through CREATOR. It checks that the slider's value and the inner colour
 * string both survive. setDataPosition(0) is needed because reading starts where writing stopped.
 */
package valrarix._engine30;

import static org.junit.Assert.assertEquals;

import android.os.Parcel;
import android.preference.Preference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PreferenceSavedStateTest {

	@Test
	public void savedStatesGoThroughAParcelWithTheirSuperState() {
		PreferenceColor.SavedState color = new PreferenceColor.SavedState(Preference.BaseSavedState.EMPTY_STATE);
		color.color = "0.0 1.0 0.0 0.5";
		PreferenceSlider.SavedState slider = new PreferenceSlider.SavedState(color);
		slider.value = 2.5f;

		Parcel parcel = Parcel.obtain();
		slider.writeToParcel(parcel, 0);
		parcel.setDataPosition(0);
		PreferenceSlider.SavedState back = PreferenceSlider.SavedState.CREATOR.createFromParcel(parcel);
		parcel.recycle();

		assertEquals(2.5f, back.value, 0);
		assertEquals("0.0 1.0 0.0 0.5", ((PreferenceColor.SavedState) back.getSuperState()).color);
	}
}
