/*
 * Uploads a MeshData into one interleaved vertex buffer and one index buffer, using half floats
 * when the GL implementation supports them. computeLayout gives each attribute a byte offset
 * inside a vertex in the same order buildVertexArray writes them, and drawFrame adds a per-frame
 * base offset to point each shader attribute at the chosen frame's records.
 */
package valrarix._engine30;

import java.nio.Buffer;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.nio.ShortBuffer;

public class VboMesh extends Mesh
{
	private int vertexBuffer;
	private int frameCount;
	/**
	 * Bytes per interleaved vertex; the offsets below are bytes from a vertex's start and stay -1
	 * for an absent attribute.
	 */
	private int vertexStride = 0;
	private int posOffset = -1;
	private int normalOffset = -1;
	private int texOffset = -1;
	private int colorOffset = -1;
	private int extraOffset = -1;
	private int weightOffset = -1;
	private int tangentOffset = -1;
	
	/**
	 * Each attribute present takes its component count times 4 bytes, or 2 with half floats.
	 * Positions, normals, texture coordinates and tangents as floats give offsets 0, 12, 24 and 32
	 * with stride 48; as half floats 0, 6, 12 and 16 with stride 24.
	 */
	private void computeLayout(MeshData prepared, boolean generateTangents, boolean useHalfFloat)
	{
		vertexStride = 0;
		
		int componentBytes = 4;
		if(useHalfFloat) componentBytes = 2; // Half float
		
		if(prepared.positions != null)
		{
			posOffset = vertexStride;
			vertexStride += componentBytes*3;
		}
		if(prepared.normals != null)
		{
			normalOffset = vertexStride;
			vertexStride += componentBytes*3;
		}
		if(prepared.texCoords != null)
		{
			texOffset = vertexStride;
			vertexStride += componentBytes*2;
		}
		if(prepared.colors != null)
		{
			colorOffset = vertexStride;
			vertexStride += componentBytes*4;
		}
		if(prepared.weights != null)
		{
			weightOffset = vertexStride;
			vertexStride += componentBytes*4;
		}
		if(prepared.extras != null)
		{
			extraOffset = vertexStride;
			vertexStride += componentBytes*4;
		}
		if(prepared.tangents != null)
		{
			tangentOffset = vertexStride;
			vertexStride += componentBytes*4; // tx ty tz, pointdir
		}
	}

