/*
 * Runs one particle effect over a fixed pool of Particle objects created up front: update() works
 * out how many particles to spawn, either one burst or a timer-driven stream, advances every live
 * particle, reuses dead slots for new spawns and steps a sprite-sheet frame counter. drawAt() then
 * binds the mesh, shader and texture named by the fields, sets up the emitter transform and draws
 * each live particle with per-particle uniforms. Subclasses customise through maxParticles,
 * newParticle, spawnParticle and the prepareDraw/finishDraw hooks, and Particle reads startColor,
 * endColor, colorRamp and needsColorBlend back from here.
 */
package valrarix._engine30;

/**
 * Base particle-effect emitter. Holds a pool of Particle instances, drives
 * spawning (continuous or burst), handles colour ramps / sprite sheets /
 * emitter-local transforms, and draws every alive particle each frame.
 */
public class ParticleEmitter {

	/**
	 * Maps normalizedTime onto evenly spaced ramp entries and lerps between the two nearest. With
	 * 3 colours and time 0.75: lastIndex 2, indexNormalized 1.5, index1 1, index2 2, t 0.5, a
	 * halfway blend of entries 1 and 2. At time 1 both indices clamp to 2 and t is 0, giving the
	 * last colour; a single-entry list always gives entry 0.
	 */
	public static void interpolateRamp(FloatColor result, float normalizedTime, FloatColor[] colorList)
	{
		// Assumes equal, evenly-spaced color changes
		int lastIndex = colorList.length - 1;
		float indexNormalized = normalizedTime * lastIndex;
		int index1 = (int) indexNormalized;
		int index2 = index1 + 1;
		
		// Clamp
		if (index1 >= lastIndex)
			index1 = lastIndex;
		
		if (index2 >= lastIndex)
			index2 = lastIndex;
		
		float t = (indexNormalized - index1);
		FloatColor.lerp(result, colorList[index1], colorList[index2], t);
	}
	
	
	/**
	 * Called from the particles field initializer while the base constructor runs, before any
	 * subclass field is set, so an override must return a value without reading its own fields;
	 * update() also uses it as the cap on activeCount.
	 */
	protected int maxParticles()
	{
		return 32;
	}
	
	
	protected Particle newParticle()
	{
		return new Particle(this);
	}
	
	
	/**
	 * Rotates from the emitter's rest orientation to updatedDirection: the axis is their
	 * normalised cross product and the angle is acos of their dot product, converted from radians
	 * to degrees for setOrientation. Both vectors need unit length for acos to see a value in [-1,
	 * 1].
	 */
	protected void applyOrientation(RenderState drawContext, Vector3 updatedDirection)
	{
		if (scratch == null)
			scratch = new Vector3();
		
		Vector3.cross(scratch, orientation, updatedDirection);
		scratch.normalize();
		
		float theta = (float) Math.acos(updatedDirection.dot(orientation));
		drawContext.setOrientation(57.295776f * theta, scratch.x, scratch.y, scratch.z);
	}
	
	
	protected void prepareDraw(RenderState drawContext) {}
	
	
	protected void finishDraw(RenderState drawContext) {}
	
	
	/**
	 * Clears needsColorBlend only when both colours are opaque white and there is no ramp, which
	 * lets Particle.update skip colour work; call it after changing startColor, endColor or
	 * colorRamp, since the flag starts true and nothing else recomputes it.
	 */
	protected void updateBlendFlag()
	{
		if (startColor.red != 1 || startColor.green != 1 || startColor.blue != 1 || startColor.alpha != 1 ||
			endColor.red != 1 || endColor.green != 1 || endColor.blue != 1 || endColor.alpha != 1 || colorRamp != null)
			needsColorBlend = true;
		else
			needsColorBlend = false;
	}


	protected final FloatColor startColor = new FloatColor(1, 1, 1, 1);
	protected final FloatColor endColor = new FloatColor(1, 1, 1, 1);
	protected FloatColor[] colorRamp = null;
	
	protected String meshName = "plane_16x16";
	protected String shaderName = "p_basic";
	protected String textureName = "white_dot";
	
	protected Vector3 orientation = null;
	
	/**
	 * Seconds between stream spawns; each gap is lengthened or shortened by a random offset within
	 * plus or minus spawnJitter, so spawnInterval has to stay above spawnJitter for the spawn loop
	 * in update() to make progress.
	 */
	protected float spawnInterval = 1;
	protected float spawnJitter = 0.2f;
	
	/**
	 * Any value above zero switches update() to a single burst of this many particles instead of a
	 * stream.
	 */
	protected int burstCount = 0;
	
	protected float spawnSpreadX = 0;
	protected float spawnSpreadY = 0;
	protected float spawnSpreadZ = 0;
	/**
	 * When set, its onEvent receives the particle's position vector to fill in, replacing the
	 * spread box.
	 */
	protected Listener spawnShape = null;
	
	protected int frameCount = 0;
	protected float frameRate = 20;
	protected int frameOffset = 0;
	protected float elapsedTime = 0;
	
	protected boolean rotateToFacing = false;
	
	/**
	 * Stays true for streams; a burst clears it after spawning once, and setting it true again
	 * fires another burst.
	 */
	public boolean spawnPending = true;
	
	
	private float spawnTimer = 0;
	private float spawnJitterOffset = 0;
	
	boolean needsColorBlend = true;
	
	protected int currentFrame = 0;
	
	private float animTime = 0;
	
	/**
	 * Sized by maxParticles() during construction; each slot is reused, and alive marks whether it
	 * is in use.
	 */
	protected final Particle[] particles = new Particle[maxParticles()];
	
	private int activeCount;
	
	private Vector3 scratch;
	

