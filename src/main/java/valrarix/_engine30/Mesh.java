/*
 * Loads animated triangle meshes from a binary (BMDL) or text (TMDL) stream into MeshData, then
 * copies that data into OpenGL ES buffer objects and draws it. load peeks at the 4-byte encoding
 * tag, rewinds the stream and passes it to readBinary or readText. Each reader fills position,
 * normal, tangent, skin, texcoord, color and index arrays, plus named MeshTag attachment frames.
 * upload needs a current GL context and must run before any render call. It creates one MeshRange
 * per animation frame for positions, normals and tangents, while texcoords, indices, colors and
 * skin data are shared by all frames. drawFrame binds attributes, draw issues the indexed draw,
 * unbind clears bindings, and dispose deletes the buffer names upload recorded.
 */
package valrarix._engine30;

import android.opengl.GLES20;

import java.io.DataInputStream;
import java.io.InputStream;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.IntBuffer;
import java.nio.ShortBuffer;
import java.util.LinkedHashMap;
import java.util.Locale;

public class Mesh
{
	/**
	 * Shared by all instances and built by the first constructor call: a single-frame tag at the
	 * origin with up along +Z and forward along +X.
	 */
	private static MeshTag defaultPose = null;
	
	// Tags
	protected LinkedHashMap tags = null;
	
	// Arrays
	protected MeshRange[] frames;
		
	// Texture Coordinates
	private int texCoordBuffer = 0;
	/**
	 * Stays 0 unless the data had colors; drawFrame only binds attribute 2 when it is positive.
	 */
	private int colorBuffer = 0;
	
	// Triangle data
	protected int triangleCount;
	/**
	 * Set in upload to the full index array length and passed as the element count to
	 * glDrawElements.
	 */
	protected int indexCount;
	protected int indexBuffer = 0;
	protected int vertexCount;
	
	// Skin Weights
	protected int skinWeightBuffer = 0;
	protected int skinIndexBuffer = 0;
	
	public String name;
	
	/**
	 * Shared type for position and texcoord attributes; upload switches it to half float when
	 * half-float data is sent, and drawFrame passes it for attributes 0, 4 and 6.
	 */
	protected int componentType = GLES20.GL_FLOAT;
	
	public Mesh()
	{
		if (defaultPose == null)
		{
			defaultPose = new MeshTag(1);
			defaultPose.setTagPos(0, 0, 0, 0);
			defaultPose.setTagUp(0, 0, 1, 0);
			defaultPose.setTagForward(1, 0, 0, 0);
		}
		
		
	}
	
