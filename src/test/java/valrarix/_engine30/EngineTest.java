/*
 * Robolectric tests of the engine: sprite ordering and removal, particle spawning, model loading,
 * camera heading, animated mesh buffers, mesh tags and tinted drawables. ShadowBuffers replaces
 * GLES20's buffer calls with a set of live buffer names, so a test can check that everything
 * generated is deleted.
 */
package valrarix._engine30;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.opengl.GLES20;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.nio.IntBuffer;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@RunWith(RobolectricTestRunner.class)
public class EngineTest {

	/**
	 * Only tag and y are set: regroup orders by y and the tag methods match on tag.
	 */
	static Sprite sprite(String tag, float y) {
		Sprite sprite = new Sprite();
		sprite.tag = tag;
		sprite.position.y = y;
		return sprite;
	}

	@Test
	public void spritesDrawFarthestFirstAndGoWhenDestroyedOrRemovedByTag() {
		SpriteManager manager = new SpriteManager();
		// bolt has a null tag; countTagged calls equals on the argument, so a null sprite tag just
		// does not match.
		Sprite near = sprite("cloud", 5), far = sprite("cloud", 50), bolt = sprite(null, 20);
		manager.add(near);
		manager.add(far);
		manager.add(bolt);
		RenderGroup group = new RenderGroup();
		manager.regroup(group);
		// Descending y gives far (50), bolt (20), near (5).
		assertEquals(far, group.sprites.get(0));
		assertEquals(near, group.sprites.get(2));

		bolt.destroy();
		// update drops the destroyed bolt from the list and from the group regroup installed.
		manager.update(0.1f);
		assertEquals(2, group.sprites.size());
		assertEquals(2, manager.countTagged("cloud"));
		manager.removeTagged("cloud");
		assertEquals(0, manager.countTagged("cloud"));
		// removeTagged empties the group too, as it is the manager's current draw group.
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
		// Zero jitter makes spawn times exact, so the counts at fixed times hold.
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

		ParticleEmitter sheet = new ParticleEmitter();
		sheet.frameCount = 2;
		sheet.update(0.1f);
		assertEquals("two frames in at 20 a second, a sheet of two starts over", 0, sheet.currentFrame);
	}

	@Test
	public void modelsLoadFromTheirFilesOrFallBackToATriangle() throws Exception {
		// AppContext is given the test application before any model is read.
		AppContext.setContext(RuntimeEnvironment.getApplication());
		MeshData cloud = MeshManager.readModel("cloud1");
		assertEquals(4, cloud.getVertexCount());
		assertEquals(6, cloud.indices.length);
		assertEquals(1, cloud.texCoords[1], 0);
		// Normals are signed bytes, so -127 is a full unit in the negative direction.
		assertEquals(-127, cloud.normals[1]);

		// a binary model whose stream hands over at most 5 bytes a read
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		out.writeBytes("BMDL");
		out.writeInt(4);
		out.writeInt(0);
		out.writeInt(1);
		out.write(new byte[12]);
		out.writeBytes("----WIND");
		out.writeInt(1);
		out.write(new byte[8]);
		out.write(new byte[] { 0, 0, 0, 1, 0, 2 });
		out.writeBytes("----TEXT");
		out.writeInt(3);
		out.write(new byte[8 + 24]);
		out.writeBytes("----VERT");
		out.writeInt(3);
		out.writeInt(1);
		out.write(new byte[4 + 18]);
		out.writeBytes("----NORM");
		out.writeInt(3);
		out.write(new byte[8]);
		out.write(new byte[] { 0, 0, 127, 0, 0, 127, 0, 0, 127 });
		// Capping each read at 5 bytes gives short reads, so a loader that trusts one read to fill
		// its buffer would fail the normals check below.
		MeshData binary = Mesh.load("binary", new ByteArrayInputStream(bytes.toByteArray()) {
			@Override
			public synchronized int read(byte[] b, int off, int len) {
				return super.read(b, off, Math.min(len, 5));
			}
		});
		// The nine bytes of the NORM section, three normals of (0, 0, 127), come back unchanged.
		assertArrayEquals(new byte[] { 0, 0, 127, 0, 0, 127, 0, 0, 127 }, binary.normals);

		MeshManager meshes = new MeshManager();
		// An unknown name still gives a drawable mesh: a VboMesh of three vertices.
		Mesh missing = meshes.getMesh("no_such_model");
		assertTrue(missing instanceof VboMesh);
		assertEquals(3, missing.vertexCount);
	}

