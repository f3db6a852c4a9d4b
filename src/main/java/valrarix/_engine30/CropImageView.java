/*
 * Shows an image inside a crop frame with a fixed aspect ratio, which the user moves by dragging
 * inside it and resizes by dragging an edge or corner. handleTouch checks where a press lands
 * against the view's current bounds to pick a CropHandle. Each move then adds the raw pointer
 * delta to dragDeltaX/dragDeltaY and requests a layout. setFrame, run by that layout, turns the
 * pending drag into a new scale and offsets, clears the drag and sets the view's real bounds. The
 * fields are state shared by these two paths, so a drag takes effect only when layout runs.
 */
package valrarix._engine30;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.ImageView;

public class CropImageView extends ImageView implements TouchTarget {

	/**
	 * Width divided by height of the frame; setFrame derives origH as origW / aspectRatio.
	 */
	protected float aspectRatio = 1;
	/**
	 * Lower bound for scale in every resize case; setMinScale keeps it within 0 to 1.
	 */
	protected float minScale = 0.25f;
	/**
	 * Raw screen coordinates of the previous event, used to get each move's delta independent of
	 * the view's own bounds, which change during a drag.
	 */
	protected float lastTouchX = 0;
	protected float lastTouchY = 0;
	/**
	 * Pointer travel summed since the last setFrame; setFrame consumes it and sets it back to
	 * zero.
	 */
	protected float dragDeltaX = 0;
	protected float dragDeltaY = 0;
	/**
	 * Size of the area passed to setFrame minus the background drawable's padding; the frame is
	 * fitted inside it.
	 */
	protected int calculatedMaxWidth = 0;
	protected int calculatedMaxHeight = 0;
	/**
	 * Position of the frame's left and top within that area, measured from the l and t given to
	 * setFrame.
	 */
	protected float xOffset = 0;
	protected float yOffset = 0;
	/**
	 * Size of the frame as a fraction of the largest frame that fits the area, 1 meaning full
	 * size.
	 */
	protected float scale = 1;
	/**
	 * Handle being dragged right now; only this one drives setFrame, and it returns to None on any
	 * action other than down or move.
	 */
	protected CropHandle activeHandle = CropHandle.None;
	/**
	 * Handle picked by the last press; unlike activeHandle it survives the release, and only reset
	 * clears it.
	 */
	protected CropHandle grabbedHandle = CropHandle.None;	
	/**
	 * System slop distance, added on both sides of every hit band so edges are easier to grab.
	 */
	protected final int touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();

	public CropImageView(Context context) {
		super(context);
	}


	/**
	 * Restores the full-size frame at the area's top-left and drops pending drag; requestLayout
	 * makes setFrame apply it.
	 */
	public void reset() {
		scale = 1;
		xOffset = 0;
		yOffset = 0;
		grabbedHandle = CropHandle.None;
		dragDeltaX = 0;
		dragDeltaY = 0;

		requestLayout();
	}

