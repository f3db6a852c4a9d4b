/*
 * Keeps uploaded meshes in a map keyed by name, loading a model the first time a name is
 * requested. loadMeshByName reads the model, falls back to a built-in triangle when reading fails,
 * and hands the data to getOrCreateMesh, which uploads it into a new or reused mesh and stores it.
 * getMesh adds a one-entry cache of the last lookup, which unloadAll clears along with the map.
 */
package valrarix._engine30;

import android.content.res.Resources;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Set;

public class MeshManager
{
	private HashMap meshes = new HashMap();
	private String lastName = null;
	private Mesh lastMesh = null;
	
	
	
	/**
	 * Tries the name as given and, when that resource is not found, the name with .model appended;
	 * the stream is closed whether parsing succeeds or not, and a failed close is ignored.
	 */
	public static MeshData readModel(String name) throws IOException
	{
		InputStream file;
		try
		{
			file = Assets.open(name);
		}
		catch(Resources.NotFoundException notF)
		{
			file = Assets.openModel(name + ".model");
		}
		
		Log2.info("MeshManager reading " + name);
		MeshData reading;
		try {reading = Mesh.load(name, file);}
		finally {try {file.close();} catch(IOException ex) {}}
		return reading;
	}
	
	
	/**
	 * Three vertices in the y=0 plane, indexed twice with opposite winding so the triangle faces
	 * both ways; frameCount 1 makes getOrCreateMesh upload it as a VboMesh.
	 */
	private synchronized MeshData createFallbackMesh(String name)
	{
		// Construct a basic triangle at the origin as a backup
		float[] scratch_pos = new float[9];
		scratch_pos[0] = -1.0f; scratch_pos[1] = 0.0f; scratch_pos[2] = -1.0f;
		scratch_pos[3] = 0.0f; scratch_pos[4] = 0.0f; scratch_pos[5] = 1.0f;
		scratch_pos[6] = 1.0f; scratch_pos[7] = 0.0f; scratch_pos[8] = -1.0f;
		
		byte[] scratch_nrm = new byte[9];
		scratch_nrm[0] = 0x7F; scratch_nrm[1] = 0; scratch_nrm[2] = 0x0;
		scratch_nrm[3] = 0x7F; scratch_nrm[4] = 0; scratch_nrm[5] = 0x0;
		scratch_nrm[6] = 0x7F; scratch_nrm[7] = 0; scratch_nrm[8] = 0x0;
		
		float[] scratch_uvs = new float[6];
		scratch_uvs[0] = -1.0f; scratch_uvs[1] = -1.0f;
		scratch_uvs[2] = 0.0f; scratch_uvs[3] = 1.0f;
		scratch_uvs[4] = 1.0f; scratch_uvs[5] = -1.0f;
		
		short[] scratch_idx = new short[6];
		scratch_idx[0] = 0;
		scratch_idx[1] = 1;
		scratch_idx[2] = 2;
		scratch_idx[3] = 1;
		scratch_idx[4] = 0;
		scratch_idx[5] = 2;
		
		MeshData fallback = new MeshData(scratch_pos, scratch_nrm, null, null, null, scratch_uvs, null, scratch_idx, 1);
		fallback.name = name;
		return fallback;
	}
	
	
	/**
	 * When source.name is already stored, that mesh is returned and source is not uploaded.
	 * Otherwise existing is reused if given, else single-frame data gets a VboMesh and multi-frame
	 * data a Mesh.
	 */
	public synchronized Mesh getOrCreateMesh(MeshData source, boolean generateTangents, Mesh existing)
	{
		Mesh newMesh;
		if(this.isLoaded(source.name))
		{
			newMesh = this.getMesh(source.name);
		}
		else
		{
			if(existing == null)
			{
				if(source.frameCount == 1)
				{
					newMesh = new VboMesh();
				}
				else
				{
					newMesh = new Mesh();
				}
			}
			else
			{
				newMesh = existing;
			}
			
			newMesh.upload(source, generateTangents);
			
			this.meshes.put(source.name, newMesh);
		}
		return newMesh;
	}
	
	
	// Loads the specified mesh into the manager, reusing 'existing'
	//  if not null
	public synchronized Mesh loadMeshByName(String name, boolean generateTangents, Mesh existing)
	{
		Mesh newMesh;
		MeshData reading;
		
		if(this.isLoaded(name))
		{
			Log2.info("MeshManager: Already loaded " + name);
			newMesh = this.getMesh(name);
		}
		else
		{
			try
			{
				reading = readModel(name);
			}
			catch(Exception ex)
			{
				// Any exception while reading leads here, and the fallback is stored under the
				// requested name.
				Log2.error("MeshManager: ERROR opening " + name);
				// Construct a basic triangle at the origin as a backup
				reading = this.createFallbackMesh(name);
			}
			
			newMesh = getOrCreateMesh(reading, generateTangents, existing);
		}
		
		return newMesh;
	}
	
	
	public synchronized void unloadAll()
	{
		Log2.info("MeshManager unloading all meshes");
		Set keys = this.meshes.keySet();
		for(Object name : keys)
		{
			((Mesh)this.meshes.get(name)).dispose();
		}
		this.meshes.clear();
		
		this.lastName = null;
		this.lastMesh = null;
	}
	
	public boolean isLoaded(String name)
	{
		return this.meshes.containsKey(name);
	}
	
	
	public synchronized Mesh load(String name)
	{
		return this.loadMeshByName(name, false, null);
	}
	
	
	public Mesh getMesh(String name)
	{
		Mesh returned;
		
		// first, check a simple cache, in case we're being re-called 
		// on the same as last time
		if(name == this.lastName)
		{
			returned = this.lastMesh;
		}
		else
		{
			returned = (Mesh)this.meshes.get(name);
			if(returned == null)
			{
				Log2.info("MeshManager: Couldn't find " + name + ", attempting to load...");
				this.load(name);
				returned = (Mesh)this.meshes.get(name);
			}
			
			// and save these for next time
			this.lastName = name;
			this.lastMesh = returned;
		}
		
		return returned;
	}
}
