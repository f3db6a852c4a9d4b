/*
 * Holds a mesh's vertex attributes for one or more animation frames and turns them into one
 * interleaved float array. Positions, normals and tangents are indexed per frame, frame after
 * frame, while texture coordinates, colors, weights and extras are indexed once per vertex and
 * reused for every frame. generateTangents fills the tangent bytes through accumulateTangent and
 * packTangent, and getVertexData builds the interleaved array on first use and keeps it until a
 * request differs in whether normals are included.
 */
package valrarix._engine30;

import java.util.Arrays;
import java.util.LinkedHashMap;

public class MeshData
{
	/**
	 * Scratch vectors reused by every packTangent call, so no vector is allocated per vertex; each
	 * call overwrites both.
	 */
	private static final Vector3 scratchA = new Vector3();
	private static final Vector3 scratchB = new Vector3();
	
	public String name;
	public LinkedHashMap tags;
	private boolean includeNormals;
	/**
	 * Interleaved output of buildVertexArray; includeNormals records which setting built it so
	 * getVertexData can tell when to rebuild.
	 */
	private float[] cachedVertexData;
	
	/**
	 * Three floats per vertex per frame, frame 0's vertices first; getVertexCount divides the
	 * length by 3 and by frameCount.
	 */
	public final float[] positions;
	/**
	 * Three signed bytes per vertex per frame, laid out like positions and normalized to floats
	 * when read.
	 */
	public final byte[] normals;
	public byte[] tangents; // 4 bytes per tangent - 4th is the handedness of binormal vs cross(normal,tangent)
	public byte[] weights;
	public byte[] extras;
	public final float[] texCoords;
	public final byte[] colors;
	public final short[] indices;
	public final int frameCount;
	
	
	/**
	 * Stores every array by reference; tangents may be null until generateTangents fills it.
	 */
	public MeshData(float[] positions,
					byte[] normals,
					byte[] tangents,
					byte[] weights,
					byte[] extras,
					float[] texCoords,
					byte[] colors,
					short[] indices,
					int frameCount)
	{
		this.positions = positions;
		this.normals = normals;
		this.tangents = tangents;
		this.weights = weights;
		this.extras = extras;
		this.texCoords = texCoords;
		this.colors = colors;
		this.indices = indices;
		this.frameCount = frameCount;
	}
	
	/**
	 * Projects the normal of vertex destOffset out of the summed tangent of vertex index,
	 * normalizes the rest, and writes it as signed bytes at destOffset*4. The fourth byte is 127
	 * when cross(normal, tangent) points the same way as the summed bitangent, else -127; a
	 * component of 1.0 packs to 127 and -0.5 to -63.
	 */
	private static void packTangent(byte[] dest, float[] tangentSums, float[] bitangentSums, byte[] vertexNormals, int destOffset, int index)
	{
		// Gram-Schmidt
		scratchA.set(vertexNormals[destOffset*3], vertexNormals[destOffset*3+1], vertexNormals[destOffset*3+2]);
		scratchA.normalize();
		scratchB.set(tangentSums[index*3], tangentSums[index*3+1], tangentSums[index*3+2]);
		float projection = scratchA.dot(scratchB);
		scratchA.scale(projection);
		scratchB.subtract(scratchA);
		scratchB.normalize();
		// The normal is reloaded because scratchA was scaled by the projection above.
		scratchA.set(vertexNormals[destOffset*3], vertexNormals[destOffset*3+1], vertexNormals[destOffset*3+2]);
		scratchA.normalize();
		float handedness = 1.0f;
		Vector3.cross(scratchA, scratchA, scratchB);
		if(scratchA.dot(bitangentSums[index*3], bitangentSums[index*3+1], bitangentSums[index*3+2]) < 0)
		{
			handedness = -1.0f;
		}
		dest[destOffset*4+0] = (byte)(scratchB.x * 127.0f);
		dest[destOffset*4+1] = (byte)(scratchB.y * 127.0f);
		dest[destOffset*4+2] = (byte)(scratchB.z * 127.0f);
		dest[destOffset*4+3] = (byte)(handedness * 127.0f);
	}
	