	@Override
	public void handleTouch(MotionEvent event, int xDisplacement, int yDisplacement, Rect additionalTouchArea) {

		// A press chooses the handle. The bands below are built from getLeft()/getTop(), so
		// xDisplacement and yDisplacement must bring the event's view-local coordinates into that
		// same space.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
		
			lastTouchX = event.getRawX();
			lastTouchY = event.getRawY();
			
			// Each gesture starts with no pending drag.
			dragDeltaX = 0;
			dragDeltaY = 0;
			
			int paddingL = getPaddingLeft();
			int paddingR = getPaddingRight();
			int paddingT = getPaddingTop();
			int paddingB = getPaddingBottom();
			
			int myL = getLeft();
			int myR = getRight();
			int myT = getTop();
			int myB = getBottom();

			float xCurrent = event.getX() + xDisplacement;
			float yCurrent = event.getY() + yDisplacement;
			
			// Find which edge, corner or the inside of the frame was touched
			activeHandle = CropHandle.None;

			// Left band runs from additionalTouchArea.left plus slop outside the left edge to
			// padding plus slop inside it; with left 100, padding 20, slop 8 and extra area 16, x
			// from 76 to 128 qualifies.
			if (xCurrent <= myL + paddingL + touchSlop) {
				
				// Beyond the extended outer limit nothing is grabbed and the handle stays None.
				if (xCurrent >= myL - additionalTouchArea.left - touchSlop) {
				
					// Within a side band the vertical position picks the top corner, bottom corner
					// or plain edge; the top test runs first, so on a frame short enough for the
					// bands to overlap the top corner wins.
					if (yCurrent <= myT + paddingT + touchSlop) {
						
						if (yCurrent >= myT - additionalTouchArea.top - touchSlop) {
							
							activeHandle = CropHandle.TopLeft;
						}
					}
					else if (yCurrent >= myB - paddingB - touchSlop) {
						
						if (yCurrent <= myB + additionalTouchArea.bottom + touchSlop) {
							
							activeHandle = CropHandle.BottomLeft;
						}
					}
					else {
						
						activeHandle = CropHandle.Left;
					}
				}
			} 
			else if (xCurrent >= myR - paddingR - touchSlop) {
				
				// Right band mirrors the left one; the left test runs first, so on a narrow frame
				// where both bands overlap the left side is chosen.
				if (xCurrent <= myR + additionalTouchArea.right + touchSlop) {
					
					if (yCurrent <= myT + paddingT + touchSlop) {
						
						if (yCurrent >= myT - additionalTouchArea.top - touchSlop) {
							
							activeHandle = CropHandle.TopRight;
						}
					} 
					else if (yCurrent >= myB - paddingB - touchSlop) {
						
						if (yCurrent <= myB + additionalTouchArea.bottom + touchSlop) {
							
							activeHandle = CropHandle.BottomRight;
						}
					} 
					else {
						
						activeHandle = CropHandle.Right;
					}
				}
			} 
			else {	
				// Between the side bands a touch picks the top or bottom edge, or the inside when
				// neither vertical band matches.
				if (yCurrent <= myT + paddingT + touchSlop) {
				
					if (yCurrent >= myT - additionalTouchArea.top - touchSlop) {
						
						activeHandle = CropHandle.Top;
					}
				} 
				else if (yCurrent >= myB - paddingB - touchSlop) {
					
					if (yCurrent <= myB + additionalTouchArea.bottom + touchSlop) {
						
						activeHandle = CropHandle.Bottom;
					}
				} else {
					
					activeHandle = CropHandle.Inside;
				}
			}
			
			grabbedHandle = activeHandle;
		
		} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
			
			// Delta from the previous event in raw screen coordinates.
			float dX = event.getRawX() - lastTouchX;
			float dY = event.getRawY() - lastTouchY;
			
			lastTouchX = event.getRawX();
			lastTouchY = event.getRawY();
			
			// Deltas accumulate until the next setFrame, so several moves before one layout are
			// applied together.
			dragDeltaX += dX;
			dragDeltaY += dY;

