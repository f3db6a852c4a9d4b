/*
 * Live wallpaper renderer for a storm scene: a scrolling sky background, drifting cloud layers,
 * random or tap-triggered lightning, and optional rain and drop particles. It reads every
 * preference on construction and on each change, and some keys also respawn the clouds. drawFrame
 * keeps a fixed order: reload resources if marked dirty, move the camera, maybe strike, update
 * sprites and sky, then clear and draw the background, rain, sprites and drops. The static colors,
 * fov and lightPosition are shared state that Cloud, its passes and the rain emitters read during
 * the same frame.
 */
package valrarix.storm;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.opengl.GLES20;
import android.util.Log;
import android.view.MotionEvent;

import valrarix._engine30.BaseRenderer;
import valrarix._engine30.Camera;
import valrarix._engine30.FloatColor;
import valrarix._engine30.FrameTimer;
import valrarix._engine30.GL20;
import valrarix._engine30.Log2;
import valrarix._engine30.Mesh;
import valrarix._engine30.RandomUtils;
import valrarix._engine30.RenderContext;
import valrarix._engine30.RenderGroup;
import valrarix._engine30.RenderState;
import valrarix._engine30.SpriteManager;
import valrarix._engine30.Utility;
import valrarix._engine30.Vector3;
import valrarix.daylight.TimeTable;

import java.util.Calendar;

public class StormWallpaper extends BaseRenderer implements SharedPreferences.OnSharedPreferenceChangeListener {
	
	/**
	 * Recomputed each frame by applyCamera as fovBase * zoom; Cloud.maxOffset widens its wrap band
	 * with it.
	 */
	public static float fov = 45;
	public static boolean minimalist = false;
	
	/**
	 * Parsed from preferences, or randomised per strike. Clouds copy it for their flash, and
	 * updateSky derives the sky flash tint from it.
	 */
	static FloatColor boltColor = new FloatColor(1, 1, 1, 1);
	public static FloatColor skyColor = new FloatColor(1, 1, 1, 1);
	public static FloatColor rainColor = new FloatColor(1, 1, 1, 1);
	/**
	 * Rewritten every frame by updateSky. Clouds and the background each derive a normalized light
	 * direction from it.
	 */
	public static Vector3 lightPosition = new Vector3(500, -350, 500);
	/**
	 * Holds 60% of boltColor while a flash runs, and all zeros otherwise.
	 */
	public static FloatColor tintColor = new FloatColor(0, 0, 0, 0);

	RainEffect rainDrops;
	DropEffect dropEffect;
	SmallRainEffect smallRain;

	/**
	 * One sky color per time-of-day slot, chosen by TimeTable's previous and next indices.
	 */
	private FloatColor[] timeOfDayColors = {
			new FloatColor(0.5f, 0.5f, 0.6f, 1),
			new FloatColor(1.0f, 0.9f, 0.8f, 1),
			new FloatColor(0.95f, 0.95f, 0.95f, 1),
			new FloatColor(0.83f, 0.94f, 0.87f, 1)
	};

	private TimeTable timeOfDay = new TimeTable();
	private Calendar clock = null;
	/**
	 * Both counters start at their thresholds, so the first updateSkyColor call reads the location
	 * and clock at once.
	 */
	private float sinceLocationUpdate = 300;
	private float sinceClockUpdate = 600;

	
	float backgroundScale = 6.5f;
	float zoom = 1;
	Camera camera = new Camera(1);

	RenderGroup renderGroup = new RenderGroup();
	float fovBase = 45;
	boolean texturesDirty = false;
	
	String backgroundName = "bg3";
	float cameraSpeed = 1;
	boolean flashEnabled = true;
	float windSpeed = 3;
	int cloudCount = 10;
	float boltFrequency = 0.2f;
	int rainMode = 2;
	boolean dropsEnabled = true;
	float lightningScale = 1;
	boolean randomBoltColor = false;
	boolean timeOfDayEnabled = false;
	FloatColor minimalistColor = new FloatColor(0, 0, 0, 1);
	boolean tapForLightning = false;
	boolean touchStrikePos = true;
	float lastStrikeTime = 0;
	