	/**
	 * Computes one triangle's tangent and bitangent from two position edges and two
	 * texture-coordinate edges and adds them to the sums of all three corners, so a vertex shared
	 * by several triangles collects each contribution. posOffset selects the frame's positions;
	 * texture coordinates take no offset because every frame shares them. Edges with s1=1, t1=0,
	 * s2=0, t2=1 give r=1, a tangent equal to the first edge and a bitangent equal to the second.
	 */
	private static void accumulateTangent(float[] tangentSums, float[] bitangentSums, float[] positions, float[] texCoords, int destOffset, int posOffset, int index1, int index2, int index3)
	{
		float x1 = positions[index2*3+posOffset+0] - positions[index1*3+posOffset+0];
		float x2 = positions[index3*3+posOffset+0] - positions[index1*3+posOffset+0];
		float y1 = positions[index2*3+posOffset+1] - positions[index1*3+posOffset+1];
		float y2 = positions[index3*3+posOffset+1] - positions[index1*3+posOffset+1];
		float z1 = positions[index2*3+posOffset+2] - positions[index1*3+posOffset+2];
		float z2 = positions[index3*3+posOffset+2] - positions[index1*3+posOffset+2];
		
		float s1 = texCoords[index2*2+0] - texCoords[index1*2+0];
		float s2 = texCoords[index3*2+0] - texCoords[index1*2+0];
		float t1 = texCoords[index2*2+1] - texCoords[index1*2+1];
		float t2 = texCoords[index3*2+1] - texCoords[index1*2+1];
		
		float r = s1 * t2 - s2 * t1;
		float xTan, yTan, zTan;
		float xBitan, yBitan, zBitan;
		// A zero determinant means degenerate texture coordinates, so the triangle adds nothing
		// instead of dividing by zero.
		if(r == 0)
		{
			xTan = yTan = zTan = xBitan = yBitan = zBitan = 0;
		}
		else
		{
			r = 1 / r; // Save some divisions
			xTan  = (t2 * x1 - t1 * x2) * r;
			yTan  = (t2 * y1 - t1 * y2) * r;
			zTan  = (t2 * z1 - t1 * z2) * r;
			xBitan = (s1 * x2 - s2 * x1) * r;
			yBitan = (s1 * y2 - s2 * y1) * r;
			zBitan = (s1 * z2 - s2 * z1) * r;
		}
		
		tangentSums[index1*3+destOffset+0] += xTan;
		tangentSums[index1*3+destOffset+1] += yTan;
		tangentSums[index1*3+destOffset+2] += zTan;
		tangentSums[index2*3+destOffset+0] += xTan;
		tangentSums[index2*3+destOffset+1] += yTan;
		tangentSums[index2*3+destOffset+2] += zTan;
		tangentSums[index3*3+destOffset+0] += xTan;
		tangentSums[index3*3+destOffset+1] += yTan;
		tangentSums[index3*3+destOffset+2] += zTan;
		
		bitangentSums[index1*3+destOffset+0] += xBitan;
		bitangentSums[index1*3+destOffset+1] += yBitan;
		bitangentSums[index1*3+destOffset+2] += zBitan;
		bitangentSums[index2*3+destOffset+0] += xBitan;
		bitangentSums[index2*3+destOffset+1] += yBitan;
		bitangentSums[index2*3+destOffset+2] += zBitan;
		bitangentSums[index3*3+destOffset+0] += xBitan;
		bitangentSums[index3*3+destOffset+1] += yBitan;
		bitangentSums[index3*3+destOffset+2] += zBitan;
	}
	