	@Override
	public int getMaxFrame()
	{
		// Is -1 until upload sets frameCount.
		return frameCount-1;
	}

	
	@Override
	public synchronized void upload(MeshData prepared, boolean generateTangents)
	{
		ShortBuffer indices;
		FloatBuffer vertexsFloat;
		Buffer vertices;
		
		this.name = (prepared.name == null) ? "CreatedFromData" : prepared.name;
		this.tags = prepared.tags;
		this.vertexCount = prepared.getVertexCount();
		
		// Generated before computeLayout and getVertexData run, so both the layout and the
		// interleaved array include the tangents.
		if(generateTangents && prepared.tangents == null)
		{
			Log2.info("  - No tangents in data, generating");
			prepared.generateTangents();
		}
		
		
		IntBuffer arrayHandle = Utility.newIntBuffer(2);
		// Both handles come from one call: the first becomes the index buffer, the second the
		// vertex buffer.
		GL20.impl.glGenBuffers(2, arrayHandle);
		this.indexBuffer = arrayHandle.get(0);
		this.vertexBuffer = arrayHandle.get(1);
		
		int elementBytes;
		boolean useHalf = GL20.impl.supportsHalfFloat();
		this.componentType = (useHalf ? 36193 /* GL_HALF_FLOAT_OES */ : GL20.GL_FLOAT);
		this.computeLayout(prepared, generateTangents, useHalf);
		if(useHalf)
		{
			elementBytes = 2;
		}
		else
		{
			elementBytes = 4;
		}
		
		float[] vertexData = prepared.getVertexData(true);
		// For example 36 floats take 144 bytes as floats and 72 as half floats.
		int vertexBytes = vertexData.length * elementBytes;
		if(useHalf)
		{
			vertices = Utility.newShortBuffer(vertexData.length);
			for(int idx=0, len=vertexData.length; idx<len; idx++)
			{
				((ShortBuffer)vertices).put(Utility.floatToHalf(vertexData[idx]));
			}
		}
		else
		{
			vertexsFloat = Utility.newFloatBuffer(vertexData.length);
			Utility.copyToBuffer(vertexData, 0, vertexsFloat, vertexData.length);
			vertices = vertexsFloat;
		}
		
		// The half-float puts advance the position, so it is rewound for glBufferData to read from
		// the first element.
		vertices.position(0);
		GL20.impl.glBindBuffer(GL20.GL_ARRAY_BUFFER, vertexBuffer);
		GL20.impl.glBufferData(GL20.GL_ARRAY_BUFFER, vertexBytes, vertices, GL20.GL_STATIC_DRAW);
		GL20.impl.glBindBuffer(GL20.GL_ARRAY_BUFFER, 0);
		
		
		// Now we've got the individual data marked.... lets build the index
		indices = Utility.newShortBuffer(prepared.indices.length);
		indices.put(prepared.indices);
		indices.position(0);
		GL20.impl.glBindBuffer(GL20.GL_ELEMENT_ARRAY_BUFFER, indexBuffer);
		// Each index is a 16-bit short, so the byte size is twice the index count.
		GL20.impl.glBufferData(GL20.GL_ELEMENT_ARRAY_BUFFER, prepared.indices.length*2, indices, GL20.GL_STATIC_DRAW);
		GL20.impl.glBindBuffer(GL20.GL_ELEMENT_ARRAY_BUFFER, 0);
		this.frameCount = prepared.frameCount;
		
		this.indexCount = indices.capacity();

	}
	
	
	@Override
	public void drawFrame(RenderContext context, int frame, int nextFrame, float interp)
	{
		int frameBaseOffset;
		if(frame >= this.frameCount || frame < 0)
		{
			Log2.error("ERROR: InterleavedMeshMesh.renderFrame (" + this.name + ") given a frameNum outside of frames.length: " + frame);
			frame = 0;
		}
		
		// Frames are stored one after another, so frame 2 of a 100-vertex mesh with a 48-byte
		// stride starts 9600 bytes in.
		frameBaseOffset = this.vertexCount*frame*this.vertexStride;
		context.setAttribute(0, this.vertexBuffer, this.componentType, false, vertexStride, frameBaseOffset + this.posOffset);
		context.setAttribute(1, this.vertexBuffer, this.componentType, false, vertexStride, frameBaseOffset + this.normalOffset);
		context.setAttribute(4, this.vertexBuffer, this.componentType, false, vertexStride, frameBaseOffset + this.texOffset);
		// Positions sit at offset 0, so any other attribute present has an offset above zero while
		// -1 marks it absent.
		if(this.colorOffset > 0)
		{
			context.setAttribute(2, this.vertexBuffer, this.componentType, false, vertexStride, frameBaseOffset + this.colorOffset);
		}
		if(this.weightOffset > 0)
		{
			context.setAttribute(13, this.vertexBuffer, this.componentType, false, vertexStride, frameBaseOffset + this.weightOffset);
		}
		if(this.extraOffset > 0)
		{
			context.setAttribute(14, this.vertexBuffer, this.componentType, false, vertexStride, frameBaseOffset + this.extraOffset);
		}
		if(this.tangentOffset > 0)
		{
			context.setAttribute(3, this.vertexBuffer, this.componentType, false, vertexStride, frameBaseOffset + this.tangentOffset);
		}
		
		// Leaves the index buffer bound after the attributes are set.
		GL20.impl.glBindBuffer(GL20.GL_ELEMENT_ARRAY_BUFFER, indexBuffer);
	}




}