	/**
	 * Seconds left in the current 0.25 s flash. strikeLightning sets it, and updateSky counts it
	 * down.
	 */
	float flashTimer = 0;
	float flashStartX = 0;
	Vector3 rainOffset = new Vector3(-12, 20, 35);
	Vector3 dropOffset = new Vector3(0, 0, 10);
	FloatColor lightColor = new FloatColor();
	/**
	 * Scratch light position. x and z are recomputed each frame, and y stays at -350.
	 */
	float[] lightPositionArray = { 500, -350, 500, 1 };
	Vector3 backgroundLightDir = new Vector3(0, 0, 0);
	SpriteManager spriteManager = new SpriteManager();
	FrameTimer frameTimer = new FrameTimer();
	FloatColor clearColor = new FloatColor(0.25f, 0.25f, 0.25f, 1); 
	/**
	 * The camera eases toward cameraTarget, whose x comes from the scroll offset. y stays at -20,
	 * the same depth Cloud.maxOffset measures from.
	 */
	Vector3 cameraPos = new Vector3(0, -20, 0);
	Vector3 cameraTarget = new Vector3(0, -20, 0);
	
	SharedPreferences prefs;
	
	public StormWallpaper(Context c) {
		super(c);
		prefs = context.getSharedPreferences("WallpaperPrefs", Context.MODE_PRIVATE);
		// A null key loads every preference without the cloud respawn that some keys cause.
		onSharedPreferenceChanged(prefs, null);
		prefs.registerOnSharedPreferenceChangeListener(this);
	}
	
	private void applyCamera(RenderState renderStates, float dT) {
		// Easing factor for this frame. With cameraSpeed 1 and dT 1/60 it is about 0.058, so the
		// camera closes about 6% of the gap per frame.
		float t = cameraSpeed * (3.5f * dT);
		
		float dX = (cameraTarget.x - cameraPos.x) * t;
		if (isLandscape()) {
			// Limit movement
			dX = (cameraTarget.x * 0.7f - cameraPos.x) * t;
		}
		float dZ = (cameraTarget.z - cameraPos.z) * t;
		
		cameraPos.x += dX;
		cameraPos.z += dZ;
		
		float maxX = 14;
		float scale = 0.7f;
		
		fovBase = 45f;
		if (isLandscape()) {
			// In landscape the camera x is clamped to ±9.8 (14 * 0.7), and the base field of view
			// drops to 40.
			float minOffset = maxX * -scale;
			maxX *= scale;
			fovBase = 40;
			
			if (cameraPos.x < 0 && cameraPos.x < minOffset) {
				cameraPos.x = minOffset;
			}
			else if (cameraPos.x > 0 && cameraPos.x > maxX) {
				cameraPos.x = maxX;
			}
		}
		
		fov = fovBase * zoom;
		
		// Projection
		camera.setProjection(55, 8, 400);
		camera.setAspectRatio(getAspectRatio());
		
		// Set camera
		camera.lookAt(
				cameraPos.x, cameraPos.y, cameraPos.z, // Eye
				cameraPos.x, 70, cameraPos.z,// Lookat
				0, 0, 1				// Up
		);
		renderStates.setCamera(camera);
	}
	
	private void strikeLightning(Vector3 strikePos) {
		// A null position means a random strike. A given position selects the targeted bolt mesh
		// and is used as is.
		boolean usePos = (strikePos != null);
		if (randomBoltColor) {
			boltColor.red = RandomUtils.randomFloat(0, 1);
			boltColor.green = RandomUtils.randomFloat(0, 1);
			boltColor.blue = RandomUtils.randomFloat(0, 1);
		}
		Lightning newSprite = new Lightning(boltColor.red, boltColor.green, boltColor.blue, usePos);
		
		if (usePos) {
			newSprite.position.copyFrom(strikePos);
		} else {
			// Random strikes land at x in [-25, 25], at a depth between 35 and 68, with z 0.
			newSprite.position.set(RandomUtils.randomFloat(-25, 25), randomStrikeY(), 0);
		}
		if (RandomUtils.randomBoolean()) {
			newSprite.scale.x *= -1;
		}
		spriteManager.add(newSprite);
		spriteManager.regroup(renderGroup);
		
		// Starts the 0.25 s flash that updateSky uses to pull the light toward the bolt's x.
		flashTimer = 0.25f;
		flashStartX = newSprite.position.x;
	}

