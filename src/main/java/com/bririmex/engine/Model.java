package com.bririmex.engine;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

/** Model for loading and drawing polygonal objects */
public class Model {
	/** center of bounding box */
	public Vector3 center;
	/** x,y,z box of model */
	public Vector3 boxSize;
	/** ID of model */
	public int ID;
	/** additional property */
	public int Group;
	/** model matrix */
	public Matrix4 matrix;
	/** material */
	public Material m_material;
	static final String TAG = "ASModel";
	/** next object in list */
	public Model next;

	private static int ModelCount = 1;

	/**
	 * Constructor
	 */
	public Model() {
		center = new Vector3(0, 0, 0);
		boxSize = new Vector3(0, 0, 0);
		ID = 0;
		Group = 0;
		matrix = Matrix4.IDENTITY.copy();
		m_material = new Material();
		next = null;
		ID = ModelCount++;
	}

	/** start frame of animation */
	public int startFrame() {
		if ((m_vertices == null) || (m_frames == null))
			return -1;

		if ((m_vertices.length != m_frames.length) || (m_frames.length == 0))
			return -1;

		return m_frames[0];
	}

	/** end frame of animation */
	public int endFrame() {
		if ((m_vertices == null) || (m_frames == null))
			return -1;

		if ((m_vertices.length != m_frames.length) || (m_frames.length == 0))
			return -1;

		return m_frames[m_frames.length - 1];
	}

	private float mix(int frame, int index, float time) {
		if ((frame + 1) < m_vertices.length) {
			return m_vertices[frame][index] + time
					* (m_vertices[frame + 1][index] - m_vertices[frame][index]);
		} else {
			return m_vertices[frame][index];
		}
	}

	/** set frame to drawing */
	public void setFrame(float frame) {

		if (next != null) {
			next.setFrame(frame);
		}

		if ((frame < 0) || (m_vertices == null) || (m_frames == null))
			return;

		if ((m_vertices.length != m_frames.length) || (m_frames.length == 0))
			return;

		// find needed interval
		int endFrame = m_frames.length - 1;
		int firstFrame = 0;
		for (; firstFrame < (m_frames.length - 1); firstFrame++) {
			if (m_frames[firstFrame + 1] > frame) {
				break;
			}
		}

		// get weight of frames (0..1)
		int f1 = m_frames[firstFrame];
		int f2 = (firstFrame + 1) < m_frames.length ? m_frames[firstFrame + 1]
				: f1;

		float weight = Core.bound(0.0f, (frame - f1) / (f2 - f1), 1.0f);

		int length = m_vertices[firstFrame].length;
		// create vertex array
		short[] indices = new short[m_faceCount * 3];
		int vCount = m_vertices[firstFrame].length / 6;
		float[] vertices = new float[vCount * 8];

		for (int i = 0; i < vCount; i++) {
			for (int j = 0; j < 6; j++) {
				vertices[i * 8 + j] = this.mix(firstFrame, i * 6 + j, weight);
			}

			// set tex coord to zero
			vertices[i * 8 + 6] = 0;
			vertices[i * 8 + 7] = 0;
		}

		// generate indices array
		for (int i = 0; i < m_faceCount; i++) {
			int index = i * 6;

			indices[i * 3 + 0] = m_faces[index + 0];
			indices[i * 3 + 1] = m_faces[index + 1];
			indices[i * 3 + 2] = m_faces[index + 2];

			// update UV
			for (int j = 0; j < 3; j++) {
				int uvIndex = m_faces[index + 3 + j];

				// uv position
				vertices[m_faces[index + j] * 8 + 6] = m_uvs[uvIndex * 2];
				vertices[m_faces[index + j] * 8 + 7] = m_uvs[uvIndex * 2 + 1];
			}

		}

		this.setCoordNormalUv(vertices, vertices.length);
		this.setIndexBuffer(indices, indices.length);
	}
	
