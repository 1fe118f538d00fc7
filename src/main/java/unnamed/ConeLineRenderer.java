/*
 * Draws antialiased lines with OpenGL ES 2.0: each segment gets a two-triangle quad whose fragment
 * shader fades alpha by distance to four edge lines. The constructor builds the shared cone filter
 * table once, uploads it as two 32-by-1 textures and links the shaders. It then calls initLines2()
 * so the subclass fills lines before the vertex buffers are sized from its length.
 * updateGeometry() turns each segment into six vertex positions and three per-vertex vectors of
 * edge-line coefficients, stored first in float arrays and then in direct buffers, which the
 * constructor uploads to four GL buffers.
 */
package unnamed;

import android.opengl.GLES20;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;

public abstract class ConeLineRenderer {
    /**
     * Filled by the first constructor to run; later instances find its values already set and
     * reuse it.
     */
    public static final ConeTable CONE_TABLE;
    public static final float SQRT2;
    public final int colorLocation;
    // Edges of the quad around a line, each stored as {x, dx, y, dy}.
    public final float[] cornerPosA;
    public final float[] cornerPosB;
    public final float[] cornerPosC;
    public final float[] cornerPosD;
    public final BoundedCache cache;
    public final int aLocation;
    public final int bLocation;
    public final int cLocation;
    public final int fadeFactorLocation;
    /**
     * Mirrors the fadeFactor uniform; the constructor sets both to 1.
     */
    public float fadeValue;
    /**
     * Half of the screen size read at construction; updateGeometry maps pixel coordinates to clip
     * space with it.
     */
    public final float halfViewHeight;
    public final float halfViewWidth;
    /**
     * Filled by initLines2() during construction; its length fixes the size of every vertex
     * buffer, so later geometry updates need the same number of lines.
     */
    public LineSegment[] lines;
    public final int positionLocation;
    public final int programId;
    public final float outerRadius;
    public final float radius;
    public final float texturePixels;
    /**
     * Per-line scratch vectors: A holds each edge's coefficient for the fragment x, B for the
     * fragment y and C the constant term, one component per edge.
     */
    public final float[] texOffsetsA;
    public final float[] texOffsetsB;
    public final float[] texOffsetsC;
    public final int bufferPos;
    public final int bufferA;
    public final int bufferB;
    public final int bufferC;
    public final int texture1;
    public final int texture2;
    public float segmentDx;
    public float segmentDy;
    public float inverseEdgeLength;
    /**
     * Direct native-order buffers of lines.length * 24 floats, each paired with a heap array of
     * equal length that updateGeometry fills and then copies in whole.
     */
    public final FloatBuffer positionBuffer;
    public final float[] positionArray;
    public final FloatBuffer offsetBufferA;
    public final float[] offsetArrayA;
    public final FloatBuffer offsetBufferB;
    public final float[] offsetArrayB;
    public final FloatBuffer offsetBufferC;
    public final float[] offsetArrayC;

    static {
        CONE_TABLE = new ConeTable();
        SQRT2 = (float) Math.sqrt(2.0);
    }