	@Test
	public void cameraHeadingFollowsWhereItLooks() {
		Camera camera = new Camera();
		// From y -20 towards y 70 with z up faces +y, a heading of 90 degrees; from x 5 towards
		// the origin faces -x, 180 degrees.
		camera.lookAt(0, -20, 0, 0, 70, 0, 0, 0, 1);
		assertEquals(90, camera.getRotation().getAngle(), 1e-3f);
		camera.lookAt(5, 0, 0, 0, 0, 0, 0, 0, 1);
		assertEquals(180, camera.getRotation().getAngle(), 1e-3f);
	}

	/** Buffers as a GPU names them: each new one gets the next number until deleted. */
	@Implements(GLES20.class)
	public static class ShadowBuffers {
		/**
		 * Pre-increment makes the first name 1, never 0.
		 */
		static int next = 0;
		static final Set<Integer> live = new HashSet<Integer>();

		@Implementation
		protected static void glGenBuffers(int n, IntBuffer buffers) {
			for (int i = 0; i < n; i++) {
				buffers.put(i, ++next);
				live.add(next);
			}
		}

		@Implementation
		protected static void glDeleteBuffers(int n, IntBuffer buffers) {
			for (int i = 0; i < n; i++) {
				// Removing a name that was never generated leaves the set as it is.
				live.remove(buffers.get(i));
			}
		}
	}

	@Test
	@Config(shadows = ShadowBuffers.class)
	public void animatedMeshesGetEveryFramesDataAndFreeAllTheirBuffers() {
		// frame 0 lies flat, facing up; frame 1 is turned, facing (0, 0.8, -0.6)
		float[] positions = { 0, 0, 0, 1, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0.6f, 0.8f, 1, 0, 0 };
		// With 127 as 1.0, (0, 102, -76) is about (0, 0.8, -0.6), the normal of frame 1.
		byte[] normals = { 0, 0, 127, 0, 0, 127, 0, 0, 127, 0, 102, -76, 0, 102, -76, 0, 102, -76 };
		float[] texCoords = { 0, 0, 1, 0, 0, 1 };
		// Twelve bytes are four values for each of the three vertices.
		byte[] four = new byte[12];
		short[] triangle = { 0, 1, 2 };
		// Positions hold two frames of three vertices; lastFrame below passes 1 for its single
		// frame.
		MeshData animated = new MeshData(positions, normals, null, four, four, texCoords, four, triangle, 2);
		// 17 values per vertex (3 + 2 + 4 + 4 + 4) for 2 frames of 3 vertices: 102 in all.
		assertEquals(2 * 3 * (3 + 2 + 4 + 4 + 4), animated.getVertexData(false).length);

		Mesh mesh = new Mesh();
		// The tangents checked below are read from animated after this upload.
		mesh.upload(animated, true);
		MeshData lastFrame = new MeshData(Arrays.copyOfRange(positions, 9, 18), Arrays.copyOfRange(normals, 9, 18),
				null, null, null, texCoords, null, triangle, 1);
		lastFrame.generateTangents();
		// Frame 1's tangents sit from 12 to 24, after frame 0's three vertices of four floats
		// each.
		assertArrayEquals(lastFrame.tangents, Arrays.copyOfRange(animated.tangents, 12, 24));

		mesh.dispose();
		// Every buffer the upload generated must be gone after dispose.
		assertEquals("buffers left", new HashSet<Integer>(), ShadowBuffers.live);
	}

	@Test
	public void tagsTurnByTheirUpAndForwardAndStandAtTheirPosition() {
		MeshTag tag = new MeshTag(1);
		tag.setTagPos(5, 6, 7, 0);
		tag.setTagUp(0, 1, 0, 0);
		tag.setTagForward(0, 0, 1, 0);
		Vector3 position = new Vector3();
		tag.getTagPos(position, 0);
		assertEquals(6, position.y, 0);
		// up along y and forward along z is no turn at all
		assertEquals(new FloatColor(0, 0, 0, 1), tag.getAnimQuat(0));
	}

	@Test
	public void tintedDrawablesCaptureTheirWholeSource() {
		BitmapDrawable source = new BitmapDrawable(RuntimeEnvironment.getApplication().getResources(),
				Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
		// Only the constructor runs; the check is on the bounds it leaves on the source.
		new TintedDrawable(source);
		// what it was drawn into: Robolectric's canvas draws a bitmap whole, whatever its bounds
		assertEquals(new Rect(0, 0, 4, 4), source.getBounds());
	}
}