	public ParticleEmitter()
	{
		for (int i = 0; i < particles.length; i ++)
			particles[i] = newParticle();
	}
	
	
	/**
	 * In stream mode the timer only advances while the pool has room. Example: interval 1, jitter
	 * offset 0, timer 0, timeDelta 2.5 gives timer 1.5 then 0.5 and spawnCount 2. A spawn request
	 * with no free slot is dropped, because spawnCount is local and the timer has already been
	 * reduced.
	 */
	public void update(float timeDelta)
	{
		
		// Determine how many particles need spawning
		
		int spawnCount = 0;
		
		if (spawnPending)
		{
			if (burstCount > 0)
			{
				spawnCount = burstCount;
				spawnPending = false;
			}
			else
			{
				if (activeCount < maxParticles())
				{
					spawnTimer += timeDelta;
					
					while (spawnTimer + spawnJitterOffset > spawnInterval)
					{
						spawnTimer -= (spawnInterval + spawnJitterOffset);
						spawnJitterOffset = RandomUtils.randomFloat(-spawnJitter, spawnJitter);
						
						spawnCount ++;
					}
				}
			}
		}
		
		
		// Update all
		
		for (int i = 0; i < particles.length; i++)
		{
			Particle particle = particles[i];
			
			if (particle.alive)
			{
				// A particle that dies here is not respawned in the same frame, because only
				// particles already dead when the loop reaches them take the spawn branch.
				boolean stillActive = particle.update(timeDelta);
				
				if (!stillActive)
					activeCount --;
			}
			else
			{
				if (spawnCount > 0)
				{
					float advanceTime = 0.001f;
					
					// In a stream that owes several spawns, earlier spawns are pushed ahead to
					// spread them out: with spawnCount 2 and interval 1, the first gets 1 s and
					// the last 0.001 s, since spawnCount falls after each spawn.
					if (spawnCount > 1 && burstCount == 0)
					{
						advanceTime = (spawnCount - 1) * spawnInterval;
					}
					
					spawnParticle(particle);
					
					// prepare() must run before update() because it sets the angle and scale
					// interpolation flags; the short update then fills colour, scale and position
					// before the first draw.
					particle.prepare();
					particle.update(advanceTime);
					
					activeCount ++;
					spawnCount --;
				}
			}
		}
		
		if (frameCount > 0)
		{
			animTime += timeDelta;
			
			// Example: frameRate 20, animTime 0.37, frameOffset 0, frameCount 4 gives frame 7,
			// wrapped to 3.
			currentFrame = (int) (animTime * frameRate);
			currentFrame += frameOffset;
			currentFrame %= frameCount;
		}
		
		elapsedTime += timeDelta;
	}
	
	
	/**
	 * reset() runs first, so velocity and acceleration are zero and the lifetime is 1 until
	 * something sets them after this call. Without spawnShape, each axis is uniform in plus or
	 * minus its spread, or exactly 0 when the spread is 0.01 or less.
	 */
	public void spawnParticle(Particle particle)
	{
		particle.reset();
		Vector3 position = particle.getPosition();
		
		if (spawnShape == null)
		{
			position.set(
					spawnSpreadX > 0.01f ? RandomUtils.randomFloat(-spawnSpreadX, spawnSpreadX) : 0.0f, 
					spawnSpreadY > 0.01f ? RandomUtils.randomFloat(-spawnSpreadY, spawnSpreadY) : 0.0f, 
					spawnSpreadZ > 0.01f ? RandomUtils.randomFloat(-spawnSpreadZ, spawnSpreadZ) : 0.0f);			
		}
		else
		{
			spawnShape.onEvent(position);
		}
		
		particle.alive = true;
	}
	
	
	public void draw(RenderState drawContext, float x, float y, float z)
	{
		drawAt(drawContext, x, y, z, null);
	}
	
	
	/**
	 * Order matters: shader and texture are bound before the transform is applied, then
	 * setupShader, the frame draw and each live particle's uniforms and mesh draw, and finally
	 * unbind and finishDraw. Orientation is applied only when both the argument and the
	 * orientation field are set; otherwise it is reset.
	 */
	public void drawAt(RenderState drawContext, float x, float y, float z, Vector3 orientation_updated)
	{
		Mesh mesh = drawContext.meshes.getMesh(meshName);
		
		RenderContext renderContext = drawContext.shaders.get(shaderName);
		drawContext.useShader(renderContext);
		drawContext.textures.bind(textureName);
		
		if (orientation_updated != null && orientation != null)
			applyOrientation(drawContext, orientation_updated);
		else
			drawContext.resetOrientation();
		
		if (rotateToFacing)
		{
			// Rotates about z by the camera angle minus 90 degrees, before translating to the
			// emitter position.
			float angle = drawContext.getCamera().getRotation().getAngle() - 90.0f;
			drawContext.rotate(angle, 0, 0, 1);
		}
		
		drawContext.translate(x, y, z);
		drawContext.applyTransform();
		
		setupShader(drawContext, renderContext, mesh);
		
		mesh.drawFrame(renderContext, currentFrame, -1, 0.0f);
		
		// Draw particles
		for (int i = 0; i < particles.length; i++)
		{
			Particle particle = particles[i];
			
			if (particle.alive)
				particle.draw(drawContext, renderContext, mesh);
		}
		
		mesh.unbind();
		
		finishDraw(drawContext);
	}
	
	
	/**
	 * Overrides that do not call this base method skip prepareDraw.
	 */
	protected void setupShader(RenderState drawContext, RenderContext renderContext, Mesh mesh)
	{
		prepareDraw(drawContext);
	}


	public void drawAt(RenderState drawContext, Vector3 position)
	{
		drawAt(drawContext, position.x, position.y, position.z, null);
	}
	
	
}