	/**
	 * Replaces tangents with vertexCount*4*frameCount bytes; cachedVertexData is not rebuilt here,
	 * so this must run before the vertex array is first built for tangents to appear in it.
	 */
	public void generateTangents()
	{
		int vertexCount = getVertexCount();
		int triangleCount = indices.length / 3;
		
		float[] tangentSums = new float[vertexCount*3];
		float[] bitangentSums = new float[vertexCount*3];
		
		tangents = new byte[vertexCount*4*frameCount];
		
		for(int frame=0; frame<frameCount; frame++)
		{
			// Sums are cleared per frame because each frame's positions give different tangents.
			Arrays.fill(tangentSums, 0);
			Arrays.fill(bitangentSums, 0);
			for(int i=0; i<triangleCount; i++)
			{
				accumulateTangent(tangentSums, bitangentSums,
						positions, texCoords,
						0, frame*3*vertexCount,
						indices[i*3], indices[i*3+1], indices[i*3+2]);
			}
			
			for(int i=0; i<vertexCount; i++)
			{
				// The first offset addresses this frame's normals and output slot, while i
				// addresses the per-frame sums.
				packTangent(tangents, tangentSums, bitangentSums, normals, frame*vertexCount + i, i);
			}
		}
	}
	
	
	/**
	 * Writes one record per vertex per frame in the order position, optional normal, texture
	 * coordinate, then color, weights, extras and tangent when present. With normals and tangents
	 * only, each record is 3+3+2+4 = 12 floats.
	 */
	public void buildVertexArray(boolean includeNormals)
	{
		int arrSize = positions.length + texCoords.length*frameCount;
		if(includeNormals)
		{
			arrSize += normals.length;
		}
		if(colors != null)
		{
			arrSize += colors.length*frameCount;
		}
		if(weights != null)
		{
			arrSize += weights.length*frameCount;
		}
		if(extras != null)
		{
			arrSize += extras.length*frameCount;
		}
		if(tangents != null)
		{
			arrSize += tangents.length;
		}
		
		int outIndex = 0;
		cachedVertexData = new float[arrSize];
		Vector3 tempNormal = new Vector3();
		
		// TexCoords static
		// Normal changes
		// Pos changes
		int vertCount = getVertexCount();
		for(int idx=0, len=getVertexCount()*frameCount; idx < len; idx++)
		{
			cachedVertexData[outIndex++] = positions[idx*3];
			cachedVertexData[outIndex++] = positions[idx*3+1];
			cachedVertexData[outIndex++] = positions[idx*3+2];
			if(includeNormals)
			{
				tempNormal.set(normals[idx*3], normals[idx*3+1], normals[idx*3+2]);
				tempNormal.normalize();
				cachedVertexData[outIndex++] = tempNormal.x;
				cachedVertexData[outIndex++] = tempNormal.y;
				cachedVertexData[outIndex++] = tempNormal.z;
			}
			
			// Shared attributes use the vertex number within the frame: with 100 vertices, output
			// vertex 250 reads vertex 50.
			int vertexIndex = idx % vertCount;
			cachedVertexData[outIndex++] = texCoords[vertexIndex*2];
			cachedVertexData[outIndex++] = texCoords[vertexIndex*2+1];
			if(colors != null)
			{
				// Color and extras bytes are read as unsigned and scaled to 0..1, so 0xFF becomes
				// 1.0; weights are copied as raw signed values.
				cachedVertexData[outIndex++] = (colors[vertexIndex*4] & 0xFF) / 255.0f;
				cachedVertexData[outIndex++] = (colors[vertexIndex*4+1] & 0xFF) / 255.0f;
				cachedVertexData[outIndex++] = (colors[vertexIndex*4+2] & 0xFF) / 255.0f;
				cachedVertexData[outIndex++] = (colors[vertexIndex*4+3] & 0xFF) / 255.0f;;
			}
			if(weights != null)
			{
				cachedVertexData[outIndex++] = weights[vertexIndex*4];
				cachedVertexData[outIndex++] = weights[vertexIndex*4+1];
				cachedVertexData[outIndex++] = weights[vertexIndex*4+2];
				cachedVertexData[outIndex++] = weights[vertexIndex*4+3];
			}
			if(extras != null)
			{
				cachedVertexData[outIndex++] = (extras[vertexIndex*4] & 0xFF) / 255.0f;
				cachedVertexData[outIndex++] = (extras[vertexIndex*4+1] & 0xFF) / 255.0f;
				cachedVertexData[outIndex++] = (extras[vertexIndex*4+2] & 0xFF) / 255.0f;;
				cachedVertexData[outIndex++] = (extras[vertexIndex*4+3] & 0xFF) / 255.0f;;
			}
			
			if(tangents != null)
			{
				// Dividing by the 127 used in packTangent returns each component to about -1..1.
				cachedVertexData[outIndex++] = tangents[idx*4] / 127.0f;
				cachedVertexData[outIndex++] = tangents[idx*4+1] / 127.0f;
				cachedVertexData[outIndex++] = tangents[idx*4+2] / 127.0f;
				cachedVertexData[outIndex++] = tangents[idx*4+3] / 127.0f;
			}
		}
		
		this.includeNormals = includeNormals;
	}
	
	
	
	/**
	 * A frameCount of zero makes this integer division throw.
	 */
	public int getVertexCount()
	{
		return (positions.length/3)/frameCount;
	}
	
	/**
	 * Returns the cached array itself, so callers share it until a rebuild replaces it.
	 */
	public float[] getVertexData(boolean reqNormals)
	{
		if(cachedVertexData == null || reqNormals != this.includeNormals)
		{
			buildVertexArray(reqNormals);
		}
		return cachedVertexData;
	}
}