	private void updateSky(float dT) {
		// Update light position
		float lightX = FrameTimer.cosine(0, 500, 0, 0.005f);
		if (flashEnabled && flashTimer > 0) {
			float flashRatio = flashTimer / 0.25f;
			// As the flash fades, the light x moves from the bolt back to its normal path. At
			// flashTimer 0.125, a lightX of 400 and a bolt at 10 give 205.
			lightPositionArray[0] = lightX * (1-flashRatio) + flashStartX * flashRatio;
			tintColor.copyFrom(boltColor);
			tintColor.multiply(0.6f, 0.6f, 0.6f, 1);
			flashTimer -= dT;
		} else {
			lightPositionArray[0] = lightX;
			// The tint clears when flashes are disabled or the timer has run out.
			tintColor.set(0, 0, 0, 0);
			
		}
		lightPositionArray[1] = -350;
		lightPositionArray[2] = FrameTimer.sine(0, 500, 0, 0.005f * 0.15f);
		lightPosition.set(
				lightPositionArray[0],
				lightPositionArray[1],
				lightPositionArray[2]
		);
		
		if (timeOfDayEnabled) {
			updateSkyColor(dT);
		} else {
			// Without time of day, the sky uses the fixed light color from preferences.
			skyColor.copyFrom(lightColor);
		}
	}

	private void respawnClouds(boolean killExisting) {
		// Clouds respawn only when forced or when none exist. So onResume's call only fills an
		// empty scene.
		boolean hasCloud = (spriteManager.countTagged("cloud") != 0);
		if (killExisting || !hasCloud) {
			Log2.debug("Respawning clouds...");
			if (killExisting && hasCloud) {
				spriteManager.removeTagged("cloud");
			}
		} else {
			return;
		}
		
		float cloudRange = 24;
		float[] cloudPos = new float[cloudCount];
		// Depths are spread evenly over 24 units from -12. With 10 clouds they run -12, -9.6, ...
		// 9.6.
		float spacing = cloudRange / cloudPos.length;
		for (int i = 0; i < cloudPos.length; i ++) {
			cloudPos[i] = -(cloudRange * 0.5f) + (i * spacing);
		}
		// Slot 1 swaps with the last slot, then slots from 2 up are shuffled among themselves.
		// Slot 0 always keeps -12.
		int lastIndex = cloudPos.length - 1;
		float saved = cloudPos[lastIndex];
		cloudPos[lastIndex] = cloudPos[1];
		cloudPos[1] = saved;
		for (int i = 2; i < cloudPos.length; i ++) {
			// Each slot from 2 up swaps with a random slot in 2 .. length-1.
			int swapPos = RandomUtils.randomInt(2, cloudPos.length);
			saved = cloudPos[swapPos];
			cloudPos[swapPos] = cloudPos[i];
			cloudPos[i] = saved;
		}
		
		float cloudYRange = 55;
		// Each cloud sits one 55 / cloudCount step deeper and 0.125 larger than the one before.
		// With 10 clouds the last one is at y 49.5 with scale 4.125.
		float yStep = (cloudYRange / cloudCount);
		for (int i = 0; i < cloudCount; i ++) {
			Cloud newSprite = new Cloud();
			float cloudY = i * yStep;
			float scale = 3 + i * 0.125f;
			newSprite.scale.set(scale, scale, scale);
			if (RandomUtils.randomInt(0, 2) == 0) {
				newSprite.scale.x *= -1;
			}
			// Cycles through the five mesh, texture and flare sets; for example, i = 7 uses set 3.
			int index = (i % 5) + 1;
			newSprite.position.x = newSprite.randomX();
			newSprite.position.y = cloudY;
			newSprite.position.z = cloudPos[i];
			newSprite.meshName = "cloud" + index;
			newSprite.textureName = "cloud" + index;
			newSprite.tintTexture = "cloudflare" + index;
			newSprite.tag = "cloud";
			// Each cloud drifts in x at 0.8 to 1.2 times windSpeed.
			newSprite.velocity = new Vector3(windSpeed * RandomUtils.randomFloat(0.8f, 1.2f), 0, 0);
			
			// With rain mode 2 or more, the shared SmallRainEffect hangs under every cloud.
			if (rainMode >= 2) {
				newSprite.rainEffect = smallRain;
			}
			spriteManager.add(newSprite);
		}
		spriteManager.regroup(renderGroup);
	}

