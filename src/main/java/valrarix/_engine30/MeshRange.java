package valrarix._engine30;

public class MeshRange
{
	final Mesh mesh;
	public int vertexOffset;
	public int indexOffset;
	public int count;
	
	protected MeshRange(Mesh ownerMesh)
	{
		this.mesh = ownerMesh;
		
		this.vertexOffset = 0;
		this.indexOffset = 0;
		this.count = 0;
	}
}