	/** load model coords in current frame 
	 * @param vertices array (pos,normal,uv), size%8==0
	 * @param size of array*/
	public void setCoordNormalUv(float [] vertices, int size){
		if (m_vertexBuffer != null) {
			m_vertexBuffer.clear();
		}

		if (m_normalBuffer != null) {
			m_normalBuffer.clear();
		}
		
		if (m_uvBuffer!=null){
			m_uvBuffer.clear();
		}

		int vCount = size / 8;

		if (size % 8 != 0) {
			Core.logE(TAG, "wrong buffer size");			
		}

		float[] vArray = new float[vCount * 3];
		float[] nArray = new float[vCount * 3];
		float[] tArray = new float[vCount * 2];

		Vector3 min = new Vector3(0, 0, 0);
		Vector3 max = new Vector3(0, 0, 0);

		for (int i = 0; i < vCount; i++) {
			// y and z axes are swapped
			float x = vertices[i * 8 + 0];
			float y = vertices[i * 8 + 2];
			float z = vertices[i * 8 + 1];
			
			if (i == 0) {
				min.x = max.x = x;
				min.y = max.y = y;
				min.z = max.z = z;
			} else {
				min.x = Core.min(min.x, x);
				min.y = Core.min(min.y, y);
				min.z = Core.min(min.z, z);

				max.x = Core.max(max.x, x);
				max.y = Core.max(max.y, y);
				max.z = Core.max(max.z, z);
			}
			vArray[i * 3 + 0] = x;
			vArray[i * 3 + 1] = y;
			vArray[i * 3 + 2] = z;

			nArray[i * 3 + 0] = vertices[i * 8 + 3];
			nArray[i * 3 + 2] = vertices[i * 8 + 4];
			nArray[i * 3 + 1] = vertices[i * 8 + 5];

			tArray[i * 2 + 0] = vertices[i * 8 + 6];
			tArray[i * 2 + 1] = vertices[i * 8 + 7];
		}

		this.boxSize.x = max.x - min.x;
		this.boxSize.y = max.y - min.y;
		this.boxSize.z = max.z - min.z;

		
		center.x = min.x+this.boxSize.x/2;
		center.y = min.y+this.boxSize.y/2;
		center.z = min.z+this.boxSize.z/2;
		

		// allocate direct buffers to store arrays
		ByteBuffer vbb = ByteBuffer.allocateDirect(vArray.length * 4);
		vbb.order(ByteOrder.nativeOrder());
		m_vertexBuffer = vbb.asFloatBuffer();
		m_vertexBuffer.put(vArray);
		m_vertexBuffer.position(0);

		ByteBuffer nbb = ByteBuffer.allocateDirect(nArray.length * 4);
		nbb.order(ByteOrder.nativeOrder());
		m_normalBuffer = nbb.asFloatBuffer();
		m_normalBuffer.put(nArray);
		m_normalBuffer.position(0);

		ByteBuffer tbb = ByteBuffer.allocateDirect(tArray.length * 4);
		tbb.order(ByteOrder.nativeOrder());
		m_uvBuffer = tbb.asFloatBuffer();
		m_uvBuffer.put(tArray);
		m_uvBuffer.position(0);
	}

	public void setIndexBuffer(short[] indices, int vCount) {
		// allocate direct buffers to store arrays

		ByteBuffer ibb = ByteBuffer.allocateDirect(indices.length * 2);
		ibb.order(ByteOrder.nativeOrder());
		m_indexBuffer = ibb.asShortBuffer();
		m_indexBuffer.put(indices);
		m_indexBuffer.position(0);

		this.m_count = vCount;
	}

	public void setMaterial(Material mat) {
		m_material = mat;
	}

	/** draw the model */
	public void draw() {
		GlHelper.loadMatrix(matrix);
		statBatch();
		drawBatch();
		endBatch();
	}

	/** call before drawBatch */
	public void statBatch() {
		statBatch(m_material);
	}

	/** set vertex data, material and textures */
	public void statBatch(Material mat) {
		if (m_vertexBuffer == null)
			return;
		if (m_indexBuffer == null)
			return;

		GlHelper.setVertexData(m_vertexBuffer);

		if (mat != null) {
			GlHelper.setSmooth(mat.isSmooth);
			if ((m_uvBuffer != null) && (mat.texture != null)) {
				GlHelper.enableTexture();
				GlHelper.setTextureData(m_uvBuffer);
				GlHelper.bindTexture(mat.texture);

			} else {
				GlHelper.disableTexture();
			}

			if ((m_normalBuffer != null) && (mat.lighting)) {
				GlHelper.setNormalData(m_normalBuffer);
			} else {
				GlHelper.resetNormalData();
			}

			mat.bind();

		} else {
			GlHelper.disableMaterial();
			GlHelper.setColor(1, 1, 1, 1);
			GlHelper.resetNormalData();
		}
	}

