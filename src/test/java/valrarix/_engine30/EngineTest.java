package valrarix._engine30;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EngineTest {

	static Sprite sprite(String tag, float y) {
		Sprite sprite = new Sprite();
		sprite.tag = tag;
		sprite.position.y = y;
		return sprite;
	}

	@Test
	public void spritesDrawFarthestFirstAndGoWhenDestroyedOrRemovedByTag() {
		SpriteManager manager = new SpriteManager();
		Sprite near = sprite("cloud", 5), far = sprite("cloud", 50), bolt = sprite(null, 20);
		manager.add(near);
		manager.add(far);
		manager.add(bolt);
		RenderGroup group = new RenderGroup();
		manager.regroup(group);
		assertEquals(far, group.sprites.get(0));
		assertEquals(near, group.sprites.get(2));

		bolt.destroy();
		manager.update(0.1f);
		assertEquals(2, group.sprites.size());
		assertEquals(2, manager.countTagged("cloud"));
		manager.removeTagged("cloud");
		assertEquals(0, manager.countTagged("cloud"));
		assertTrue(group.sprites.isEmpty());
	}

	static int alive(ParticleEmitter emitter) {
		int count = 0;
		for (Particle particle : emitter.particles) {
			count += particle.alive ? 1 : 0;
		}
		return count;
	}

	@Test
	public void emittersSpawnOnePerLifetimeOrABurstAndParticlesDieOfAge() {
		ParticleEmitter emitter = new ParticleEmitter();
		emitter.spawnJitter = 0;
		emitter.update(0.5f);
		assertEquals(0, alive(emitter));
		emitter.update(0.6f);
		assertEquals(1, alive(emitter));
		emitter.update(1.0f);
		assertEquals("the first died of age as the next was born", 1, alive(emitter));

		ParticleEmitter burst = new ParticleEmitter();
		burst.burstCount = 5;
		burst.update(0.1f);
		assertEquals(5, alive(burst));
		burst.update(2f);
		assertEquals("a burst spawns once", 0, alive(burst));
	}

	@Test
	public void modelsLoadFromTheirFilesOrFallBackToATriangle() throws Exception {
		AppContext.setContext(RuntimeEnvironment.getApplication());
		MeshData cloud = MeshManager.readModel("cloud1");
		assertEquals(4, cloud.getVertexCount());
		assertEquals(6, cloud.indices.length);
		assertEquals(1, cloud.texCoords[1], 0);
		assertEquals(-127, cloud.normals[1]);

		MeshManager meshes = new MeshManager();
		Mesh missing = meshes.getMesh("no_such_model");
		assertTrue(missing instanceof VboMesh);
		assertEquals(3, missing.vertexCount);
	}

	@Test
	public void cameraHeadingFollowsWhereItLooks() {
		Camera camera = new Camera();
		camera.lookAt(0, -20, 0, 0, 70, 0, 0, 0, 1);
		assertEquals(90, camera.getRotation().getAngle(), 1e-3f);
		camera.lookAt(5, 0, 0, 0, 0, 0, 0, 0, 1);
		assertEquals(180, camera.getRotation().getAngle(), 1e-3f);
	}
}
