package valrarix._engine30;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.NinePatchDrawable;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.ImageView;

public class CropImageView extends ImageView implements TouchTarget {

	protected float aspectRatio = 1;
	protected float minScale = 0.25f;
	protected float touchStartX = 0;
	protected float touchStartY = 0;
	protected float dragDeltaX = 0;
	protected float dragDeltaY = 0;
	protected int calculatedMaxWidth = 0;
	protected int calculatedMaxHeight = 0;
	protected float xOffset = 0;
	protected float yOffset = 0;
	protected float scale = 1;
	protected CropHandle activeHandle = CropHandle.None;
	protected CropHandle grabbedHandle = CropHandle.None;	
	protected final int touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();

	public CropImageView(Context context) {
		super(context);
	}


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

		if (event.getAction() == MotionEvent.ACTION_DOWN) {
		
			touchStartX = event.getRawX();
			touchStartY = event.getRawY();
			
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

			float extraX = xDisplacement;
			float extraY = yDisplacement;

			float xCurrent = event.getX() + extraX;
			float yCurrent = event.getY() + extraY;
			
			// Find which edge, corner or the inside of the frame was touched
			activeHandle = CropHandle.None;

			if (xCurrent <= myL + paddingL + touchSlop) {
				
				if (xCurrent >= myL - additionalTouchArea.left - touchSlop) {
				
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
			
			float dX = event.getRawX() - touchStartX;
			float dY = event.getRawY() - touchStartY;
			
			touchStartX = event.getRawX();
			touchStartY = event.getRawY();
			
			dragDeltaX += dX;
			dragDeltaY += dY;

			if(activeHandle != CropHandle.None && (dX != 0 || dY != 0)) {

				requestLayout();
			}
		} else {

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


	public int getXOffset() {
		
		return (int)xOffset;
	}


	public int getYOffset() {
		
		return (int)yOffset;
	}


	public void setAspectRatio(float ratio) {
		
		if(ratio > 0) {
			
			aspectRatio = ratio;
		}
	}
	

	@Override
	protected boolean setFrame(int l, int t, int r, int b) {

		Rect bgPadding = new Rect();
		NinePatchDrawable backgroundDrawable = (NinePatchDrawable)getBackground();
		
		if(backgroundDrawable != null) {
			
			backgroundDrawable.getPadding(bgPadding);
		}

		calculatedMaxWidth = (r - l) - (bgPadding.left + bgPadding.right);
		calculatedMaxHeight = (b - t) - (bgPadding.top + bgPadding.bottom);

		float origW = calculatedMaxWidth;
		float origH = origW / aspectRatio;

		if(origH > calculatedMaxHeight) {
		
			origH = calculatedMaxHeight;
			origW = origH * aspectRatio;
		}

		// Move or resize the frame according to the grabbed handle and the accumulated drag
		switch(activeHandle) {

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
	
				if(dragDeltaY > 0) {
					
					float oldScale = scale;

					float currY = (bgPadding.top + t + yOffset) + scale * origH;
					
					float minScaledH = scale * origH - Utility.clamp(dragDeltaY, 0, scale * origH);
					scale = Utility.clamp(minScaledH / origH, minScale, 1);

					float scaledWDiff = (oldScale * origW) - (scale * origW);
					
					float minY = currY - t - bgPadding.top - scale * origH;
					yOffset = minY;
					
					xOffset += scaledWDiff * 0.5f;
				}
				else if(dragDeltaY < 0) {
					
					float oldScale = scale;
					float oldScaledH = scale * origH;
					
					float currY = (bgPadding.top + t + yOffset) + scale * origH;
					float currW = calculatedMaxWidth / aspectRatio;

					if(currY - currW < bgPadding.top + t) {
						
						currW = currY - (bgPadding.top + t);
					}
					
					float maxScaledH = scale * origH - dragDeltaY; // Subtract because dragDeltaY is negative
					float minScaledH = Utility.clamp(maxScaledH, oldScaledH, currW);

					scale = Utility.clamp(minScaledH / origH, minScale, 1);

					float scaledWDiff = (scale * origW) - (oldScale * origW);
					
					float minY = currY - t - bgPadding.top - scale * origH;
					yOffset = minY;
					
					xOffset -= scaledWDiff * 0.5f;

					xOffset = Utility.clamp(xOffset, 0, calculatedMaxWidth - scale * origW);
				}
				
			break;
			
			case Bottom:
			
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

					float currW = calculatedMaxWidth / aspectRatio;

					if((bgPadding.top + t + yOffset) + currW > b - bgPadding.bottom) {
						
						currW = (b - bgPadding.bottom) - (bgPadding.top + t + yOffset);
					}
					
					float maxScaledH = scale * origH + dragDeltaY;
					float minScaledH = Utility.clamp(maxScaledH, oldScaledH, currW);

					scale = Utility.clamp(minScaledH / origH, minScale, 1);
					
					float scaledWDiff = (scale * origW) - (oldScale * origW);
					
					xOffset = Utility.clamp(xOffset - scaledWDiff * 0.5f, 0, calculatedMaxWidth - scale * origW);
				}
				
			break;
			
			case Left:
			
				if(dragDeltaX > 0) {
					
					float oldScale = scale;	
					
					float currX = (bgPadding.left + l + xOffset) + scale * origW;					
					
					float minScaledW = scale * origW - Utility.clamp(dragDeltaX, 0, scale * origW);
					scale = Utility.clamp(minScaledW / origW, minScale, 1);
					
					float scaledHDiff = (oldScale * origH) - (scale * origH);
					
					float minX = currX - l - bgPadding.left - scale * origW;
					xOffset = minX;
					
					yOffset += scaledHDiff * 0.5f;
				}
				else if(dragDeltaX < 0) {
					
					float oldScale = scale;
					float oldScaledW = scale * origW;
					
					float currX = (bgPadding.left + l + xOffset) + scale * origW;
					float currH = calculatedMaxHeight * aspectRatio;
					
					if(currX - currH < bgPadding.left + l) {
						
						currH = currX - (bgPadding.left + l);
					}
					
					float maxScaledW = scale * origW - dragDeltaX; // Subtract because dragDeltaX is negative
					float minScaledW = Utility.clamp(maxScaledW, oldScaledW, currH);

					scale = Utility.clamp(minScaledW / origW, minScale, 1);

					float scaledHDiff = (scale * origH) - (oldScale * origH);

					float minX = currX - l - bgPadding.left - scale * origW;
					xOffset = minX;
					
					yOffset -= scaledHDiff * 0.5f;
					
					yOffset = Utility.clamp(yOffset, 0, calculatedMaxHeight - scale * origH);
				}
				
			break;

			case Right:
			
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

					float currH = calculatedMaxHeight * aspectRatio;

					if((bgPadding.left + l + xOffset) + currH > r - bgPadding.right) {
						
						currH = (r - bgPadding.right) - (bgPadding.left + l + xOffset);
					}
					
					float maxScaledW = scale * origW + dragDeltaX;
					float minScaledW = Utility.clamp(maxScaledW, oldScaledW, currH);

					scale = Utility.clamp(minScaledW / origW, minScale, 1);

					float scaledHDiff = (scale * origH) - (oldScale * origH);
					
					yOffset = Utility.clamp(yOffset - scaledHDiff * 0.5f, 0, calculatedMaxHeight - scale * origH);
				}
				
			break;
			
			case TopLeft:
			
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

					float minX = currX - l - bgPadding.left - scale * origW;
					float minY = currY - t - bgPadding.top - scale * origH;
					xOffset = minX;
					yOffset = minY;
				}
				
			break;

			case TopRight:
			
				if(dragDeltaX <= 0 && dragDeltaY >= 0) {
			
					float currY = (bgPadding.top + t + yOffset) + scale * origH;
					
					float minScaledW = scale * origW + Utility.clamp(dragDeltaX, -1 * origW * scale, 0);
					float minScaledH = scale * origH - Utility.clamp(dragDeltaY, 0, scale * origH);
					
					float scale1 = Utility.clamp(minScaledW / origW, minScale, 1);
					float scale2 = Utility.clamp(minScaledH / origH, minScale, 1);
					scale = Math.min(scale1, scale2);
					
					float minY = currY - t - bgPadding.top - scale * origH;
					yOffset = minY;
				}
				else if(dragDeltaX >= 0 && dragDeltaY <= 0) {
			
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
					
					float minY = currY - t - bgPadding.top - scale * origH;
					yOffset = minY;
				}
				
			break;
			
			case BottomLeft:
			
				if(dragDeltaX >= 0 && dragDeltaY <= 0) {
			
					float currX = (bgPadding.left + l + xOffset) + scale * origW;
					
					float minScaledW = scale * origW - Utility.clamp(dragDeltaX, 0, scale * origW);
					float minScaledH = scale * origH + Utility.clamp(dragDeltaY, -1 * origH * scale, 0);
					
					float scale1 = Utility.clamp(minScaledW / origW, minScale, 1);
					float scale2 = Utility.clamp(minScaledH / origH, minScale, 1);
					scale = Math.min(scale1, scale2);
					
					float minX = currX - l - bgPadding.left - scale * origW;
					xOffset = minX;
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
					
					float minX = currX - l - bgPadding.left - scale * origW;
					xOffset = minX;
				}
				
			break;
			
			case BottomRight:
			
				if(dragDeltaX <= 0 && dragDeltaY <= 0) {
				
					float minScaledW = scale * origW + Utility.clamp(dragDeltaX, -1 * origW * scale, 0);
					float minScaledH = scale * origH + Utility.clamp(dragDeltaY, -1 * origH * scale, 0);
					
					float scale1 = Utility.clamp(minScaledW / origW, minScale, 1);
					float scale2 = Utility.clamp(minScaledH / origH, minScale, 1);
					scale = Math.min(scale1, scale2);
				}
				else if(dragDeltaX >= 0 && dragDeltaY >= 0) {
			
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

		dragDeltaX = 0.0f;
		dragDeltaY = 0.0f;

		int lAdjusted = (int)(l + xOffset);
		int tAdjusted = (int)(t + yOffset);
		int rAdjusted = (int)(l + xOffset + (origW * scale) + bgPadding.left + bgPadding.right);
		int bAdjusted = (int)(t + yOffset + (origH * scale) + bgPadding.top + bgPadding.bottom);
		
		return super.setFrame(lAdjusted, tAdjusted, rAdjusted, bAdjusted);
	}

	
	public void setMinScale(float scale) {
		
		minScale = Utility.clamp(scale, 0, 1);
	}
}