	/** draw info loaded in statBatch */
	public void drawBatch() {
		GlHelper.drawTriangles(m_count, m_indexBuffer);
	}

	/** draw model using colorId as color
	 * 
	 * @param colorId
	 *            ID used to draw
	 */
	public void drawSelection(int colorId) {
		if (m_vertexBuffer == null)
			return;
		if (m_indexBuffer == null)
			return;

		GlHelper.loadMatrix(matrix);
		GlHelper.setColor(Color.red(colorId), Color.green(colorId),
				Color.blue(colorId), 1);

		GlHelper.setVertexData(m_vertexBuffer);
		GlHelper.drawTriangles(m_count, m_indexBuffer);
	}

	/** call before drawSelection */
	public static void startSelectionMode() {
		GlHelper.resetNormalData();
		GlHelper.disableTexture();
	}

	/** call after drawBatch */
	public void endBatch() {
	}

	/** Load model from a compressed binary file */
	public void importModel(String path) {
		byte[] b = Core.core.readBinFile(path);
		byte[] data;

		try {
			data = Core.decompress(b);

		} catch (Exception e) {
			Core.log(TAG, "Error while loading " + path);
			return;
		}

		ByteBuffer buf = ByteBuffer.wrap(data);
		buf.order(ByteOrder.LITTLE_ENDIAN);

		int version = buf.getInt();
		if (version != 2) {
			Core.logE(TAG, "Unsuported file format");
			return;
		}

		// load object count
		int objectCount = buf.getInt();

		Model curModel = this;

		for (int objIndex = 0; objIndex < objectCount; objIndex++) {
			if (objIndex > 0) {
				curModel.next = new Model();
				curModel = curModel.next;
			}

			// load frame count
			int frameCount = buf.getInt();

			{
				// load name
				int len = buf.get() & 0xFF;
				byte[] name = new byte[len];

				for (int i = 0; i < len; i++) {
					name[i] = buf.get();
				}

				curModel.m_name = new String(name);
			}

			{
				// load texture name
				int len = buf.get() & 0xFF;
				byte[] textureName = new byte[len];
				for (int i = 0; i < len; i++) {
					textureName[i] = buf.get();
				}

				String texFile = new String(textureName).replace(".png", "")
						.replace(".jpg", "").replace(".bmp", "")
						.replace("//", "");

				curModel.m_material.setTexture(texFile);
			}

			// load uv data

			int uvCount = buf.getInt() * 2;
			curModel.m_uvs = new float[uvCount];

			for (int i = 0; i < uvCount; i++) {
				curModel.m_uvs[i] = buf.getFloat();				
			}

			// load face count
			curModel.m_faceCount = buf.getInt();

			// load faces * 6 (each point: index at vertex buffer, index at uv
			// buffer)
			curModel.m_faces = new short[curModel.m_faceCount * 6];

			int index = 0;
			for (int i = 0; i < curModel.m_faceCount; i++) {
				for (int j = 0; j < 6; j++) {
					curModel.m_faces[index] = buf.getShort();					
					index++;
				}
			}

			// load array of vertices

			curModel.m_material.isSmooth = true;

			// load vertex count;
			int bufferSize = buf.getInt() * 6;
			curModel.m_vertices = new float[frameCount][bufferSize];
			curModel.m_frames = new int[frameCount];

			for (int frameIndex = 0; frameIndex < frameCount; frameIndex++) {
				curModel.m_frames[frameIndex] = buf.getInt();
				
				for (int j = 0; j < bufferSize; j++) {
					curModel.m_vertices[frameIndex][j] = buf.getFloat();
					
				}
			}

			// set first frame
			this.setFrame(0);

		}
	}
	
	/** @return if model containts alpha objects*/
	public boolean isAlphaObject(){
		if (m_material!=null){
			return m_material.isAlphaObject();
		}
		return false;
	}
	
	public Material material(){
		return m_material;
	}

	private String m_name = "";

	/** number of indices to draw */
	private int m_count = 0;

	private ShortBuffer m_indexBuffer;

	/** float buffer of vertices */
	private FloatBuffer m_vertexBuffer;

	/** float buffer of normals */
	private FloatBuffer m_normalBuffer;

	/** float buffer of texture coord */
	private FloatBuffer m_uvBuffer;

	float[][] m_vertices;

	float[] m_uvs;

	int[] m_frames;

	short[] m_faces;

	int m_faceCount = 0;

	final int VERTEX_OFFSET = 6;

}