	/**
	 * Parses the big-endian binary layout from byte 0, including the encoding tag that load
	 * already peeked at. Every chunk has the same shape: 4 skipped bytes, a 4-byte tag, an int
	 * count, 8 skipped bytes, then the payload. COLR, SKIN and TANG are optional and are detected
	 * from the tag already read, so each of them reads the next tag ahead. A wrong tag or short
	 * read throws, which is caught, logged and returned as null.
	 */
	private static MeshData readBinary(InputStream meshStream)
	{
		MeshData meshData = null;
		byte[] colors = null;
		short[] indices;
		float[] texCoords;
		byte[] normals = null;
		byte[] tangents = null;
		float[] positions;
		
		LinkedHashMap map = new LinkedHashMap<String,MeshTag>();
		
		try
		{
			byte[] buffer;
			DataInputStream stream = new DataInputStream(meshStream);
			
			byte[] skinIndices = null;
			byte[] weights = null;
			buffer = new byte[4];
			
			// byte[4]: encoding tag (binary, bmdl)
			stream.skip(4);
			
			// int: format version
			int version = stream.readInt();
			
			// int: unused count
			stream.readInt();
			
			// frameCount = int
			int frameCount = stream.readInt();
			// Files older than version 11 have no separate tag frame count, so tags get one frame
			// per mesh frame.
			int tagFrameCount = frameCount;
			
			if (version >= 11)
			{
				// int: tagFrameCount
				tagFrameCount = stream.readInt();
			
				// Unused parameters
				stream.skip(8);
			}
			else
			{
				// Same 12 bytes as the newer branch's int plus 8 skipped bytes, keeping later
				// offsets aligned.
				stream.skip(12);
			}
			
			// byte[4]: WIND
			stream.skip(4);
			stream.readFully(buffer, 0, 4);
			if (buffer[0] != 'W' || buffer[1] != 'I' || buffer[2] != 'N' || buffer[3] != 'D')
			{
				Log2.error(" - invalid chunk tag: " + new String(buffer) + ", expected WIND");
				throw new Exception();
			}
			
			// int: index count
			indices = new short[stream.readInt()*3];
			
			// Unused parameters
			stream.skip(8);
			
			// Read indices
			byte[] indicesRaw = new byte[indices.length*2];
			stream.readFully(indicesRaw);
			// Builds each index from two big-endian bytes, masking the low byte so its sign does
			// not leak: 0x9C,0x40 gives -25600 + 64 = -25536, whose 16 bits read as
			// GL_UNSIGNED_SHORT are 40000.
			for (int i=0, j=0;i<indices.length;i++, j+=2)
			{
				indices[i] = (short) (indicesRaw[j] << 8);
				indices[i] += indicesRaw[j+1] & 0xFF;
			}
			
			// byte[4]: TEXT (string, chunk tag)
			stream.skip(4);
			stream.readFully(buffer, 0, 4);
			if (buffer[0] != 'T' || buffer[1] != 'E' || buffer[2] != 'X' || buffer[3] != 'T')
			{
				Log2.error(" - invalid chunk tag: " + new String(buffer) + ", expected TEXT");
				throw new Exception();
			}
			
			// int: texCoord count
			texCoords = new float[stream.readInt()*2];
			
			// Unused parameters
			stream.skip(8);
			
			// Read texcoords
			byte[] texCoordsRaw = new byte[texCoords.length*4];
			stream.readFully(texCoordsRaw);
			// Reassembles each big-endian IEEE float from four bytes; only the top byte is left
			// unmasked because its sign bits shift out past bit 31.
			for (int i=0, j=0;i<texCoords.length;i++, j+=4)
			{
				texCoords[i] = Float.intBitsToFloat((texCoordsRaw[j+0] << 24) |
                        (texCoordsRaw[j+1] & 0xFF) << 16 |
                        (texCoordsRaw[j+2] & 0xFF) << 8 |
                        (texCoordsRaw[j+3] & 0xFF));
			}
			
			
		
			// Vertex colors
			
			// byte[4]: COLR
			stream.skip(4);
			// This tag is either COLR or whatever chunk comes next, so the checks below fall
			// through when a chunk is absent.
			stream.readFully(buffer, 0, 4);
			
			// Four bytes per vertex, copied as stored.
			if (buffer[0] == 'C' && buffer[1] == 'O' && buffer[2] == 'L' && buffer[3] == 'R')
			{	
				// int: vertex count
				colors = new byte[stream.readInt()*4];
				
				// unused parameters
				stream.skip(8);
				
				// Read color data
				stream.readFully(colors);
				
				// byte[4]: string, chunk tag
				stream.skip(4);
				stream.readFully(buffer, 0, 4);
			}
			
			// Skin weights
			if (buffer[0] == 'S' && buffer[1] == 'K' && buffer[2] == 'I' && buffer[3] == 'N')
			{
				// int: vertex count
				int vertCount = stream.readInt();
				
				// Eight bytes per vertex, interleaved as four bone indices then four weights.
				byte[] dataRaw = new byte[vertCount*8];
				
				Log2.info("  - contains skin data");
				
				// Unused parameters
				stream.skip(8);
				
				// Read skin data
				stream.readFully(dataRaw);
				
				// Move data to more appropriate arrays
				skinIndices = new byte[vertCount*4];
				weights = new byte[vertCount*4];
				int count = 0;
				// count = i/2 turns the 8-byte source stride into a 4-byte destination stride:
				// vertex 2 starts at i = 16 and fills slots 8 to 11 of both arrays.
				for (int i=0;i<dataRaw.length;i+=8)
				{
					count = i/2;
					skinIndices[count] = dataRaw[i];
					skinIndices[count+1] = dataRaw[i+1];
					skinIndices[count+2] = dataRaw[i+2];
					skinIndices[count+3] = dataRaw[i+3];
					weights[count] = dataRaw[i+4];
					weights[count+1] = dataRaw[i+5];
					weights[count+2] = dataRaw[i+6];
					weights[count+3] = dataRaw[i+7];
				}
				
				// byte[4]: string, chunk tag
				stream.skip(4);
				stream.readFully(buffer, 0, 4);
			}
			
			// byte[4]: VERT (string, chunk tag)
			if (buffer[0] != 'V' || buffer[1] != 'E' || buffer[2] != 'R' || buffer[3] != 'T')
			{
				Log2.error(" - invalid chunk tag: " + new String(buffer) + ", expected VERT");
				throw new Exception();
			}
			
			// int: vertex count
			positions = new float[stream.readInt()*3*frameCount];

			// float: v_precision
			// sometimes it is an int
			float vPrecision = 0;
			// Before version 9 the precision is an int, with 0 meaning 128, followed by 4 unused
			// bytes; later versions store a float with no padding.
			if (version < 9)
			{
				int temp = stream.readInt();
				vPrecision = temp == 0 ? 128 : temp;
				// unused parameter
				stream.skip(4);
			}
			else
			{
				vPrecision = stream.readFloat();
			}
			
			// Read verticy position data
			byte[] positionsRaw = new byte[positions.length*2];
			stream.readFully(positionsRaw);
			// Each component is a signed 16-bit fixed-point value divided by the precision: bytes
			// 0x01,0x00 give 256, which with precision 128 becomes 2.0.
			for (int i=0, j=0;i<positions.length;i++, j+=2)
			{
				positions[i] = (short) (positionsRaw[j] << 8);
				positions[i] += positionsRaw[j+1] & 0xFF;
				positions[i] /= vPrecision;
				
			}
			
			// byte[4]: NORM (string, chunk tag)
			stream.skip(4);
			stream.readFully(buffer, 0, 4);
			if (buffer[0] != 'N' || buffer[1] != 'O' || buffer[2] != 'R' || buffer[3] != 'M')
			{
				Log2.error(" - invalid chunk tag: " + new String(buffer) + ", expected NORM");
				throw new Exception();
			}
			
			// int: normal count
			normals = new byte[stream.readInt()*3*frameCount];
			
			// Unused parameters
			stream.skip(8);
			
			// Read normals data
			stream.readFully(normals);
			
			// Versions below 5 end after the normals, so no tags are read and MeshData gets no tag
			// map.
			if (version >= 5)
			{
				stream.skip(4);
				stream.readFully(buffer, 0, 4);
			
				// TANG is only recognised from version 10; otherwise the tag read ahead here must
				// already be TAGS.
				if (version >= 10 && (buffer[0] == 'T' && buffer[1] == 'A' && buffer[2] == 'N' && buffer[3] == 'G'))
				{
					
					// tangent count
					Log2.info("  - contains tangents");
					// Four signed bytes per vertex per frame.
					tangents = new byte[stream.readInt()*4*frameCount];
					
					stream.skip(8);
					stream.readFully(tangents);
					stream.skip(4);
					stream.readFully(buffer, 0, 4);
				}
				
				int tagCount = 0;
				
				// byte[4]: TAGS (string, chunk tag)
				if (buffer[0] != 'T' || buffer[1] != 'A' || buffer[2] != 'G' || buffer[3] != 'S')
				{
					Log2.error(" - invalid chunk tag: " + new String(buffer) + ", expected TAGS");
					throw new Exception();
				}
				
				// int: tag count
				tagCount = stream.readInt();
				
				// Unused parameters
				stream.skip(8);
				
				// Six floats (position, up) per tag frame, or nine from version 8 with a forward
				// vector.
				int floatsPerTagFrame = 6;
				
				if (version >= 8)
				{
					floatsPerTagFrame = 9;
				}
				
				// One buffer sized for all frames of a single tag, refilled and rewound for each
				// tag; a wrapped ByteBuffer is big-endian by default, matching the stream.
				byte[] tagData = new byte[floatsPerTagFrame*4*tagFrameCount];
				ByteBuffer tagBuffer = ByteBuffer.wrap(tagData);
				
				// tag data
				byte[] tagName = new byte[16];
				for (int i=0;i<tagCount;i++)
				{
					MeshTag newTag = new MeshTag(tagFrameCount);
					stream.readFully(tagName, 0, 16);
					
					stream.readFully(tagData, 0, tagData.length);
					((Buffer) tagBuffer).position(0);
					for (int j=0;j<tagFrameCount;j++)
					{
						newTag.setTagPos(tagBuffer.getFloat(), tagBuffer.getFloat(), tagBuffer.getFloat(), j);
						float uX = tagBuffer.getFloat();
						float uY = tagBuffer.getFloat();
						float uZ = tagBuffer.getFloat();
						newTag.setTagUp(uX, uY, uZ, j);
						if (version >= 8)
						{
							newTag.setTagForward(tagBuffer.getFloat(), tagBuffer.getFloat(), tagBuffer.getFloat(), j);
						}
						else
						{
							// Older versions have no forward vector, reuse the up vector
							newTag.setTagForward(uX, uY, uZ, j);
						}
					}
					// The 16-byte name is trimmed; the map key keeps the file's case while the
					// tag's own name is lowercased.
					String name = new String(tagName).trim();
					newTag.setName(name.toLowerCase(Locale.ENGLISH));
					map.put(name, newTag);
				}
			}
			
			meshData = new MeshData(positions, normals, tangents, skinIndices, weights, texCoords, colors, indices, frameCount);
			// Leaves MeshData.tags as the constructor set it when no tags were read.
			if (map.size() > 0)
			{
				meshData.tags = map;
			}
		}
		catch (Exception e)
		{
			Log2.error(" - ERROR reading model!");
			return null;
		}
		
		return meshData;
		
	}
	
