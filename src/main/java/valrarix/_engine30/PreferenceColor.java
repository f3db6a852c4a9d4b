/*
 * A color preference stored as "r g b a" (FloatColor.toSpacedString, which FloatColor.parse reads
 * back). Its dialog picks hue, saturation, value and alpha on four bars over a preview, and its
 * widget swatch shows the stored color. The color picked in an open dialog survives a
 * configuration change in SavedState.
 */
package valrarix._engine30;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Parcel;
import android.os.Parcelable;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.SeekBar;

public class PreferenceColor extends DialogPreference implements SeekBar.OnSeekBarChangeListener {
	private final FloatColor picked = new FloatColor();
	private View preview;
	private SeekBar hue, saturation, value, alpha;

	public PreferenceColor(Context context, AttributeSet attrs) {
		super(context, attrs);
		setDialogLayoutResource(LayoutIds.color_picker);
		setWidgetLayoutResource(LayoutIds.preferencecolor_widget);
	}

	// Read afresh each time, since ResetColorsClickListener writes the file directly.
	private FloatColor getColor() {
		FloatColor color = new FloatColor();
		color.parse(getPersistedString("1 1 1 1"), 0, 1);
		return color;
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
	protected void onBindView(View view) {
		super.onBindView(view);
		view.findViewById(ViewIds.swatch).setBackgroundColor(getColor().toArgb());
	}

	@Override
	protected void onClick() {
		picked.copyFrom(getColor());
		super.onClick();
	}

	@Override
	protected void onBindDialogView(View view) {
		super.onBindDialogView(view);
		preview = view.findViewById(ViewIds.preview);
		hue = (SeekBar) view.findViewById(ViewIds.hue);
		saturation = (SeekBar) view.findViewById(ViewIds.saturation);
		value = (SeekBar) view.findViewById(ViewIds.value);
		alpha = (SeekBar) view.findViewById(ViewIds.alpha);
		float[] hsv = new float[3];
		Color.colorToHSV(picked.toArgb(), hsv);
		hue.setProgress(Math.round(hsv[0]));
		saturation.setProgress(Math.round(hsv[1] * 255));
		value.setProgress(Math.round(hsv[2] * 255));
		alpha.setProgress(Math.round(picked.alpha * 255));
		preview.setBackgroundColor(picked.toArgb());
		// Listening only from here on keeps the picked color exact until a bar moves.
		hue.setOnSeekBarChangeListener(this);
		saturation.setOnSeekBarChangeListener(this);
		value.setOnSeekBarChangeListener(this);
		alpha.setOnSeekBarChangeListener(this);
	}

	@Override
	public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
		float[] hsv = { hue.getProgress(), saturation.getProgress() / 255f, value.getProgress() / 255f };
		picked.setArgb(Color.HSVToColor(alpha.getProgress(), hsv));
		preview.setBackgroundColor(picked.toArgb());
	}

	@Override
	public void onStartTrackingTouch(SeekBar bar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar bar) {
	}

	@Override
	protected void onDialogClosed(boolean positiveResult) {
		String color = picked.toSpacedString();
		if (positiveResult && callChangeListener(color)) {
			persistString(color);
			notifyChanged();
		}
	}

	@Override
	protected Parcelable onSaveInstanceState() {
		SavedState state = new SavedState(super.onSaveInstanceState());
		state.color = picked.toSpacedString();
		return state;
	}

	@Override
	protected void onRestoreInstanceState(Parcelable state) {
		if (!(state instanceof SavedState)) {
			super.onRestoreInstanceState(state);
			return;
		}
		SavedState saved = (SavedState) state;
		picked.parse(saved.color, 0, 1);
		// Reopens a dialog that was showing, which then binds the picked color.
		super.onRestoreInstanceState(saved.getSuperState());
	}

	public static class SavedState extends BaseSavedState {
		public static final Parcelable.Creator<SavedState> CREATOR = new ColorSavedStateCreator();
		String color;

		SavedState(Parcelable superState) {
			super(superState);
		}

		SavedState(Parcel source) {
			super(source);
			color = source.readString();
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			super.writeToParcel(dest, flags);
			dest.writeString(color);
		}
	}
}