			// A layout is requested only when a handle is held and the pointer actually moved.
			if(activeHandle != CropHandle.None && (dX != 0 || dY != 0)) {

				requestLayout();
			}
		} else {

			// Up, cancel or any other action ends the drag; drag not yet laid out is then
			// discarded by setFrame because no case matches None.
			activeHandle = CropHandle.None;
		}
	}

	
	public float getAspectRatio() {
		
		return aspectRatio;
	}

	public int getCalculatedMaxHeight() {
		
		return calculatedMaxHeight;
	}


	public int getCalculatedMaxWidth() {
		
		return calculatedMaxWidth;
	}


	public float getMinScale() {
		
		return minScale;
	}


	public float getScale() {
		
		return scale;
	}


	/**
	 * Truncated to whole pixels, as the frame bounds are in setFrame.
	 */
	public int getXOffset() {
		
		return (int)xOffset;
	}


	public int getYOffset() {
		
		return (int)yOffset;
	}


	/**
	 * Non-positive ratios are ignored since setFrame divides by aspectRatio; no layout is
	 * requested here, so a new ratio shows at the next layout.
	 */
	public void setAspectRatio(float ratio) {
		
		if(ratio > 0) {
			
			aspectRatio = ratio;
		}
	}
	

	/**
	 * Takes the bounds from layout as the area the frame may use, places the crop frame inside it
	 * and passes the adjusted bounds to ImageView.
	 */
	@Override
	protected boolean setFrame(int l, int t, int r, int b) {

		// The background drawable's padding stays outside the frame on every side; with no
		// background the Rect stays all zero.
		Rect bgPadding = new Rect();
		Drawable backgroundDrawable = getBackground();
		
		if(backgroundDrawable != null) {
			
			backgroundDrawable.getPadding(bgPadding);
		}

		calculatedMaxWidth = (r - l) - (bgPadding.left + bgPadding.right);
		calculatedMaxHeight = (b - t) - (bgPadding.top + bgPadding.bottom);

		// Base frame is the largest rectangle of aspectRatio fitting the area: for a 400 by 300
		// area at ratio 1, origH starts at 400, exceeds 300, and both become 300.
		float origW = calculatedMaxWidth;
		float origH = origW / aspectRatio;

		if(origH > calculatedMaxHeight) {
		
			origH = calculatedMaxHeight;
			origW = origH * aspectRatio;
		}

		// Move or resize the frame according to the grabbed handle and the accumulated drag
		switch(activeHandle) {

			// Moving keeps the scale and clamps the offset so the frame stays inside the area; an
			// axis the frame already fills is not moved. A 150-wide frame in a 400-wide area gets
			// xOffset 0 to 250.
			case Inside:
			
				if(scale * origW < calculatedMaxWidth) {

					float maxDelta = calculatedMaxWidth - (scale * origW);
					xOffset = Utility.clamp(xOffset + dragDeltaX, 0, maxDelta);
				}
				
				if(scale * origH < calculatedMaxHeight) {

					float maxDelta = calculatedMaxHeight - (scale * origH);
					yOffset = Utility.clamp(yOffset + dragDeltaY, 0, maxDelta);
				}
			
			break;
			
			case Top:
	
				// Dragging the top edge down shrinks the frame: height loses the drag, the bottom
				// edge stays put, and half the width loss goes to xOffset to keep it centred. From
				// scale 1 and height 300, a drag of 60 gives height 240, scale 0.8, yOffset 60 and
				// xOffset plus 30.
				if(dragDeltaY > 0) {
					
					float oldScale = scale;

					// Bottom edge position, held fixed while the top moves.
					float currY = (bgPadding.top + t + yOffset) + scale * origH;
					
					float minScaledH = scale * origH - Utility.clamp(dragDeltaY, 0, scale * origH);
					scale = Utility.clamp(minScaledH / origH, minScale, 1);

					float scaledWDiff = (oldScale * origW) - (scale * origW);
					
					yOffset = currY - t - bgPadding.top - scale * origH;
					
					xOffset += scaledWDiff * 0.5f;
				}
				else if(dragDeltaY < 0) {
					
					// Dragging up grows the frame, capped by the height the full width allows and
					// by the space above the fixed bottom edge.
					float oldScale = scale;
					float oldScaledH = scale * origH;
					
					float currY = (bgPadding.top + t + yOffset) + scale * origH;
					float maxH = calculatedMaxWidth / aspectRatio;

					if(currY - maxH < bgPadding.top + t) {
						
						maxH = currY - (bgPadding.top + t);
					}
					
					float maxScaledH = scale * origH - dragDeltaY; // Subtract because dragDeltaY is negative
					float minScaledH = Utility.clamp(maxScaledH, oldScaledH, maxH);

					scale = Utility.clamp(minScaledH / origH, minScale, 1);

					float scaledWDiff = (scale * origW) - (oldScale * origW);
					
					yOffset = currY - t - bgPadding.top - scale * origH;
					
					// Growth shifts the frame left by half the width gain, then the clamp keeps it
					// within the area's width.
					xOffset -= scaledWDiff * 0.5f;

					xOffset = Utility.clamp(xOffset, 0, calculatedMaxWidth - scale * origW);
				}
				
			break;
			
			case Bottom:
			
				// Dragging the bottom up shrinks with the top edge fixed, so yOffset is untouched
				// and only the width loss is recentred.
				if(dragDeltaY < 0) {

					float oldScale = scale;
					
					float maxScaledH = scale * origH + Utility.clamp(dragDeltaY, -1 * origH * scale, 0);					
					scale = Utility.clamp(maxScaledH / origH, minScale, 1);
					
					float scaledWDiff = (oldScale * origW) - (scale * origW);

					xOffset += scaledWDiff * 0.5f;
				}
				else if(dragDeltaY > 0) {

					float oldScale = scale;
					float oldScaledH = scale * origH;

					// Downward growth is capped by the full-width height and by the space below
					// the current top edge.
					float maxH = calculatedMaxWidth / aspectRatio;

					if((bgPadding.top + t + yOffset) + maxH > b - bgPadding.bottom) {
						
						maxH = (b - bgPadding.bottom) - (bgPadding.top + t + yOffset);
					}
					
					float maxScaledH = scale * origH + dragDeltaY;
					float minScaledH = Utility.clamp(maxScaledH, oldScaledH, maxH);

					scale = Utility.clamp(minScaledH / origH, minScale, 1);
					
					float scaledWDiff = (scale * origW) - (oldScale * origW);
					
					xOffset = Utility.clamp(xOffset - scaledWDiff * 0.5f, 0, calculatedMaxWidth - scale * origW);
				}
				
			break;
			
			case Left:
			
				// Left and right mirror top and bottom with the axes swapped: width follows the
				// drag, Left keeps the right edge fixed, and the height change is centred through
				// yOffset.
				if(dragDeltaX > 0) {
					
					float oldScale = scale;	
					
					float currX = (bgPadding.left + l + xOffset) + scale * origW;					
					
					float minScaledW = scale * origW - Utility.clamp(dragDeltaX, 0, scale * origW);
					scale = Utility.clamp(minScaledW / origW, minScale, 1);
					
					float scaledHDiff = (oldScale * origH) - (scale * origH);
					
					xOffset = currX - l - bgPadding.left - scale * origW;
					
					yOffset += scaledHDiff * 0.5f;
				}
				else if(dragDeltaX < 0) {
					
					float oldScale = scale;
					float oldScaledW = scale * origW;
					
					float currX = (bgPadding.left + l + xOffset) + scale * origW;
					// Leftward growth is capped by the width the full height allows and by the
					// space left of the fixed right edge.
					float maxW = calculatedMaxHeight * aspectRatio;
					
					if(currX - maxW < bgPadding.left + l) {
						
						maxW = currX - (bgPadding.left + l);
					}
					
					float maxScaledW = scale * origW - dragDeltaX; // Subtract because dragDeltaX is negative
					float minScaledW = Utility.clamp(maxScaledW, oldScaledW, maxW);

					scale = Utility.clamp(minScaledW / origW, minScale, 1);

					float scaledHDiff = (scale * origH) - (oldScale * origH);

					xOffset = currX - l - bgPadding.left - scale * origW;
					
					yOffset -= scaledHDiff * 0.5f;
					
					yOffset = Utility.clamp(yOffset, 0, calculatedMaxHeight - scale * origH);
				}
				
			break;

			case Right:
			
				// Dragging the right edge in shrinks with the left edge fixed; only the height
				// change is recentred.
				if(dragDeltaX < 0) {
					
					float oldScale = scale;

					float maxScaledW = scale * origW + Utility.clamp(dragDeltaX, -1 * origW * scale, 0);
					scale = Utility.clamp(maxScaledW / origW, minScale, 1);

					float scaledHDiff = (oldScale * origH) - (scale * origH);

					yOffset += scaledHDiff * 0.5f;
				}
				else if(dragDeltaX > 0) {
					
					float oldScale = scale;
					float oldScaledW = scale * origW;

					// Rightward growth is capped by the full-height width and by the space right
					// of the left edge.
					float maxW = calculatedMaxHeight * aspectRatio;

					if((bgPadding.left + l + xOffset) + maxW > r - bgPadding.right) {
						
						maxW = (r - bgPadding.right) - (bgPadding.left + l + xOffset);
					}
					
					float maxScaledW = scale * origW + dragDeltaX;
					float minScaledW = Utility.clamp(maxScaledW, oldScaledW, maxW);

					scale = Utility.clamp(minScaledW / origW, minScale, 1);

					float scaledHDiff = (scale * origH) - (oldScale * origH);
					
					yOffset = Utility.clamp(yOffset - scaledHDiff * 0.5f, 0, calculatedMaxHeight - scale * origH);
				}
				
			break;
			
			case TopLeft:
			
				// Corners change both axes through one scale. Moving the top-left corner down and
				// right shrinks, taking the smaller axis scale so the stronger inward drag wins,
				// while both offsets hold the bottom-right corner fixed.
				if(dragDeltaX >= 0 && dragDeltaY >= 0) {
			
					float currX = (bgPadding.left + l + xOffset) + scale * origW;
					float currY = (bgPadding.top + t + yOffset) + scale * origH;
					
					float minScaledW = scale * origW - Utility.clamp(dragDeltaX, 0, scale * origW);
					float minScaledH = scale * origH - Utility.clamp(dragDeltaY, 0, scale * origH);
					
					float scale1 = Utility.clamp(minScaledW / origW, minScale, 1);
					float scale2 = Utility.clamp(minScaledH / origH, minScale, 1);
					scale = Math.min(scale1, scale2);
					
					xOffset = currX - l - bgPadding.left - scale * origW;
					yOffset = currY - t - bgPadding.top - scale * origH;
				}
				else if(dragDeltaX <= 0 && dragDeltaY <= 0) {
			
					// Moving up and left grows: the room is the distance from the fixed
					// bottom-right corner to the area edges, and the larger axis scale is taken.
					float currX = (bgPadding.left + l + xOffset) + scale * origW;
					float currY = (bgPadding.top + t + yOffset) + scale * origH;

					float currW = currX - l - bgPadding.left;
					float currH = currY - t - bgPadding.top;

					if(currX - currW < bgPadding.left + l) {
						
						currW = currX - (bgPadding.left + l);
					}
					
					if(currY - currH < bgPadding.top + t) {
		
						currH = currY - (bgPadding.top + t);
					}
					
					// Fits the room to the aspect ratio by cutting the longer side, so a 200 by
					// 120 room at ratio 1 becomes 120 by 120.
					if(currW / aspectRatio > currH) {
		
						currW = currH * aspectRatio;
					} else {
		
						currH = currW / aspectRatio;
					}
					
					float minScaledW = Utility.clamp(scale * origW - dragDeltaX, scale * origW, currW);
					float minScaledH = Utility.clamp(scale * origH - dragDeltaY, scale * origH, currH);

					float scale1 = Utility.clamp(minScaledW / origW, minScale, 1);
					float scale2 = Utility.clamp(minScaledH / origH, minScale, 1);
					scale = Math.max(scale1, scale2);

					xOffset = currX - l - bgPadding.left - scale * origW;
					yOffset = currY - t - bgPadding.top - scale * origH;
				}
				
			// A corner drag whose axes point opposite ways, such as right and up here, fits
			// neither branch and is discarded when the drag is cleared below.
			break;

			case TopRight:
			
				// Top-right shrinks with the bottom-left fixed: xOffset stays, and yOffset holds
				// the bottom edge.
				if(dragDeltaX <= 0 && dragDeltaY >= 0) {
			
					float currY = (bgPadding.top + t + yOffset) + scale * origH;
					
					float minScaledW = scale * origW + Utility.clamp(dragDeltaX, -1 * origW * scale, 0);
					float minScaledH = scale * origH - Utility.clamp(dragDeltaY, 0, scale * origH);
					
					float scale1 = Utility.clamp(minScaledW / origW, minScale, 1);
					float scale2 = Utility.clamp(minScaledH / origH, minScale, 1);
					scale = Math.min(scale1, scale2);
					
					yOffset = currY - t - bgPadding.top - scale * origH;
				}
				else if(dragDeltaX >= 0 && dragDeltaY <= 0) {
			
					// Growth toward the top-right measures room from the fixed left edge to the
					// area's right and from the fixed bottom up to the area's top.
					float currX = (bgPadding.left + l + xOffset);
					float currY = (bgPadding.top + t + yOffset) + scale * origH;

					float currW = calculatedMaxWidth;
					float currH = currY - t - bgPadding.top;

					if(currX + currW > r - bgPadding.right) {
						
						currW = (r - bgPadding.right) - currX;
					}
					
					if(currY - currH < bgPadding.top + t) {
		
						currH = currY - (bgPadding.top + t);
					}
					
					if(currW / aspectRatio > currH) {
		
						currW = currH * aspectRatio;
					} else {
		
						currH = currW / aspectRatio;
					}

					float minScaledW = Utility.clamp(scale * origW + dragDeltaX, scale * origW, currW);
					float minScaledH = Utility.clamp(scale * origH - dragDeltaY, scale * origH, currH);
					
					float scale1 = Utility.clamp(minScaledW / origW, minScale, 1);
					float scale2 = Utility.clamp(minScaledH / origH, minScale, 1);
					scale = Math.max(scale1, scale2);
					
					yOffset = currY - t - bgPadding.top - scale * origH;
				}
				
			break;
			
			case BottomLeft:
			
				// Bottom-left keeps the top-right corner fixed, so only xOffset moves.
				if(dragDeltaX >= 0 && dragDeltaY <= 0) {
			
					float currX = (bgPadding.left + l + xOffset) + scale * origW;
					
					float minScaledW = scale * origW - Utility.clamp(dragDeltaX, 0, scale * origW);
					float minScaledH = scale * origH + Utility.clamp(dragDeltaY, -1 * origH * scale, 0);
					
					float scale1 = Utility.clamp(minScaledW / origW, minScale, 1);
					float scale2 = Utility.clamp(minScaledH / origH, minScale, 1);
					scale = Math.min(scale1, scale2);
					
					xOffset = currX - l - bgPadding.left - scale * origW;
				}
				else if(dragDeltaX <= 0 && dragDeltaY >= 0) {
		
					float currX = (bgPadding.left + l + xOffset) + scale * origW;
					float currY = (bgPadding.top + t + yOffset);

					float currW = currX - l - bgPadding.left;
					float currH = calculatedMaxHeight;
					
					if(currX - currW < bgPadding.left + l) {
						
						currW = currX - (bgPadding.left + l);
					}
					
					if(currY + currH > b - bgPadding.bottom) {
		
						currH = (b - bgPadding.bottom) - currY;
					}
					
					if(currW / aspectRatio > currH) {
		
						currW = currH * aspectRatio;
					} else {
		
						currH = currW / aspectRatio;
					}
					
					float minScaledW = Utility.clamp(scale * origW - dragDeltaX, scale * origW, currW);
					float minScaledH = Utility.clamp(scale * origH + dragDeltaY, scale * origH, currH);

					float scale1 = Utility.clamp(minScaledW / origW, minScale, 1);
					float scale2 = Utility.clamp(minScaledH / origH, minScale, 1);
					scale = Math.max(scale1, scale2);
					
					xOffset = currX - l - bgPadding.left - scale * origW;
				}
				
			break;
			
			case BottomRight:
			
				// Bottom-right keeps the top-left corner fixed, so only the scale changes.
				if(dragDeltaX <= 0 && dragDeltaY <= 0) {
				
					float minScaledW = scale * origW + Utility.clamp(dragDeltaX, -1 * origW * scale, 0);
					float minScaledH = scale * origH + Utility.clamp(dragDeltaY, -1 * origH * scale, 0);
					
					float scale1 = Utility.clamp(minScaledW / origW, minScale, 1);
					float scale2 = Utility.clamp(minScaledH / origH, minScale, 1);
					scale = Math.min(scale1, scale2);
				}
				else if(dragDeltaX >= 0 && dragDeltaY >= 0) {
			
					// Room for growth runs from the frame's top-left to the area's bottom-right.
					float currX = (bgPadding.left + l + xOffset);
					float currY = (bgPadding.top + t + yOffset);
					
					float currW = calculatedMaxWidth;
					float currH = calculatedMaxHeight;
		
					if(currX + currW > r - bgPadding.right) {
						
						currW = (r - bgPadding.right) - currX;
					}
					
					if(currY + currH > b - bgPadding.bottom) {
		
						currH = (b - bgPadding.bottom) - currY;
					}
					
					if(currW / aspectRatio > currH) {
		
						currW = currH * aspectRatio;
					} else {
		
						currH = currW / aspectRatio;
					}

					float minScaledW = Utility.clamp(scale * origW + dragDeltaX, scale * origW, currW);
					float minScaledH = Utility.clamp(scale * origH + dragDeltaY, scale * origH, currH);

					float scale1 = Utility.clamp(minScaledW / origW, minScale, 1);
					float scale2 = Utility.clamp(minScaledH / origH, minScale, 1);
					scale = Math.max(scale1, scale2);
				}
			
			break;
		}

		// Each layout consumes the pending drag; keeping it would apply the same movement again on
		// the next layout.
		dragDeltaX = 0.0f;
		dragDeltaY = 0.0f;

		// The offsets place the frame, and the background padding is added back so the content is
		// origW*scale by origH*scale. With l 0, xOffset 30, width 240 and padding 10 per side,
		// left is 30 and right 290.
		int lAdjusted = (int)(l + xOffset);
		int tAdjusted = (int)(t + yOffset);
		int rAdjusted = (int)(l + xOffset + (origW * scale) + bgPadding.left + bgPadding.right);
		int bAdjusted = (int)(t + yOffset + (origH * scale) + bgPadding.top + bgPadding.bottom);
		
		return super.setFrame(lAdjusted, tAdjusted, rAdjusted, bAdjusted);
	}

	
	/**
	 * The current scale is not adjusted here; the new floor applies at the next resize step.
	 */
	public void setMinScale(float minScale) {
		
		this.minScale = Utility.clamp(minScale, 0, 1);
	}
}
