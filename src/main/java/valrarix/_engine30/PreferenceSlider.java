/*
 * A number preference stored as the string the wallpaper parses. Its dialog moves a bar from min
 * to max in steps of step (plain min, max and step attributes in the preferences XML), labelled
 * with min, the chosen value and max. Whole numbers are stored without a fraction, so
 * Integer.parseInt reads them as well as Float.parseFloat. The value chosen in an open dialog
 * survives a configuration change in SavedState.
 */
package valrarix._engine30;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Parcel;
import android.os.Parcelable;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

public class PreferenceSlider extends DialogPreference implements SeekBar.OnSeekBarChangeListener {
	private final float min, max, step;
	private float picked;
	private TextView center;

	public PreferenceSlider(Context context, AttributeSet attrs) {
		super(context, attrs);
		min = Float.parseFloat(attrs.getAttributeValue(null, "min"));
		max = Float.parseFloat(attrs.getAttributeValue(null, "max"));
		step = Float.parseFloat(attrs.getAttributeValue(null, "step"));
		setDialogLayoutResource(LayoutIds.value_slider);
	}

	static String format(float v) {
		return v == (int) v ? Integer.toString((int) v) : Float.toString(v);
	}

	@Override
	protected Object onGetDefaultValue(TypedArray a, int index) {
		return a.getString(index);
	}

	@Override
	protected void onSetInitialValue(boolean restorePersistedValue, Object defaultValue) {
		if (!restorePersistedValue) {
			persistString((String) defaultValue);
		}
	}

	@Override
	protected void onClick() {
		picked = Float.parseFloat(getPersistedString(format(min)));
		super.onClick();
	}

	@Override
	protected void onBindDialogView(View view) {
		super.onBindDialogView(view);
		((TextView) view.findViewById(ViewIds.SliderLabelLeft)).setText(format(min));
		((TextView) view.findViewById(ViewIds.SliderLabelRight)).setText(format(max));
		center = (TextView) view.findViewById(ViewIds.SliderLabelCenter);
		SeekBar bar = (SeekBar) view.findViewById(ViewIds.SliderBar);
		bar.setMax(Math.round((max - min) / step));
		// The bar keeps its progress within 0..max, so the value lands on the nearest step in range.
		bar.setProgress(Math.round((picked - min) / step));
		onProgressChanged(bar, bar.getProgress(), false);
		bar.setOnSeekBarChangeListener(this);
	}

	@Override
	public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
		picked = min + progress * step;
		center.setText(format(picked));
	}

	@Override
	public void onStartTrackingTouch(SeekBar bar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar bar) {
	}

	@Override
	protected void onDialogClosed(boolean positiveResult) {
		String value = format(picked);
		if (positiveResult && callChangeListener(value)) {
			persistString(value);
			notifyChanged();
		}
	}

	@Override
	protected Parcelable onSaveInstanceState() {
		SavedState state = new SavedState(super.onSaveInstanceState());
		state.value = picked;
		return state;
	}

	@Override
	protected void onRestoreInstanceState(Parcelable state) {
		if (!(state instanceof SavedState)) {
			super.onRestoreInstanceState(state);
			return;
		}
		SavedState saved = (SavedState) state;
		picked = saved.value;
		// Reopens a dialog that was showing, which then binds the picked value.
		super.onRestoreInstanceState(saved.getSuperState());
	}

	public static class SavedState extends BaseSavedState {
		public static final Parcelable.Creator<SavedState> CREATOR = new SliderSavedStateCreator();
		float value;

		SavedState(Parcelable superState) {
			super(superState);
		}

		SavedState(Parcel source) {
			super(source);
			value = source.readFloat();
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			super.writeToParcel(dest, flags);
			dest.writeFloat(value);
		}
	}
}