    public ConeLineRenderer(float radius) {
        this.cornerPosA = new float[4];
        this.cornerPosB = new float[4];
        this.cornerPosC = new float[4];
        this.cornerPosD = new float[4];
        this.texOffsetsA = new float[4];
        this.texOffsetsB = new float[4];
        this.texOffsetsC = new float[4];
        this.cache = new BoundedCache(10);
        this.halfViewWidth = Screen.width / 2.0f;
        this.halfViewHeight = Screen.height / 2.0f;

        // The shared cone filter table is built once: per-row weights, then their normalized running sum.
        ConeTable table = CONE_TABLE;
        // Only the first instance sees null values, so the table is computed once and then shared
        // by both textures of every renderer.
        if (table.values == null) {
            ConeTable.weights = new float[32];
            table.values = new float[32];
            float cumulative = 0.0f;
            int row = 0;
            float halfTotal = 0.0f;
            while (row < 16) {
                float rowWeight = 0.0f;
                // Each row sums a quarter disc of 16 by 16 cells; cells whose integer indices lie
                // farther than 16 from the origin are skipped.
                for (int column = 0; column < 16; column++) {
                    if (!(column * column + row * row > 256.0f)) {
                        // Cell centres: 16 cells of 0.06875 span exactly 1.1, and the 0.034375
                        // offset is half a cell.
                        float y = row * 0.06875f + 0.034375f;
                        float x = column * 0.06875f + 0.034375f;
                        // The weight falls linearly with distance and reaches zero at 1.1. Row 0,
                        // column 0: distance about 0.0486, weight about (1.1 - 0.0486) * 1.4349 =
                        // 1.509.
                        rowWeight = (float) ((1.100000023841858 - Math.sqrt(x * x + y * y)) * 1.4349055290222168 + rowWeight);
                    }
                }
                float[] weights = ConeTable.weights;
                // Rows are mirrored around the middle: row 0 lands in slots 16 and 15, row 15 in
                // slots 31 and 0, because row is incremented between the two stores.
                weights[16 + row] = rowWeight;
                row++;
                weights[16 - row] = rowWeight;
                halfTotal += rowWeight;
            }
            float total = halfTotal * 2.0f;
            for (int index = 0; index < 32; index++) {
                float[] values = (float[]) table.values;
                // Running sum of normalized weights; after slot 31 the value reaches 1 up to
                // rounding.
                cumulative += ConeTable.weights[index] / total;
                values[index] = cumulative;
            }
        }

        // Radius plus 3.7 times the square root of two; half of it is the quad's side offset.
        // Radius 4 gives about 9.23.
        this.outerRadius = (SQRT2 * 3.7f) + radius;
        this.radius = radius;
        // Filter half-width times the square root of two; radius 4 gives (2 + 1.1) * 1.414, about
        // 4.38.
        this.texturePixels = ((radius / 2.0f) + 1.1f) * SQRT2;
        // The vertex shader passes the coefficient vectors through; the fragment shader evaluates
        // them at its window position, samples the nearer long side in the first texture and the
        // nearer cap minus chopPixels in the second, and multiplies both by fadeFactor.
        this.programId = GlUtil.linkProgram(
                GlUtil.compileShader(
                        "#version 100\nprecision mediump float;varying vec4 v_A;varying vec4 v_B;varying vec4 v_C;attribute vec4 a_Position;attribute vec4 a_A;attribute vec4 a_B;attribute vec4 a_C;void main() {  v_A = a_A;  v_B = a_B;  v_C = a_C;  gl_Position = a_Position;}",
                        GLES20.GL_VERTEX_SHADER),
                GlUtil.compileShader(
                        "#version 100\nprecision mediump float;varying vec4 v_A;varying vec4 v_B;varying vec4 v_C;uniform sampler2D s_ConeFilterTexture1;uniform sampler2D s_ConeFilterTexture2;uniform float chopPixels;uniform float fadeFactor;uniform vec4 color;vec4 D;float alpha;float f1TegraWorkaround;float f2TegraWorkaround;vec2 texCoords = vec2(0.0, 0.5);void main() {   f1TegraWorkaround = gl_FragCoord.x;   f2TegraWorkaround = gl_FragCoord.y;   D = v_A*f1TegraWorkaround + v_B*f2TegraWorkaround + v_C;   texCoords.x = min(D.x, D.z);   alpha = texture2D(s_ConeFilterTexture1, texCoords).w;   texCoords.x = min(D.y-chopPixels, D.w-chopPixels);   alpha = alpha * texture2D(s_ConeFilterTexture2, texCoords).w;   gl_FragColor = color;   gl_FragColor.w = alpha * fadeFactor;}",
                        GLES20.GL_FRAGMENT_SHADER));
        // The program must be current here because the glUniform calls below apply to the current
        // program.
        GLES20.glUseProgram(this.programId);
        this.positionLocation = GLES20.glGetAttribLocation(this.programId, "a_Position");
        this.aLocation = GLES20.glGetAttribLocation(this.programId, "a_A");
        this.bLocation = GLES20.glGetAttribLocation(this.programId, "a_B");
        this.cLocation = GLES20.glGetAttribLocation(this.programId, "a_C");
        int textureLoc1 = GLES20.glGetUniformLocation(this.programId, "s_ConeFilterTexture1");
        int textureLoc2 = GLES20.glGetUniformLocation(this.programId, "s_ConeFilterTexture2");
        int texturePixelsLoc = GLES20.glGetUniformLocation(this.programId, "chopPixels");
        this.fadeFactorLocation = GLES20.glGetUniformLocation(this.programId, "fadeFactor");
        this.colorLocation = GLES20.glGetUniformLocation(this.programId, "color");
        IntBuffer bufferIds = GlUtil.allocateIntBuffer(4);
        GLES20.glGenBuffers(4, bufferIds);
        this.bufferPos = bufferIds.get(0);
        this.bufferA = bufferIds.get(1);
        this.bufferB = bufferIds.get(2);
        this.bufferC = bufferIds.get(3);
        IntBuffer textureIds = GlUtil.allocateIntBuffer(2);
        GLES20.glPixelStorei(3317, 1);
        GLES20.glGenTextures(2, textureIds);
        this.texture1 = textureIds.get(0);
        this.texture2 = textureIds.get(1);
        // Texture 1 sits on unit 0 with a 32-by-1 image from CONE_TABLE.toAlphaBuffer(), and its
        // sampler uniform is set to that unit.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(3553, this.texture1);
        GLES20.glTexParameteri(3553, 10241, 9728);
        GLES20.glTexParameteri(3553, 10240, 9728);
        GLES20.glTexParameteri(3553, 10242, 33071);
        GLES20.glTexParameteri(3553, 10243, 33071);
        GLES20.glTexImage2D(3553, 0, 6406, 32, 1, 0, 6406, 5121, CONE_TABLE.toAlphaBuffer());
        GLES20.glUniform1i(textureLoc1, 0);
        GLES20.glBindTexture(3553, 0);

        // Handle texture slot 1
        GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
        GLES20.glBindTexture(3553, this.texture2);
        GLES20.glTexParameteri(3553, 10241, 9728);
        GLES20.glTexParameteri(3553, 10240, 9728);
        GLES20.glTexParameteri(3553, 10242, 33071);
        GLES20.glTexParameteri(3553, 10243, 33071);
        GLES20.glTexImage2D(3553, 0, 6406, 32, 1, 0, 6406, 5121, CONE_TABLE.toAlphaBuffer());
        GLES20.glUniform1i(textureLoc2, 1);
        GLES20.glBindTexture(3553, 0);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        // Radius 4 gives chopPixels of about 4.38 / 2.2 = 1.99.
        GLES20.glUniform1f(texturePixelsLoc, this.texturePixels / 2.2f);
        GLES20.glUniform1f(this.fadeFactorLocation, 1.0f);
        this.fadeValue = 1.0f;
        // The subclass must assign lines here; everything below is sized from it.
        initLines2();
        // A missing or empty array is logged and then throw null raises a NullPointerException, so
        // construction fails before any vertex data is built.
        if (this.lines == null || this.lines.length == 0) {
            Log2.log("FixMe: implement initLines() properly!");
            throw null;
        }
        // Each line has six vertices of four floats per attribute.
        ByteBuffer buffer = ByteBuffer.allocateDirect(this.lines.length * 96);
        buffer.order(ByteOrder.nativeOrder());
        this.positionBuffer = buffer.asFloatBuffer();
        this.positionArray = new float[this.positionBuffer.capacity()];
        ByteBuffer bytes = ByteBuffer.allocateDirect(this.lines.length * 96);
        bytes.order(ByteOrder.nativeOrder());
        this.offsetBufferA = bytes.asFloatBuffer();
        this.offsetArrayA = new float[this.offsetBufferA.capacity()];
        bytes = ByteBuffer.allocateDirect(this.lines.length * 96);
        bytes.order(ByteOrder.nativeOrder());
        this.offsetBufferB = bytes.asFloatBuffer();
        this.offsetArrayB = new float[this.offsetBufferB.capacity()];
        bytes = ByteBuffer.allocateDirect(this.lines.length * 96);
        bytes.order(ByteOrder.nativeOrder());
        this.offsetBufferC = bytes.asFloatBuffer();
        this.offsetArrayC = new float[this.offsetBufferC.capacity()];
        // Fills the arrays and leaves each buffer flipped, so remaining() is its full length for
        // the uploads below.
        updateGeometry();
        int usage = usesDynamicBuffers() ? 35044 : 35048;
        GLES20.glBindBuffer(34962, this.bufferPos);
        // Sizes are in bytes, four per float: one line gives 24 floats, so 96 bytes.
        GLES20.glBufferData(34962, this.positionBuffer.remaining() * 4, this.positionBuffer, usage);
        GLES20.glBindBuffer(34962, this.bufferA);
        GLES20.glBufferData(34962, this.offsetBufferA.remaining() * 4, this.offsetBufferA, usage);
        GLES20.glBindBuffer(34962, this.bufferB);
        GLES20.glBufferData(34962, this.offsetBufferB.remaining() * 4, this.offsetBufferB, usage);
        GLES20.glBindBuffer(34962, this.bufferC);
        GLES20.glBufferData(34962, this.offsetBufferC.remaining() * 4, this.offsetBufferC, usage);
        GLES20.glBindBuffer(34962, 0);
        GLES20.glUseProgram(0);
        GlUtil.checkGlError();
    }