	/**
	 * Reads the 4-byte encoding tag to choose between TMDL (text) and BMDL (binary), then calls
	 * reset so the chosen reader starts again at byte 0. If reading or reset throws, or the tag is
	 * unknown, the error is logged and null returned. A null from the reader is passed through;
	 * otherwise the filename becomes the data's name.
	 */
	public static MeshData load(String filename, InputStream meshStream)
	{
		boolean binary = false;
		try
		{
			byte[] buffer = new byte[4];
			meshStream.read(buffer, 0, buffer.length);
			
			if (buffer[0] == 'T' && buffer[1] == 'M' && buffer[2] == 'D' && buffer[3] == 'L')
			{
				binary = false;
			}
			else if (buffer[0] == 'B' && buffer[1] == 'M' && buffer[2] == 'D' && buffer[3] == 'L')
			{
				binary = true;
			}
			else
			{
				Log2.error("MeshManager: ERROR, encoding tag is neither binary nor text: " + filename);
				return null;
			}
			
			meshStream.reset();
		}
		catch (Exception e)
		{
			Log2.error("MeshManager: ERROR reading " + filename);
			return null;
		}
		
		// Parse according to encoding type
		MeshData data = null;
		if (binary)
		{
			data = readBinary(meshStream);
		}
		else
		{
			data = readText(meshStream);
		}
		
		if (data != null)
			data.name = filename;
		
		return data;
	}
	
	
	/**
	 * Reads all available bytes as ASCII, lowercases them and walks the lines as a small state
	 * machine. Header lines set currentSection and allocate arrays; any later line with more than
	 * two whitespace-separated tokens is data for that section, read from token 1 on. Any parse
	 * error or index past an array's end is caught, logged with the line number and text, and
	 * returns null.
	 */
	private static MeshData readText(InputStream meshStream)
	{
		// Arrays
		float[] texCoords = null;
		byte[] vertexColors = null;
		byte[] normals = null;
		byte[] tangents = null;
		short[] indices = null;
		// Defaults to 1; a numframes line has to come before the vertex, normal and tangent
		// headers, because their array sizes are multiplied by it when allocated.
		int frameCount = 1;
		
		// Skin data
		byte[] boneIndices = null;
		byte[] boneWeights = null;
		
		LinkedHashMap map = new LinkedHashMap<String,MeshTag>();
		MeshTag newTag = null;
		
		String line = "";
		int lineNum = 0;
		
		// Load data as string
		try
		{
			// Read in file contents
			byte[] data = new byte[meshStream.available()];
			meshStream.read(data);
			
			// Split data by newlines
			String[] lines = (new String(data, "ascii")).toLowerCase(Locale.ENGLISH).split("\n");
			
			// TMDL version
			int version = 0;
			float[] vertices = null;
			
			// CurrentSection
			// 0 = n/a
			// 1 = vertices
			// 2 = texcoords
			// 3 = colors
			// 4 = normals
			// 5 = indices
			// 6 = tags
			// 7 = tangents
			// 8 = skin data
			int currentSection = 0;
			
			// Used to track where we are in an array
			int vertexI = 0;
			int normalI = 0;
			int texCoordI = 0;
			int indexI = 0;
			int tangentI = 0;
			int skinI = 0;
			int colorI = 0;
			// Frame index within the current tag, reset to 0 at each tag header.
			int currentTagVertex = 0;
			
			String partialSplit[];
			int tagFrameCount = 1;
			
			// Read line-by-line
			for (int i=0;i<lines.length;i++)
			{
				lineNum++;
				line = lines[i];
				line = line.trim();
				
				// Split line by whitespace
				partialSplit = line.split("\\s");
				
				// Headers are matched by substring in this order, so numframes and numtagframes
				// are checked before tag and frame, which both contain those words.
				if (line.contains("vertex"))
				{
					// Only the first header allocates, so repeated vertex headers for later frames
					// keep appending through vertexI.
					if (vertices == null)
					{
						// Total number of vertices
						vertices = new float[Integer.parseInt(partialSplit[1])*3*frameCount];
					}
					
					currentSection = 1;
				}
				else if (line.contains("normal"))
				{
					if (normals == null)
					{
						normals = new byte[Integer.parseInt(partialSplit[1])*3*frameCount];
					}
					
					currentSection = 4;
				}
				else if (line.contains("tangent"))
				{
					if (tangents == null)
					{
						tangents = new byte[Integer.parseInt(partialSplit[1])*4*frameCount];
					}
					currentSection = 7;
				}
				else if (line.contains("skindata"))
				{
					int vertexCount = Integer.parseInt(partialSplit[1]);
					if (boneWeights == null)
					{
						boneWeights = new byte[vertexCount*4];
					}
					if (boneIndices == null)
					{
						boneIndices = new byte[vertexCount*4];
					}
					currentSection = 8;
				}
				else if (line.contains("tc"))
				{
					// Total number of texturecoordinates
					texCoords = new float[Integer.parseInt(partialSplit[1])*2];
					
					currentSection = 2;
				}
				else if (line.contains("color"))
				{
					// Total number of vertex colors
					vertexColors = new byte[Integer.parseInt(partialSplit[1])*4];
					
					currentSection = 3;
				}
				else if (line.contains("winding"))
				{
					indices = new short[Integer.parseInt(partialSplit[1])*3];
					currentSection = 5;
				}
				else if (line.contains("tmdl"))
				{
					version = Integer.parseInt(partialSplit[1]);
				}
				else if (line.contains("numframes"))
				{
					frameCount = Integer.parseInt(partialSplit[1]);
				}
				else if (line.contains("numtagframes"))
				{
					tagFrameCount = Integer.parseInt(partialSplit[1]);
				}
				else if (line.contains("tag"))
				{
					// New tag
					String tagName = "";
					// Rejoins all tokens after the first with single spaces, so a tag name may
					// contain spaces; it is already lowercase because the whole file was
					// lowercased.
					for (int j=1;j<partialSplit.length;j++)
					{
						if (!tagName.contentEquals(""))
							tagName += " ";
						tagName += partialSplit[j];
					}
					
					// The frame count is fixed here, so numtagframes has to appear before the tag
					// header.
					newTag = new MeshTag(tagFrameCount);
				
					newTag.setName(tagName);
					map.put(tagName, newTag);
				
					currentSection = 6;
					currentTagVertex = 0;
				}
				else if (line.contains("frame"))
				{
					// Frame markers carry no data
				}
				else if (partialSplit.length > 2)
				{
					switch(currentSection)
					{
					case 1:
						// Vertex data
						vertices[vertexI] = Float.parseFloat(partialSplit[1]);
						vertices[vertexI+1] = Float.parseFloat(partialSplit[2]);
						vertices[vertexI+2] = Float.parseFloat(partialSplit[3]);
						vertexI+=3;
						break;
					case 2:
						// texcoord data
						texCoords[texCoordI] = Float.parseFloat(partialSplit[1]);
						texCoords[texCoordI+1] = Float.parseFloat(partialSplit[2]);
						texCoordI+=2;
						break;
					case 3:
						// Parsed as short and narrowed so 0 to 255 fit: 255 becomes byte -1, whose
						// bits read back as 255 when bound as GL_UNSIGNED_BYTE.
						short r = Short.parseShort(partialSplit[1]);
						short g = Short.parseShort(partialSplit[2]);
						short b = Short.parseShort(partialSplit[3]);
						short a = Short.parseShort(partialSplit[4]);
						vertexColors[colorI] = (byte) r;
						vertexColors[colorI+1] = (byte) g;
						vertexColors[colorI+2] = (byte) b;
						vertexColors[colorI+3] = (byte) a;
						colorI+=4;
						break;
					case 4:
						// Unit floats are scaled to signed bytes, truncating toward zero: 1.0
						// gives 127, -0.5 gives -63.
						normals[normalI] = (byte) (Float.parseFloat(partialSplit[1]) * 127);
						normals[normalI+1] = (byte) (Float.parseFloat(partialSplit[2]) * 127);
						normals[normalI+2] = (byte) (Float.parseFloat(partialSplit[3]) * 127);
						normalI+=3;
						break;
					case 5:
						indices[indexI] = Short.parseShort(partialSplit[1]);
						indices[indexI+1] = Short.parseShort(partialSplit[2]);
						indices[indexI+2] = Short.parseShort(partialSplit[3]);
						indexI+=3;
						break;
					// Each tag line is one frame: position, then up, plus forward from version 8;
					// earlier versions reuse up as forward, as the binary reader does.
					case 6:
						// position
						float pX = Float.parseFloat(partialSplit[1]);
						float pY = Float.parseFloat(partialSplit[2]);
						float pZ = Float.parseFloat(partialSplit[3]);
						
						// up
						float uX = Float.parseFloat(partialSplit[4]);
						float uY = Float.parseFloat(partialSplit[5]);
						float uZ = Float.parseFloat(partialSplit[6]);
						
						newTag.setTagPos(pX, pY, pZ, currentTagVertex);
						newTag.setTagUp(uX, uY, uZ, currentTagVertex);
						
						if (version >= 8)
						{
							float fX = Float.parseFloat(partialSplit[7]);
							float fY = Float.parseFloat(partialSplit[8]);
							float fZ = Float.parseFloat(partialSplit[9]);
							newTag.setTagForward(fX, fY, fZ, currentTagVertex);
						}
						else
						{
							newTag.setTagForward(uX, uY, uZ, currentTagVertex);
						}
						
						// Next vertex for current tag
						currentTagVertex++;
						break;
					case 7:
						tangents[tangentI] = (byte) (Float.parseFloat(partialSplit[1]) * 127);
						tangents[tangentI+1] = (byte) (Float.parseFloat(partialSplit[2]) * 127);
						tangents[tangentI+2] = (byte) (Float.parseFloat(partialSplit[3]) * 127);
						tangents[tangentI+3] = (byte) (Float.parseFloat(partialSplit[4]) * 127);
						tangentI+=4;
						break;
					case 8:
						// bone_0 bone_1 bone_2 bone_3 w_0 w_1 w_2 w_3 (for the vertex corresponding to the line)
						boneIndices[skinI] = Byte.parseByte(partialSplit[1]);
						boneIndices[skinI+1] = Byte.parseByte(partialSplit[2]);
						boneIndices[skinI+2] = Byte.parseByte(partialSplit[3]);
						boneIndices[skinI+3] = Byte.parseByte(partialSplit[4]);
						
						boneWeights[skinI] = (byte) Short.parseShort(partialSplit[5]);
						boneWeights[skinI+1] = (byte) Short.parseShort(partialSplit[6]);
						boneWeights[skinI+2] = (byte) Short.parseShort(partialSplit[7]);
						boneWeights[skinI+3] = (byte) Short.parseShort(partialSplit[8]);
						skinI+=4;
						break;
					default:
						// This data is from an unknown section
						break;
					}
				}
			}
			
			// Runs only when assertions are enabled, comparing per-vertex counts of texcoords with
			// positions and normals per frame.
			assert texCoordI/2 == vertexI/frameCount/3;
			assert texCoordI/2 == normalI/frameCount/3;
			assert texCoordI == texCoords.length;
			
			MeshData obj = new MeshData(vertices, normals, tangents, boneIndices, boneWeights, texCoords, vertexColors, indices, frameCount);
			if (map.size() > 0)
				obj.tags = map;
			
			return obj;
		}
		catch (Exception e)
		{
			Log2.error("ERROR reading model, line " + lineNum + ", " + line);
			return null;
		}
	}
	