	private void updateSkyColor(float dT) {
		if (!timeOfDayEnabled) {
			return;
		}
		sinceClockUpdate += dT;
		sinceLocationUpdate += dT;
		// Location refreshes every 300 s and the Calendar every 600 s of frame time. The minute
		// used below only advances when the Calendar is fetched again.
		if (sinceLocationUpdate >= 300) {
			sinceLocationUpdate = 0;
			double[] lonLat = Utility.getLocation(context);
			timeOfDay.setLocation((float) lonLat[0], (float) lonLat[1]);
		}
		if (sinceClockUpdate >= 600 || clock == null) {
			clock = Calendar.getInstance();
			sinceClockUpdate = 0;
		}
		// For example, 14:30 gives 870.
		int minuteOfDay = clock.get(Calendar.HOUR_OF_DAY) * 60 + clock.get(Calendar.MINUTE);
		timeOfDay.update(minuteOfDay, true);
		
		int prevIndex = timeOfDay.getPrevIndex();
		int nextIndex = timeOfDay.getNextIndex();
		float alpha = timeOfDay.getBlend();
		
		// Blends the two neighbouring slot colors by the table's blend factor.
		FloatColor.lerp(skyColor, timeOfDayColors[prevIndex], timeOfDayColors[nextIndex], alpha);
		if (minimalist) {
			// In minimalist mode the clear color follows the time-of-day sky.
			minimalistColor.copyFrom(skyColor);
		}
	}

	private void drawDrops(RenderState renderStates, float dT) {
		if (dropEffect == null) {
			// Created on first use.
			dropEffect = new DropEffect(0.75f);
		}
		// Drops follow the camera in x and z at depth 10, so they stay in view while it pans.
		dropOffset.set(cameraPos.x, 10, cameraPos.z);
		dropEffect.update(dT);
		dropEffect.drawAt(renderStates, dropOffset);		
	}

	private void drawRain(RenderState renderStates, float dT) {
		if (rainDrops == null) {
			rainDrops = new RainEffect();
		}
		rainDrops.update(dT);
		// Heavy rain is drawn at a fixed offset that does not follow the camera.
		rainDrops.drawAt(renderStates, rainOffset);
	}	

	private void maybeStrike(float dT) {
		// Fires with chance dT / (0.75 * boltFrequency) per frame. A larger setting means rarer
		// bolts: 3 gives about one every 2.25 s.
		if (RandomUtils.randomFloat(0, boltFrequency * 0.75f) < dT) {
			strikeLightning(null);
		}
	}