    /**
     * Must set lines to a non-empty array of segments; called from the constructor before the
     * vertex buffers exist.
     */
    public abstract void initLines2();

    /**
     * Chooses between the two usage hints the constructor passes to glBufferData.
     */
    public abstract boolean usesDynamicBuffers();

    /**
     * Recomputes every line's vertices and edge coefficients into the heap arrays, then copies
     * them into the direct buffers; it makes no GL calls itself.
     */
    public final void updateGeometry() {
        float[] positions = this.positionArray;
        float[] arrayA = this.offsetArrayA;
        float[] arrayB = this.offsetArrayB;
        float[] arrayC = this.offsetArrayC;
        int positionIndex = 0;
        int indexA = 0;
        int indexB = 0;
        int indexC = 0;
        for (int lineIndex = 0; lineIndex < this.lines.length; lineIndex++) {
            LineSegment line = this.lines[lineIndex];
            float startX = line.startX;
            float startY = line.startY;
            float endX = line.endX;
            float endY = line.endY;
            float dx = endX - startX;
            this.segmentDx = dx;
            float dy = this.segmentDy = endY - startY;
            // Half the line width plus the filter reach of 1.1; radius 4 gives 3.1.
            float halfWidth = this.radius / 2.0f + 1.1f;
            // This is halfWidth divided by the segment length, so (alongX, alongY) is the
            // direction scaled to length halfWidth; a zero-length segment has no finite scale.
            float scale = (float) Math.sqrt(halfWidth * halfWidth / (dx * dx + dy * dy));
            float alongX = this.segmentDx * scale;
            float alongY = this.segmentDy * scale;

            // Corners of the quad around the segment, extended past both ends.
            float x0 = startX - alongY - alongX;
            // Example: start (0,0), end (10,0), radius 4 give along (3.1, 0) and corners (-3.1,
            // 3.1), (13.1, 3.1), (13.1, -3.1), (-3.1, -3.1).
            float x1 = endX - alongY + alongX;
            float y0 = startY + alongX - alongY;
            float y1 = endY + alongX + alongY;
            float x2 = endX + alongY + alongX;
            float y2 = endY - alongX + alongY;
            float x3 = startX + alongY - alongX;
            float y3 = startY - alongX - alongY;
            float[] edgeA = this.cornerPosA;
            // Edges A and C run along the segment and B and D cross its ends; in the example A is
            // {-3.1, 16.2, 3.1, 0}.
            edgeA[0] = x0;
            edgeA[1] = x1 - x0;
            edgeA[2] = y0;
            edgeA[3] = y1 - y0;
            float[] edgeB = this.cornerPosB;
            edgeB[0] = x1;
            edgeB[1] = x2 - x1;
            edgeB[2] = y1;
            edgeB[3] = y2 - y1;
            float[] edgeC = this.cornerPosC;
            edgeC[0] = x2;
            edgeC[1] = x3 - x2;
            edgeC[2] = y2;
            edgeC[3] = y3 - y2;
            float[] edgeD = this.cornerPosD;
            edgeD[0] = x3;
            edgeD[1] = x0 - x3;
            edgeD[2] = y3;
            edgeD[3] = y0 - y3;

            // Edge line equations, scaled so the fragment shader gets distances in filter units.
            this.inverseEdgeLength = (float) (1.0 / Math.sqrt(edgeA[3] * edgeA[3] + edgeA[1] * edgeA[1]));
            // Opposite sides have the same length, so A and C share one inverse length and B and D
            // the other.
            float inverseLengthB = (float) (1.0 / Math.sqrt(edgeB[3] * edgeB[3] + edgeB[1] * edgeB[1]));
            float inverseLengthA = this.inverseEdgeLength;
            float[] offsetsA = this.texOffsetsA;
            // For each edge the three vectors give (dy*fx - dx*fy + y*dx - x*dy) / length / 2.2,
            // the signed distance of a fragment from the edge line in units of 2.2 pixels.
            offsetsA[0] = edgeA[3] * inverseLengthA / 2.2f;
            offsetsA[1] = edgeB[3] * inverseLengthB / 2.2f;
            offsetsA[2] = edgeC[3] * inverseLengthA / 2.2f;
            offsetsA[3] = edgeD[3] * inverseLengthB / 2.2f;
            float negativeLengthA = inverseLengthA * -1.0f;
            float[] offsetsB = this.texOffsetsB;
            offsetsB[0] = edgeA[1] * negativeLengthA / 2.2f;
            float negativeLengthB = inverseLengthB * -1.0f;
            offsetsB[1] = edgeB[1] * negativeLengthB / 2.2f;
            offsetsB[2] = negativeLengthA * edgeC[1] / 2.2f;
            offsetsB[3] = negativeLengthB * edgeD[1] / 2.2f;
            float[] offsetsC = this.texOffsetsC;
            // In the example edge A gives (3.1 - fy) / 2.2: about 1.41 on the centreline and 0 on
            // the edge.
            offsetsC[0] = (edgeA[2] * edgeA[1] - edgeA[0] * edgeA[3]) * inverseLengthA / 2.2f;
            offsetsC[1] = (edgeB[2] * edgeB[1] - edgeB[0] * edgeB[3]) * inverseLengthB / 2.2f;
            offsetsC[2] = (edgeC[2] * edgeC[1] - edgeC[0] * edgeC[3]) * inverseLengthA / 2.2f;
            offsetsC[3] = (edgeD[2] * edgeD[1] - edgeD[0] * edgeD[3]) * inverseLengthB / 2.2f;

            // Direction angle of the segment over the full circle.
            float halfOuter = this.outerRadius / 2.0f;
            double deltaX = endX - startX;
            double deltaY = endY - startY;
            int quadrant;
            // The quadrant comes from the signs of the deltas, with zero counted as positive; a
            // vertical segment therefore falls in quadrant 1 or 4.
            if (deltaX >= 0.0) {
                if (deltaY >= 0.0) {
                    quadrant = 1;
                } else {
                    quadrant = 4;
                }
            } else if (deltaY >= 0.0) {
                quadrant = 2;
            } else {
                quadrant = 3;
            }
            // atan covers only half a turn; adding pi for quadrants 2 and 3 and 2*pi for quadrant
            // 4 puts the angle in [0, 2*pi). Example: delta (-1, -1) gives pi/4 + pi = 5*pi/4.
            double angle = Math.atan(deltaY / deltaX);
            if (quadrant != 1) {
                double correction;
                if (quadrant != 2 && quadrant != 3) {
                    if (quadrant != 4) {
                        Log2.log("FixMe!");
                        return;
                    }
                    correction = 2.0 * Math.PI;
                } else {
                    correction = Math.PI;
                }
                angle += correction;
            }
            float angleF = (float) angle;
            // The offsets, from Trig of that angle and each scaled by halfOuter, set how far the
            // quad's vertices sit to either side of the segment.
            float offsetX = Trig.sin(angleF) * halfOuter;
            float offsetY = Trig.cos(angleF) * halfOuter;

            // Two triangles covering the segment, in normalized device coordinates.
            float halfW = this.halfViewWidth;
            float halfH = this.halfViewHeight;
            // Pixels map to clip space by (p - half) / half, so with a 1080-pixel width x = 540
            // becomes 0 and x = 1080 becomes 1.
            float endAX = positions[positionIndex] = (endX + offsetX - halfW) / halfW;
            float endAY = (endY - offsetY - halfH) / halfH;
            positions[positionIndex + 1] = endAY;
            positions[positionIndex + 2] = 0.0f;
            positions[positionIndex + 3] = 1.0f;
            positions[positionIndex + 4] = (endX - offsetX - halfW) / halfW;
            positions[positionIndex + 5] = (endY + offsetY - halfH) / halfH;
            positions[positionIndex + 6] = 0.0f;
            positions[positionIndex + 7] = 1.0f;
            float startAX = (startX - offsetX - halfW) / halfW;
            positions[positionIndex + 8] = startAX;
            float startAY = (startY + offsetY - halfH) / halfH;
            positions[positionIndex + 9] = startAY;
            positions[positionIndex + 10] = 0.0f;
            positions[positionIndex + 11] = 1.0f;
            // Triangle one uses end+, end- and start-; triangle two reuses end+ and start- and
            // adds start+, where + and - are the two side offsets.
            positions[positionIndex + 12] = endAX;
            positions[positionIndex + 13] = endAY;
            positions[positionIndex + 14] = 0.0f;
            positions[positionIndex + 15] = 1.0f;
            positions[positionIndex + 16] = startAX;
            positions[positionIndex + 17] = startAY;
            positions[positionIndex + 18] = 0.0f;
            positions[positionIndex + 19] = 1.0f;
            positions[positionIndex + 20] = (startX + offsetX - halfW) / halfW;
            positions[positionIndex + 21] = (startY - offsetY - halfH) / halfH;
            positions[positionIndex + 22] = 0.0f;
            positions[positionIndex + 23] = 1.0f;
            positionIndex += 24;

            // Every vertex of the line carries the same edge equations.
            for (int vertex = 0; vertex < 6; vertex++) {
                for (int component = 0; component < 4; component++) {
                    arrayA[indexA++] = offsetsA[component];
                }
            }
            for (int vertex = 0; vertex < 6; vertex++) {
                for (int component = 0; component < 4; component++) {
                    arrayB[indexB++] = offsetsB[component];
                }
            }
            for (int vertex = 0; vertex < 6; vertex++) {
                for (int component = 0; component < 4; component++) {
                    arrayC[indexC++] = offsetsC[component];
                }
            }
        }
        // clear() resets position and limit so put starts at 0; flip() then sets the limit to the
        // floats written and rewinds, ready for glBufferData.
        FloatBuffer positionBuffer = this.positionBuffer;
        ((Buffer) positionBuffer).clear();
        FloatBuffer offsetBufferA = this.offsetBufferA;
        ((Buffer) offsetBufferA).clear();
        FloatBuffer offsetBufferB = this.offsetBufferB;
        ((Buffer) offsetBufferB).clear();
        FloatBuffer offsetBufferC = this.offsetBufferC;
        ((Buffer) offsetBufferC).clear();
        positionBuffer.put(positions);
        offsetBufferA.put(arrayA);
        offsetBufferB.put(arrayB);
        offsetBufferC.put(arrayC);
        ((Buffer) positionBuffer).flip();
        ((Buffer) offsetBufferA).flip();
        ((Buffer) offsetBufferB).flip();
        ((Buffer) offsetBufferC).flip();
    }
}