	/**
	 * Needs a prior upload with at least one vertex, since frames is null otherwise.
	 */
	public int getMaxFrame()
	{
		return frames.length - 1;
	}
	
	/**
	 * Turns loaded data into GL buffer objects and records their names; it needs a current GL
	 * context and is synchronized on this mesh, like renderFrame, renderBlended and dispose.
	 * Missing tangents are generated on the data first when requested, and componentType is fixed
	 * here for later drawFrame calls.
	 */
	public synchronized void upload(MeshData data, boolean useTangents)
	{
		tags = data.tags;
		int indexTotal = data.indices.length;
		triangleCount = indexTotal/3;
		vertexCount = data.getVertexCount();
		name = data.name != null ? data.name : "CreatedFromData";
		// With no vertices nothing is sent to GL and frames stays null, so drawFrame returns
		// without binding.
		if (vertexCount == 0)
			return;
		
		// Allocate model data in graphics memory
		frames = new MeshRange[data.frameCount];
		// With 100 vertices, positions take 600 bytes as half floats or 1200 as floats, texcoords
		// 400 or 800, normals 300, and tangents, colors and skin arrays 400 each.
		int texCoordCount = vertexCount * 2;
		int componentsPerFrame = vertexCount * 3;
		int tangentByteCount = vertexCount * 4;
		
		// In this class useShortPositions returns true, so half floats are used whenever the GL
		// implementation reports support.
		boolean useHalf = GL20.impl.supportsHalfFloat() && useShortPositions();
		// 36193 = GL_HALF_FLOAT_OES
		componentType = useHalf ? 36193 : GLES20.GL_FLOAT; 
		int posByteCount = 3 * vertexCount * (useHalf ? 2 : 4);
		int texByteCount = texCoordCount * (useHalf ? 2 : 4);
		int normByteCount = 3 * vertexCount;
		int indexByteCount = indexTotal * 2;
		// One scratch array of 3 × vertexCount shorts, reused for every frame and then for
		// texcoords, which need only 2 × vertexCount.
		short[] halfFloats = null;
		if (useHalf)
			halfFloats = new short[3 * vertexCount];
		
		// Generate tangents of data does not supply them
		if (useTangents)
		{
			// Has to happen before the frame loop, which slices data.tangents for every frame.
			if (data.tangents == null)
			{
				Log2.info("  - No tangents in data, generating");
				data.generateTangents();
			}
		}
		
		// Room for two buffer names, enough for the paired glGenBuffers calls below.
		ByteBuffer ids = ByteBuffer.allocateDirect(8);
		ids.order(ByteOrder.nativeOrder());
		
		ByteBuffer vertices = ByteBuffer.allocateDirect(posByteCount);
		vertices.order(ByteOrder.nativeOrder());
		
		ByteBuffer norms = ByteBuffer.allocateDirect(normByteCount);
		norms.order(ByteOrder.nativeOrder());
		
		IntBuffer idBuffer = ids.asIntBuffer();
			
		// Create each frame
		for (int j=0;j<data.frameCount;j++)
		{		
			frames[j] = new MeshRange(this);

			MeshRange frame = frames[j];
			if (useHalf)
			{
				// Frame j's components start at j × vertexCount × 3 in the flattened positions
				// array.
				int start = j * componentsPerFrame;
				int end = start + componentsPerFrame;
				
				int k = 0;
				for (int i = start; i < end; i++, k++)
				{
					halfFloats[k] = Utility.floatToHalf( data.positions[i] );
				}
				
				// The short view starts at position 0, so each frame overwrites the staging buffer
				// instead of appending.
				vertices.asShortBuffer().put(halfFloats, 0, componentsPerFrame);
			}
			else
			{
				vertices.asFloatBuffer().put(data.positions, j*componentsPerFrame, componentsPerFrame);
			}
			((Buffer) vertices).position(0);
			// Normals also hold three entries per vertex, so the position offset selects frame j;
			// rewinding after the put makes the next frame overwrite from byte 0.
			norms.put(data.normals, j*componentsPerFrame, componentsPerFrame);
			((Buffer) norms).position(0);
			
			// fill vertex buffer
			GL20.impl.glGenBuffers(2, idBuffer);
			frame.positionBuffer = idBuffer.get(0);
			GL20.impl.glBindBuffer(GLES20.GL_ARRAY_BUFFER, frame.positionBuffer);
			GL20.impl.glBufferData(GLES20.GL_ARRAY_BUFFER, posByteCount, vertices, GLES20.GL_STATIC_DRAW);

			// fill normal buffer
			frame.normalBuffer = idBuffer.get(1);
			GL20.impl.glBindBuffer(GLES20.GL_ARRAY_BUFFER, frame.normalBuffer);
			GL20.impl.glBufferData(GLES20.GL_ARRAY_BUFFER, normByteCount, norms, GLES20.GL_STATIC_DRAW);
			
			// fill tangent buffer
			if (useTangents)
			{
				ByteBuffer tangents = ByteBuffer.allocateDirect(tangentByteCount);
				tangents.order(ByteOrder.nativeOrder());
			
				// Four bytes per vertex, so frame j starts at j × tangentByteCount.
				tangents.put(data.tangents, j*tangentByteCount, tangentByteCount);
				((Buffer) tangents).position(0);
				
				// Reuses slot 0 of idBuffer; the position and normal names are already stored in
				// the frame.
				GL20.impl.glGenBuffers(1, idBuffer);
				frame.tangentBuffer = idBuffer.get(0);
				GL20.impl.glBindBuffer(GLES20.GL_ARRAY_BUFFER, frame.tangentBuffer);
				GL20.impl.glBufferData(GLES20.GL_ARRAY_BUFFER, tangents.capacity(), tangents, GLES20.GL_STATIC_DRAW);
			}
		}
		
		// fill texture coordinate buffer
		ByteBuffer texCoordinates = Utility.allocateByteBuffer(texByteCount);
		if (useHalf)
		{
			int count = data.texCoords.length;
			
			for (int i = 0; i < count; i++)
			{
				halfFloats[i] = Utility.floatToHalf( data.texCoords[i] );
			}
				
			texCoordinates.asShortBuffer().put(halfFloats, 0, count);
		}
		else
		{
			texCoordinates.asFloatBuffer().put(data.texCoords);
		}
		((Buffer) texCoordinates).position(0);
		
		// fill index buffer
		ByteBuffer indexBytes = ByteBuffer.allocateDirect(indexByteCount);
		indexBytes.order(ByteOrder.nativeOrder());
		ShortBuffer indices = indexBytes.asShortBuffer();
		((Buffer) indices).clear();
		indices.put(data.indices);
		((Buffer) indices).position(0);
		// Equals indexTotal, since the buffer holds exactly indexByteCount / 2 shorts.
		indexCount = indices.capacity();
	
		// Slot 0 becomes the index buffer and slot 1 the texcoord buffer.
		GL20.impl.glGenBuffers(2, idBuffer);
	
		// fill index buffer
		indexBuffer = idBuffer.get(0);
		GL20.impl.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, indexBuffer);
		GL20.impl.glBufferData(GLES20.GL_ELEMENT_ARRAY_BUFFER, indexByteCount, indices, GLES20.GL_STATIC_DRAW);
		