	private void drawBackground(RenderState renderStates, float elapsedSeconds) {
		RenderContext material = renderStates.shaders.get("background");
		renderStates.useShader(material);
		GL20.impl.glDisable(GLES20.GL_BLEND); // No alpha
		Mesh plane = renderStates.meshes.getMesh("plane_16x16");
		renderStates.textures.bind(backgroundName);
		renderStates.loadIdentity();
		renderStates.translate(0, 70, 0); // TODO: Magic number!!
		renderStates.scale(backgroundScale * 2, backgroundScale, backgroundScale);
		// At windSpeed 1.5 this moves 0.0075 per second. Java's % keeps the sign, so the value
		// runs from 0 toward -1, wrapping about every 133 s.
		float scroll = (elapsedSeconds * -windSpeed * 0.005f) % 1;
		
		// Direction from the plane's center to the light, just as each Cloud measures it from
		// itself.
		backgroundLightDir.copyFrom(lightPosition);
		backgroundLightDir.subtract(0, 70, 0); // TODO: Magic number is worse!!!
		backgroundLightDir.normalize();
		material.setFloat3(32, scroll, 0, 0);
		material.setColor(42, skyColor);
		material.setColor(43, tintColor);
		material.setVector(48, backgroundLightDir);
		
		renderStates.applyTransform();
		plane.render(material);	
	}
	
	private void loadTimeOfDayColors(SharedPreferences prefs) {
		timeOfDayEnabled = prefs.getBoolean("pref_usetimeofday", false);
		Resources res = context.getResources();
		String todLightsString = prefs.getString("pref_todlightcolor1", res.getString(R.string.DEFAULT_TOD1_COLOR));
		// Each color is parsed, then remapped as c * 0.75 + 0.25, so a component of 0 becomes 0.25
		// and 1 stays 1.
		timeOfDayColors[0].parse(todLightsString, 0, 1);
		timeOfDayColors[0].multiply(0.75f);
		timeOfDayColors[0].add(0.25f);
		
		
		todLightsString = prefs.getString("pref_todlightcolor2", res.getString(R.string.DEFAULT_TOD2_COLOR));
		timeOfDayColors[1].parse(todLightsString, 0, 1);
		timeOfDayColors[1].multiply(0.75f);
		timeOfDayColors[1].add(0.25f);
		
		
		todLightsString = prefs.getString("pref_todlightcolor3", res.getString(R.string.DEFAULT_TOD3_COLOR));
		timeOfDayColors[2].parse(todLightsString, 0, 1);
		timeOfDayColors[2].multiply(0.75f);
		timeOfDayColors[2].add(0.25f);
		
		
		todLightsString = prefs.getString("pref_todlightcolor4", res.getString(R.string.DEFAULT_TOD4_COLOR));
		timeOfDayColors[3].parse(todLightsString, 0, 1);
		timeOfDayColors[3].multiply(0.75f);
		timeOfDayColors[3].add(0.25f);		
	}
	
	private void reloadTextures() {
		// onResume sets the flag, so the first frame after each resume unloads every texture and
		// mesh and loads them again before drawing.
		if (texturesDirty) {
			subsystems.textures.unloadAll();
			subsystems.meshes.unloadAll();
			loadTextures();
			texturesDirty = false;
		}
	}
	
	private float randomStrikeY() {
		// Strike depths stay in front of the background plane at y = 70.
		return RandomUtils.randomFloat(35, 68);
	}
	
	@Override
	public void onScroll(float x, float y) {
		super.onScroll(x, y);
		// Scroll 0 gives -14, 0.5 gives 0, and 1 gives 14.
		cameraTarget.x = -14 + (14.0f * x * 2f);
	}
	
	@Override
	public void onTouch(float x, float y, int action) {
		if (tapForLightning && (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_UP)) {
			// Both down and up can strike. Events within 0.33 s of the last strike are ignored, so
			// a quick tap's down and up give one bolt.
			if (frameTimer.elapsedSeconds - lastStrikeTime <= 0.33f) {
				return;
			}
			
			if (!touchStrikePos) {
				strikeLightning(null);
			} else {
				Vector3 strikePos = new Vector3();
				float strikeY = randomStrikeY();
				// Projects the touch out to the strike depth measured from the camera, then adds
				// the camera x to place it in the world.
				Utility.unproject(strikePos, 55, getWidth(), getHeight(), x, y, strikeY - cameraPos.y);
				strikePos.x += cameraPos.x;
				strikeLightning(strikePos);
			}
			lastStrikeTime = frameTimer.elapsedSeconds;
		}
	}

