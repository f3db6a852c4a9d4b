package valrarix._engine30;

/**
 * A single particle's mutable state: position, velocity/acceleration-driven
 * drift, colour blending between start/end (or a ramp), scale + angle
 * interpolation, and lifetime bookkeeping. Spawned and recycled by
 * ParticleEmitter from its fixed pool.
 */
public class Particle {
	
	//
	// Public
	//

	public Vector3 velocity;
	public Vector3 acceleration;
	public Vector3 startScale;
	public Vector3 endScale;
	
	public float startAngle;
	public float endAngle;
	public float particleLifetime;
	public float angularSpeed;
	
	public boolean alive;
	
	
	final ParticleEmitter emitter;
	
	protected Vector3 drift;
	protected Vector3 scale;
	protected FloatColor color;
	protected Vector3 position;
	protected float angle;
	
	private boolean interpolateAngle;
	private boolean interpolateScale;
	
	protected float age;

	
	public Particle(ParticleEmitter parentEmitter)
	{
		emitter = parentEmitter;
		
		velocity = new Vector3();
		acceleration = new Vector3();
		startScale = new Vector3();
		endScale = new Vector3();
		
		alive = false;
		
		drift = new Vector3(0, 0, 0);
		scale = new Vector3(1.0f, 1.0f, 1.0f);
		color = new FloatColor(1.0f, 1.0f, 1.0f, 1.0f);
		position = new Vector3(0, 0, 0);
		
		angle = 0;
		interpolateAngle = false;
		interpolateScale = false;
		
		age = 0;
	}


	void reset()
	{
		position.set(0, 0, 0);
		age = 0;
		velocity.set(0, 0, 0);
		acceleration.set(0, 0, 0);
		
		startScale.set(1, 1, 1);
		endScale.set(1, 1, 1);
		
		startAngle = 0;
		endAngle = 0;
		particleLifetime = 1;
	}
	
	
	/**
	 * Computes the drift for the current age; called from update() and may be
	 * overridden.
	 * 
	 * @param timeDelta Time since the last update
	 * @param normTime Normalized time, from 0 to 1
	 * @param inverseNormTime Inverse normalized time, from 1 to 0
	 */
	public void computeDrift(float timeDelta, float normTime, float inverseNormTime)
	{
		drift.set(
				velocity.x * inverseNormTime + acceleration.x * normTime,
				velocity.y * inverseNormTime + acceleration.y * normTime,
				velocity.z * inverseNormTime + acceleration.z * normTime);
	}

	
	public void draw(RenderState drawContext, RenderContext renderContext, Mesh mesh)
	{
		renderContext.setVector(32, position);
		renderContext.setColor(42, color);
		renderContext.setVector(34, scale);
		renderContext.setUniform(35, angle);
		mesh.draw();
	}
	
	
	// Returns true if still alive and working
	public boolean update(float timeDelta)
	{
		boolean alive = true;
		
		age += timeDelta;
		
		if (age > particleLifetime)
		{
			this.alive = false;
			alive = false;
		}
		else
		{
			// Calculate drift, color, scale out from the current age, between start and end
			float t = age / particleLifetime;
			float it = 1.0f - t;
			
			computeDrift(timeDelta, t, it);
			
			if (emitter.needsColorBlend)
			{
				if (emitter.colorRamp == null)
				{
					float red   = emitter.startColor.red * it   + emitter.endColor.red * t;
					float green = emitter.startColor.green * it + emitter.endColor.green * t;
					float blue  = emitter.startColor.blue * it  + emitter.endColor.blue * t;
					float alpha = emitter.startColor.alpha * it + emitter.endColor.alpha * t;
					
					color.set(red, green, blue, alpha);
				}
				else
				{
					ParticleEmitter.interpolateRamp(color, t, emitter.colorRamp);
				}
			}
			
			if (interpolateScale)
			{
				float xScale = startScale.x * it + endScale.x * t;
				float yScale = startScale.y * it + endScale.y * t;
				float zScale = startScale.z * it + endScale.z * t;
				
				scale.set(xScale, yScale, zScale);
			}
			
			if (interpolateAngle)
			{
				angle = startAngle * it + endAngle * t;
			}
			else
			{
				angle += angularSpeed * timeDelta;
			}
			
			
			// Update position, finally.
			position.add(
					drift.x * timeDelta,
					drift.y * timeDelta,
					drift.z * timeDelta);
		}
		
		return alive;
	}
	
	
	public Vector3 getPosition()
	{
		return position;
	}
	
	
	public void prepare()
	{
		if (startAngle != endAngle)
			interpolateAngle = true;
		else
		{
			interpolateAngle = false;
			angle = startAngle;
		}
		
		if (startScale.x == 1 && startScale.y == 1 && startScale.z == 1 && 
			endScale.x == 1 && endScale.y == 1 && endScale.z == 1)
		{
			interpolateScale = false;
			scale.set(1, 1, 1);
		}
		else
		{
			interpolateScale = true;
		}
	}
	
	
}