		// fill texture coordinate buffer
		texCoordBuffer = idBuffer.get(1);
		GL20.impl.glBindBuffer(GLES20.GL_ARRAY_BUFFER, texCoordBuffer);
		GL20.impl.glBufferData(GLES20.GL_ARRAY_BUFFER, texByteCount, texCoordinates, GLES20.GL_STATIC_DRAW);
		
		if (data.colors != null)
		{
			// Colors, weights and skin indices all use four bytes per vertex, so tangentByteCount
			// serves as their size.
			ByteBuffer colors = ByteBuffer.allocateDirect(tangentByteCount);
			colors.order(ByteOrder.nativeOrder());
			((Buffer) colors).clear();
			colors.put(data.colors);
			((Buffer) colors).position(0);
			
			GL20.impl.glGenBuffers(1, idBuffer);
			colorBuffer = idBuffer.get(0);
			GL20.impl.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, colorBuffer);
			GL20.impl.glBufferData(GLES20.GL_ELEMENT_ARRAY_BUFFER, tangentByteCount, colors, GLES20.GL_STATIC_DRAW);
		}
		
		if (data.weights != null)
		{
			ByteBuffer boneWeights = ByteBuffer.allocateDirect(tangentByteCount);
			boneWeights.order(ByteOrder.nativeOrder());
			((Buffer) boneWeights).clear();
			boneWeights.put(data.weights);
			((Buffer) boneWeights).position(0);
			
			GL20.impl.glGenBuffers(1, idBuffer);
			skinWeightBuffer = idBuffer.get(0);
			GL20.impl.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, skinWeightBuffer);
			GL20.impl.glBufferData(GLES20.GL_ELEMENT_ARRAY_BUFFER, tangentByteCount, boneWeights, GLES20.GL_STATIC_DRAW);
		}
		
		if (data.extras != null)
		{
			// The skin index buffer is filled from data.extras.
			ByteBuffer boneIndices = ByteBuffer.allocateDirect(tangentByteCount);
			boneIndices.order(ByteOrder.nativeOrder());
			((Buffer) boneIndices).clear();
			boneIndices.put(data.extras);
			((Buffer) boneIndices).position(0);
			
			GL20.impl.glGenBuffers(1, idBuffer);
			skinIndexBuffer = idBuffer.get(0);
			GL20.impl.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, skinIndexBuffer);
			GL20.impl.glBufferData(GLES20.GL_ELEMENT_ARRAY_BUFFER, tangentByteCount, boneIndices, GLES20.GL_STATIC_DRAW);
		}
		
		// cleanup
		GL20.impl.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
		GL20.impl.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, 0);
	}
	
	public void render(RenderContext context)
	{
		// Draws frame 0 without blending.
		renderFrame(context, 0);
	}
	
	public synchronized void renderFrame(RenderContext context, int frameNumber)
	{
		// Passing -1 as the second frame turns off blending in drawFrame.
		drawFrame(context, frameNumber, -1, 0);
		draw();
		unbind();
	}
	
	public synchronized void renderBlended(RenderContext context, int frameA, int frameB, float blend)
	{
		// The second frame is only bound, with blend at uniform 31, when the active program
		// exposes attribute 6.
		drawFrame(context, frameA, frameB, blend);
		draw();
		unbind();
	}
	
	/**
	 * Deletes each buffer name this mesh recorded, two or one at a time through an 8-byte direct
	 * int buffer. Names still 0, such as tangent, color or skin buffers that were never generated,
	 * are ignored by glDeleteBuffers, so the calls need no checks.
	 */
	public synchronized void dispose()
	{
		ByteBuffer ids = ByteBuffer.allocateDirect(8);
		ids.order(ByteOrder.nativeOrder());
		IntBuffer idBuffer = ids.asIntBuffer();
		
		// delete frames
		if (frames != null)
		{
			for (int i=0;i<frames.length;i++)
			{
				idBuffer.put(0, frames[i].normalBuffer);
				idBuffer.put(1, frames[i].positionBuffer);
				((Buffer) idBuffer).position(0);
				GL20.impl.glDeleteBuffers(2, idBuffer);
				// The absolute put leaves the position at 0, so the single-name delete reads this
				// slot.
				idBuffer.put(0, frames[i].tangentBuffer);
				GL20.impl.glDeleteBuffers(1, idBuffer);
			}
		}
		
		// delete tex coords and index buffer
		idBuffer.put(0, indexBuffer);
		idBuffer.put(1, texCoordBuffer);
		((Buffer) idBuffer).position(0);
		GL20.impl.glDeleteBuffers(2, idBuffer);
		
		// delete colors and skin data
		idBuffer.put(0, colorBuffer);
		idBuffer.put(1, skinWeightBuffer);
		GL20.impl.glDeleteBuffers(2, idBuffer);
		idBuffer.put(0, skinIndexBuffer);
		GL20.impl.glDeleteBuffers(1, idBuffer);
		
		
	}
	
	/**
	 * Binds frameA's position, normal and optional tangent buffers to slots 0, 1 and 3, the shared
	 * texcoords to 4 and colors to 2; when blending, frameB's buffers go to 6, 7 and 8. It ends by
	 * binding the index buffer that draw relies on. A frameA outside the range is logged and
	 * replaced by 0, a frameB at or past the end is replaced by 0, and -1 means no second frame.
	 */
	public void drawFrame(RenderContext context, int frameA, int frameB, float blend)
	{
		// A mesh uploaded with no vertices has no frames to draw
		if (frames == null)
			return;
		if (frameA >= frames.length || frameA < 0)
		{
			Log2.error("ERROR: Mesh.renderFrame (" + name + ") given a frameNum outside of frames.length: " + frameA);
			frameA = 0;
		}
		if (frameB >= frames.length)
		{
			Log2.error("ERROR: Mesh.renderFrame (" + name + ") given a blendFrame outside of frames.length: " + frameB);
			frameB = 0;
		}
	
		MeshRange frame = frames[frameA];
		// Positions
		context.setAttribute(0, frame.positionBuffer, componentType, false);
		
		// Normals
		context.setAttribute(1, frame.normalBuffer, GLES20.GL_BYTE, true);
		
		// Texture Coordinates
		context.setAttribute(4, texCoordBuffer, componentType, false);
		
		if (colorBuffer > 0)
		{
			context.setAttribute(2, colorBuffer, GLES20.GL_UNSIGNED_BYTE, true);
		}
		
		// Tangents
		if (frame.tangentBuffer > 0)
		{
			context.setAttribute(3, frame.tangentBuffer, GLES20.GL_BYTE, true);
		}
			
		if (frameB != -1)
		{
			if (context.hasAttribute(6))
			{
				frame = frames[frameB];
				// Positions
				context.setAttribute(6, frame.positionBuffer, componentType, false);
			
				// Normals
				context.setAttribute(7, frame.normalBuffer, GLES20.GL_BYTE, true);

				// Tangents
				if (frame.tangentBuffer > 0)
				{
					context.setAttribute(8, frame.tangentBuffer, GLES20.GL_BYTE, true);
				}
				
				context.setUniform(31, blend);
			}
		}
		
		// bind the index buffer
		GL20.impl.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, indexBuffer);
	}
	
	public void draw()
	{
		// Relies on drawFrame having bound the attributes and index buffer; offset 0 draws all
		// indexCount indices as triangles.
		GL20.impl.glDrawElements(GLES20.GL_TRIANGLES, indexCount, GLES20.GL_UNSIGNED_SHORT, 0);
	}
	
	public void unbind()
	{
		GL20.impl.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
		GL20.impl.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, 0);
	}

	/**
	 * Overridable switch; upload only sends half-float positions and texcoords when this returns
	 * true and GL supports them.
	 */
	protected boolean useShortPositions()
	{
		return true;
	}
	
	
}