	public void loadLightColor(SharedPreferences prefs) {
		String color = prefs.getString("pref_lightcolor", "0.33 0.33 0.7 1");
		lightColor.parse(color, 0, 1);
		lightColor.multiply(0.75f);
		lightColor.add(0.25f);
		// The minimalist clear color keeps the raw preference color, without the brightening.
		minimalistColor.parse(color, 0, 1);
	}

	public void loadBoltColor(SharedPreferences prefs) {
		boltColor.parse(prefs.getString("pref_boltcolor", "1 1 1 1"), 0, 1);
	}

	@Override
	public void onPause() {
		// Forces a fresh location and clock read on the first time-of-day update after resuming.
		sinceLocationUpdate = 300;
		sinceClockUpdate = 600;
	}

	public void loadBackground(SharedPreferences prefs) {
		backgroundName = prefs.getString("pref_background", "bg3");
	}

	@Override
	public void onResume() {
		super.onResume();
		
		Log.v("storm", "WALLPAPER: onSurfaceChanged()");

		// Shaders are created on each resume. Textures and meshes are only marked dirty here, and
		// the next drawFrame reloads them.
		subsystems.shaders.create("background", "background_vs", "background_ps");
		subsystems.shaders.create("cloud", "cloud_vs", "cloud_ps");
		subsystems.shaders.create("lightning", "simple_vs", "lightning_ps");
		subsystems.shaders.create("p_basic", "particle_basic_vs", "particle_basic_ps");
		subsystems.shaders.create("simple", "simple_vs", "simple_ps");
		subsystems.shaders.create("tint", "simple_vs", "tint_ps");
		GL20.impl.glEnable(GLES20.GL_BLEND);
		GL20.impl.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);
		GL20.impl.glClearColor(clearColor.red, clearColor.green, clearColor.blue, clearColor.alpha);
		texturesDirty = true;
		// Spawns clouds only if none exist, so the scene survives a resume.
		respawnClouds(false);
		lastStrikeTime = 0;
	}

	public void loadCameraSpeed(SharedPreferences prefs) {
		cameraSpeed = Float.parseFloat(prefs.getString("pref_cameraspeed", "1"));
		// Maps a preference p to 0.5 + p / 2: 1 stays 1, and 3 gives 2.
		cameraSpeed *= 0.5f;
		cameraSpeed += 0.5f;
	}

	public void loadBoltFrequency(SharedPreferences prefs) {
		boltFrequency = Float.parseFloat(prefs.getString("pref_boltfrequency", "3"));
	}

	public void loadWindSpeed(SharedPreferences prefs) {
		// Halved, so the default 3 gives a drift of 1.5.
		windSpeed = Float.parseFloat(prefs.getString("pref_windspeed", "3")) * 0.5f;
	}
	
	public void loadCloudCount(SharedPreferences prefs) {
		cloudCount = Integer.parseInt(prefs.getString("pref_numclouds", "9"));
	}
	
	@Override
	public void drawFrame() {
		frameTimer.update();
		Utility.logFrameRate("storm", frameTimer.smoothedDelta);
		float dT = frameTimer.smoothedDelta;
		
		reloadTextures();
		// The camera runs first, so fov is current for this frame's updates.
		applyCamera(subsystems, dT);
		
		maybeStrike(dT);
		spriteManager.update(dT);
		// This sets the light position and tint that this frame's background and cloud draws read.
		updateSky(dT);
		if (smallRain != null) {
			// The shared cloud rain emitter is advanced once here, not once per cloud.
			smallRain.update(dT);
		}
		
		GL20.impl.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);

		// Resets to the default blend, since earlier draws can leave an additive mode set.
		GL20.impl.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);
		if (minimalist) {
			GL20.impl.glClearColor(minimalistColor.red, minimalistColor.green, minimalistColor.blue, minimalistColor.alpha);
			GL20.impl.glClear(GLES20.GL_COLOR_BUFFER_BIT);
		} else {
			drawBackground(subsystems, frameTimer.elapsedSeconds);
		}
		// Mode 3 draws heavy rain behind the clouds and mode 1 in front of them. Modes 2 and 3
		// also hang small rain under each cloud.
		if (rainMode == 3) {
			drawRain(subsystems, dT);
		}
		spriteManager.draw(subsystems);
		
		if (rainMode == 1) {
			drawRain(subsystems, dT);
		}
		if (dropsEnabled) {
			// Drops are drawn last, over everything else.
			drawDrops(subsystems, dT);
		}
	}

	public void loadRainMode(SharedPreferences prefs) {
		rainMode = Integer.parseInt(prefs.getString("pref_userain", "1"));
		// Below mode 2 the shared emitter is dropped. Existing clouds keep their reference until
		// respawned, which a userain change triggers.
		if (rainMode < 2) {
			smallRain = null;
		} else if (smallRain == null) {
			smallRain = new SmallRainEffect();
		}
	}

	@Override
	public float getReferenceHeight() {
		return 30;
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
		Log.v("storm", "Wallpaper Preference Changed: " + key);
		
		loadBackground(prefs);
		loadCameraSpeed(prefs);
		loadLightColor(prefs);
		loadBoltColor(prefs);
		loadBoltFrequency(prefs);
		loadTimeOfDayColors(prefs);
		minimalist = prefs.getBoolean("pref_minimalist", false);
		flashEnabled = prefs.getBoolean("pref_flashlights", true);
		tapForLightning = prefs.getBoolean("pref_tapforlightning", false);
		touchStrikePos = prefs.getBoolean("pref_striketouchpos", true);
		dropsEnabled = prefs.getBoolean("pref_usedrops", false);
		randomBoltColor = prefs.getBoolean("pref_randomboltcolor", false);
		loadWindSpeed(prefs);
		loadCloudCount(prefs);
		loadRainMode(prefs);
		
		// This runs after every value has reloaded, so the respawn sees the new cloud count, wind
		// and rain mode.
		if (key != null && (
				key.contains("numclouds") 
				|| key.contains("windspeed")
				|| key.contains("userain") 
				|| key.contains("minimalist")
		)) {
			// These preferences respawn clouds with every change
			respawnClouds(true);
		}
	}

	/**
	 * Loads the five cloud meshes, textures and flares, plus the three bolt meshes in plain and
	 * targeted form, matching the names Cloud and Lightning build. The rain, drop and bolt-piece
	 * textures are preloaded.
	 */
	public void loadTextures() {
		subsystems.meshes.load("plane_16x16");
		subsystems.textures.load(backgroundName);
		subsystems.meshes.load("cloud1");
		subsystems.meshes.load("cloud2");
		subsystems.meshes.load("cloud3");
		subsystems.meshes.load("cloud4");
		subsystems.meshes.load("cloud5");
		subsystems.meshes.load("lightning1");
		subsystems.meshes.load("lightning2");
		subsystems.meshes.load("lightning3");
		subsystems.meshes.load("lightning1t");
		subsystems.meshes.load("lightning2t");
		subsystems.meshes.load("lightning3t");
		subsystems.textures.load("cloud1");
		subsystems.textures.load("cloud2");
		subsystems.textures.load("cloud3");
		subsystems.textures.load("cloud4");
		subsystems.textures.load("cloud5");
		subsystems.textures.load("cloudflare1");
		subsystems.textures.load("cloudflare2");
		subsystems.textures.load("cloudflare3");
		subsystems.textures.load("cloudflare4");
		subsystems.textures.load("cloudflare5");
		
		subsystems.textures.preload("raindrop", false);
		subsystems.textures.preload("lightning_pieces_glow", false);
		subsystems.textures.preload("lightning_pieces_core", false);
		subsystems.textures.preload("drop", false);
	}

}
