/*
 * Holds its owning mesh and three buffer handles, each starting at zero.
 */
package valrarix._engine30;

public class MeshRange
{
	final Mesh mesh;
	public int positionBuffer;
	public int normalBuffer;
	public int tangentBuffer;
	
	protected MeshRange(Mesh ownerMesh)
	{
		this.mesh = ownerMesh;
		
		this.positionBuffer = 0;
		this.normalBuffer = 0;
		this.tangentBuffer = 0;
	}
}
