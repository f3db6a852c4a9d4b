/*
 * Names the parts of a crop frame that a touch can grab, or None.
 */
package valrarix._engine30;

public enum CropHandle {

	None,
	Inside,
	TopLeft,
	Top,
	TopRight,
	Left,
	Right,
	BottomLeft,
	Bottom,
	BottomRight
}
