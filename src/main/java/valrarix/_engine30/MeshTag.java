/*
 * Stores a position, an up vector and a forward vector per animation frame and derives a rotation
 * quaternion and a position for each frame. The protected setters fill the three arrays; the
 * getters copy one frame's vector out through blendTag, which logs and returns (0,0,1) for an
 * invalid frame. getAnimQuat and getAnimPos build both per-frame arrays on first call and never
 * rebuild them, so every frame must be set before either is first called.
 */
package valrarix._engine30;

public class MeshTag
{
	private String name;
	private FloatColor animQuats[] = null;
	private FloatColor animPos[] = null;
	
	/**
	 * Reused by the FloatColor overload of getTagPos and allocated on first use.
	 */
	private Vector3 tempVec;
	
	public final int frameCount;
	private final float[] tagPositions;
	private final float[] tagUps;
	private final float[] tagForwards;
	
	public MeshTag(int frameCount)
	{
		this.frameCount = frameCount;
		tagPositions = new float[this.frameCount*3];
		tagUps = new float[this.frameCount*3];
		tagForwards = new float[this.frameCount*3];
	}
	

	
	/**
	 * Each frame's side axis is cross(up, forward); the three axes go to QuatMath.basisToQuat
	 * unnormalized and the quaternion is normalized afterwards, while positions are stored with
	 * w=1.
	 */
	private void buildFrames()
	{
		this.animQuats = new FloatColor[frameCount];
		this.animPos = new FloatColor[frameCount];
		Vector3 tempSideDir = new Vector3();
		Vector3 tempUpDir = new Vector3();
		Vector3 tempForwardDir = new Vector3();
		for(int keyframe=0; keyframe<frameCount; keyframe++)
		{
			this.getTagUp(tempUpDir, keyframe);
			this.blendTag(tempForwardDir, keyframe, -1, 0.0f, tagForwards);
			Vector3.cross(tempSideDir, tempUpDir, tempForwardDir);
			
			this.animQuats[keyframe] = new FloatColor();
			QuatMath.basisToQuat(this.animQuats[keyframe], tempSideDir, tempUpDir, tempForwardDir);
			QuatMath.normalize(this.animQuats[keyframe]);
			
			this.animPos[keyframe] = new FloatColor();
			this.getTagPos(this.animPos[keyframe], keyframe);
		}
	}
	
	
	/**
	 * Copies frame keyframe's vector from srcArray, or blends it linearly toward secondaryKeyframe
	 * by lerpAmount. Every caller in this class passes -1 and 0, so only the copying branch runs
	 * here. With lerpAmount 0.25 and x values 0 and 4 the blend gives 0*0.75 + 4*0.25 = 1.
	 */
	private void blendTag(Vector3 dest, int keyframe, int secondaryKeyframe, float lerpAmount, float[] srcArray)
	{
		if(keyframe*3 >= srcArray.length || keyframe < 0)
		{
			Log2.error("ERROR: Tried to get tag value on invalid frame " + keyframe);
			dest.set(0, 0, 1.0f);
			return;
		}
		// Amounts below 0.001 count as no blend, so the second frame is not even checked.
		if(lerpAmount < 0.001 || secondaryKeyframe == -1)
		{
			// Do not do a lerp operation, since it's not necessary
			dest.set(srcArray[keyframe*3], srcArray[keyframe*3+1], srcArray[keyframe*3+2]);
		}
		else if(secondaryKeyframe*3 >= srcArray.length || secondaryKeyframe < 0 ||
				lerpAmount > 1.0f || lerpAmount < 0)
		{
			Log2.error("ERROR: Tried to get tag value with invalid blend info!  " +
					"blendNum=" + secondaryKeyframe + " blendAmount=" + lerpAmount);
			dest.set(0, 0, 1.0f);
		}
		else
		{
			float frame1x = srcArray[keyframe*3];
			float frame1y = srcArray[keyframe*3+1];
			float frame1z = srcArray[keyframe*3+2];
			float frame2x = srcArray[secondaryKeyframe*3];
			float frame2y = srcArray[secondaryKeyframe*3+1];
			float frame2z = srcArray[secondaryKeyframe*3+2];
			
			float inverseLerp = 1.0f - lerpAmount;
			dest.x = frame1x*inverseLerp + frame2x*lerpAmount;
			dest.y = frame1y*inverseLerp + frame2y*lerpAmount;
			dest.z = frame1z*inverseLerp + frame2z*lerpAmount;
		}
	}
	
	
	
	/**
	 * Indexes the arrays without checking keyframe, so an out-of-range frame throws instead of
	 * logging.
	 */
	public String describe(int keyframe)
	{
		return "Tag Pos " + tagPositions[keyframe*3+0] + " " + tagPositions[keyframe*3+1] + " " + tagPositions[keyframe*3+2]
				+ "   Up: " + tagUps[keyframe*3+0] + " " + tagUps[keyframe*3+1] + " " + tagUps[keyframe*3+2]
				+ "   Fw: " + tagForwards[keyframe*3+0] + " " + tagForwards[keyframe*3+1] + " " + tagForwards[keyframe*3+2];
	}
	
	protected void setTagPos(float x, float y, float z, int keyframe)
	{
		int offset = keyframe*3;
		tagPositions[offset] = x;
		tagPositions[offset+1] = y;
		tagPositions[offset+2] = z;
	}
	public void getTagPos(Vector3 dest, int startKeyframe)
	{
		blendTag(dest, startKeyframe, -1, 0.0f, tagPositions);
	}
	public void getTagPos(FloatColor out, int startKeyframe)
	{
		if(this.tempVec == null) this.tempVec = new Vector3();
		blendTag(this.tempVec, startKeyframe, -1, 0.0f, this.tagPositions);
		out.set(this.tempVec.x, this.tempVec.y, this.tempVec.z, 1.0f);
	}
	protected void setName(String name)
	{
		this.name = name;
	}
	public FloatColor getAnimQuat(int keyframe)
	{
		if(this.animQuats == null) this.buildFrames();
		// An out-of-range frame is logged and replaced by frame 0; the cached object itself is
		// returned, so changing it changes what later calls get.
		if(keyframe < 0 || keyframe >= this.animQuats.length)
		{
			Log2.error("ERROR: animQuat for invalid frame: " + keyframe + ", " + this.name);
			keyframe = 0;
		}
		return this.animQuats[keyframe];
	}
	protected void setTagUp(float x, float y, float z, int keyframe)
	{
		int offset = keyframe*3;
		tagUps[offset] = x;
		tagUps[offset+1] = y;
		tagUps[offset+2] = z;
	}
	public void getTagUp(Vector3 dest, int startKeyframe)
	{
		blendTag(dest, startKeyframe, -1, 0.0f, tagUps);
	}
	protected void setTagForward(float x, float y, float z, int keyframe)
	{
		int offset = keyframe*3;
		tagForwards[offset] = x;
		tagForwards[offset+1] = y;
		tagForwards[offset+2] = z;
	}
	public FloatColor getAnimPos(int keyframe)
	{
		if(this.animPos == null) this.buildFrames();
		if(keyframe < 0 || keyframe >= this.animPos.length)
		{
			Log2.error("ERROR: animPos for invalid frame: " + keyframe + ", " + this.name);
			keyframe = 0;
		}
		return this.animPos[keyframe];
	}
	
	
	@Override
	public String toString()
	{
		return describe(0);
	}
}
