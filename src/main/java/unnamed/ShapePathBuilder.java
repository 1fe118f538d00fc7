/*
 * Turns a shape's four corner treatments and radii into one closed outline Path inside the given
 * bounds, optionally recording shadow data for a drawable. calculatePath first builds each corner
 * in local coordinates, along with a matrix that rotates it and moves it to its bounds corner. It
 * then walks the corners from top-right through bottom-right, bottom-left and top-left, joining
 * each to the next with a straight edge. Edges that overlap a corner go into a separate path that
 * is unioned in at the end. Scratch paths, matrices and buffers are fields reused on every call.
 */
package unnamed;

import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Looper;

import java.util.ArrayList;

/**
 * Builds the outline path of a shape from its corners and edges.
 */
public final class ShapePathBuilder {
    /**
     * Indexed 0 top-right, 1 bottom-right, 2 bottom-left and 3 top-left, matching the switches in
     * calculatePath.
     */
    public final OutlinePath[] cornerPaths = new OutlinePath[4];
    public final Matrix[] cornerTransforms = new Matrix[4];
    public final Matrix[] edgeTransforms = new Matrix[4];
    public final PointF cornerPoint = new PointF();
    public final Path edgePath = new Path();
    public final Path rectPath = new Path();
    public final OutlinePath edgeShapePath = new OutlinePath();
    /**
     * Scratch pair for Matrix.mapPoints, which overwrites it in place with the mapped point.
     */
    public final float[] pointBuffer = new float[2];
    public final float[] edgeBuffer = new float[2];
    public final Path edgeIntersectPath = new Path();
    public final Path cornerIntersectPath = new Path();

    // The main thread shares one instance; other threads get their own.
    public static ShapePathBuilder getInstance() {
        return (Looper.getMainLooper().getThread() == Thread.currentThread()) ? ShapePathBuilderHolder.INSTANCE :
                new ShapePathBuilder();
    }

    public ShapePathBuilder() {
        // The only assignment; because it is true and final, the overlap test in calculatePath
        // always runs.
        clipEnabled = true;
        for (int i = 0; i < 4; i++) {
            cornerPaths[i] = new OutlinePath();
            cornerTransforms[i] = new Matrix();
            edgeTransforms[i] =new  Matrix();
        }
    }

    public final boolean clipEnabled;

    public final void calculatePath(
            ShapeModel shape,
            float[] absoluteEdge,
            float interpolation,
            RectF bounds,
            DrawablePathListener pathListener,
            Path path) {
        int edgeandcorner = 4;
        path.rewind();
        edgePath.rewind();
        rectPath.rewind();
        // rectPath holds the bounds rectangle for this call. path and edgePath are emptied first
        // because the loops below only append to them.
        rectPath.addRect(bounds, Path.Direction.CW);

        for (int index = 0; index < edgeandcorner; index++) {
            CornerRadius edgeArrayInstance;
            // With absoluteEdge null, the shape's own radii are used. Otherwise
            // absoluteEdge[index] gives a fixed radius, so the array needs at least four entries.
            if (absoluteEdge == null) {
                switch (index) {
                    case 1:
                        edgeArrayInstance = shape.bottomRightRadius;
                        break;
                    case 2:
                        edgeArrayInstance = shape.bottomLeftRadius;
                        break;
                    case 3:
                        edgeArrayInstance = shape.topLeftRadius;
                        break;
                    default:
                        edgeArrayInstance = shape.topRightRadius;
                }
            } else {
                edgeArrayInstance = new FixedCornerRadius(absoluteEdge[index]);
            }

            CornerStyle treatmentInstance;
            switch (index) {
                case 1:
                    treatmentInstance = shape.bottomRightCorner;
                    break;
                case 2:
                    treatmentInstance = shape.bottomLeftCorner;
                    break;
                case 3:
                    treatmentInstance = shape.topLeftCorner;
                    break;
                default:
                    treatmentInstance = shape.topRightCorner;
            }

            OutlinePath cornerPath = cornerPaths[index];

            // The corner is built at the local origin, and its size comes from the radius resolved
            // against bounds.
            treatmentInstance.buildCornerPath(
                    cornerPath, interpolation, edgeArrayInstance.resolve(bounds));

            // Gives 90, 180, 270 and 0 degrees for indices 0 to 3, which turns the one local
            // corner shape to face each bounds corner.
            float rotation = ((index + 1) % 4) * 90;

            cornerTransforms[index].reset();
            PointF cornerPoint = this.cornerPoint;

            switch (index) {
                case 1:
                    cornerPoint.set(bounds.right, bounds.bottom);
                    break;
                case 2:
                    cornerPoint.set(bounds.left, bounds.bottom);
                    break;
                case 3:
                    cornerPoint.set(bounds.left, bounds.top);
                    break;
                default:
                    cornerPoint.set(bounds.right, bounds.top);
            }

            cornerTransforms[index].setTranslate(cornerPoint.x, cornerPoint.y);
            // Because preRotate comes after setTranslate, points are rotated first and then moved
            // to cornerPoint.
            cornerTransforms[index].preRotate(rotation);

            pointBuffer[0] = cornerPaths[index].endX;
            pointBuffer[1] = cornerPaths[index].endY;

            cornerTransforms[index].mapPoints(pointBuffer);

            edgeTransforms[index].reset();
            // The edge matrix starts where the corner ends on screen and shares its rotation, so
            // an edge drawn along local x runs along that side of the bounds.
            edgeTransforms[index].setTranslate(pointBuffer[0], pointBuffer[1]);
            edgeTransforms[index].preRotate(rotation);


        }
        for (int index = 0; index < edgeandcorner; index++) {
            // The corner's start at local (0, startY) is mapped to screen. The first one starts
            // the path, and each later one is joined by a line from the previous edge's end.
            pointBuffer[0] = 0.0f;
            pointBuffer[1] = cornerPaths[index].startY;

            cornerTransforms[index].mapPoints(pointBuffer);

            if (index == 0) {
                path.moveTo(pointBuffer[0], pointBuffer[1]);
            } else {
                path.lineTo(pointBuffer[0], pointBuffer[1]);
            }

            cornerPaths[index].applyTo(cornerTransforms[index], path);

            if (pathListener != null) {
                ShadowShapeDrawable drawable = pathListener.drawable;
                // Bits 0 to 3 of incompatibleShadows are set for corners, and bits 4 to 7 for
                // edges through index + 4 below.
                drawable.incompatibleShadows.set(index, false);
                OutlinePath cornerPath = cornerPaths[index];
                cornerPath.addShadowConnection(cornerPath.endShadowAngle);
                // The operation list and matrix are copied because cornerPaths and
                // cornerTransforms are reused for the next corner and the next call.
                drawable.cornerShadows[index] = new TransformedShadow(
                        new ArrayList<>(cornerPath.shadowOperations), new Matrix(cornerTransforms[index]));
            }

            // Wraps so that index 3, top-left, connects back to index 0, top-right.
            int nextIndex = (index + 1) % edgeandcorner;

            pointBuffer[0] = cornerPaths[index].endX;
            pointBuffer[1] = cornerPaths[index].endY;
            cornerTransforms[index].mapPoints(pointBuffer);

            edgeBuffer[0] = 0.0f;
            edgeBuffer[1] = cornerPaths[nextIndex].startY;
            cornerTransforms[nextIndex].mapPoints(edgeBuffer);

            float edgeDistance = (float) Math.hypot(
                    pointBuffer[0] - edgeBuffer[0], pointBuffer[1] - edgeBuffer[1]);
            // The edge spans from this corner's end to the next corner's start, shortened by 0.001
            // and never negative. A 40-unit gap gives 39.999, and a 0.0005 gap gives 0.
            edgeDistance = Math.max(edgeDistance - 0.001f, 0.0f);
            float boundsDistance;
            pointBuffer[0] = cornerPaths[index].endX;
            pointBuffer[1] = cornerPaths[index].endY;
            cornerTransforms[index].mapPoints(pointBuffer);

            boolean shortverticalDimension = index == 1 || index == 3;
            if (shortverticalDimension) {
                boundsDistance = Math.abs(bounds.centerX() - pointBuffer[0]);
            } else {
                boundsDistance = Math.abs(bounds.centerY() - pointBuffer[1]);
            }

            OutlinePath edgePerpis = edgeShapePath;
            // The shared edgeShapePath is reset on each pass before the straight edge is added
            // along local x.
            edgePerpis.reset(0,270.0f,0);

            edgePerpis.lineTo(
                    edgeDistance, 0.0f);

            Path edgeIntersectPath = this.edgeIntersectPath;
            edgeIntersectPath.reset();
            edgePerpis.applyTo(edgeTransforms[index], edgeIntersectPath);


            // An edge that overlaps either of the two corners it joins is kept out of the main
            // path.
            if (clipEnabled
                    && (
                    cornerIntersects(
                            edgeIntersectPath, index)
                            || cornerIntersects(
                            edgeIntersectPath, nextIndex))) {

                edgeIntersectPath.op(edgeIntersectPath, rectPath, Path.Op.DIFFERENCE);
                // Start edges from the corner path's end
                pointBuffer[0] = 0.0f;
                pointBuffer[1] = edgePerpis.startY;
                edgeTransforms[index].mapPoints(pointBuffer);
                // The overlapping edge becomes its own subpath in edgePath, starting at its mapped
                // start point.
                edgePath.moveTo(pointBuffer[0], pointBuffer[1]);

                edgePerpis.applyTo(edgeTransforms[index], edgePath);
            } else {
                // Without overlap, the edge continues the main path from the corner's end.
                edgePerpis.applyTo(edgeTransforms[index], path);
            }

            if (pathListener != null) {
                ShadowShapeDrawable drawable = pathListener.drawable;
                drawable.incompatibleShadows.set(index + 4, false);
                edgePerpis.addShadowConnection(edgePerpis.endShadowAngle);
                drawable.edgeShadows[index] = new TransformedShadow(
                        new ArrayList<>(edgePerpis.shadowOperations), new Matrix(edgeTransforms[index]));
            }
        }

        path.close();
        edgePath.close();

        // Add the edge paths.
        if (!edgePath.isEmpty()) {
            // UNION merges the separately drawn edges into the closed outline.
            path.op(edgePath, Path.Op.UNION);
        }
    }

    // Checks whether the edge path overlaps the given corner's path
    public final boolean cornerIntersects(Path edgeIntersectPath, int index) {
        // The intersection goes into the corner's path, so edgeIntersectPath stays whole for the
        // check of the other corner.
        Path cornerIntersectPath = this.cornerIntersectPath;
        // Mapped with the same matrix as in calculatePath, so the corner and edge paths share
        // screen coordinates.
        cornerIntersectPath.reset();
        cornerPaths[index].applyTo(cornerTransforms[index], cornerIntersectPath);
        RectF bounds = new RectF();

        edgeIntersectPath.computeBounds(bounds, true);

        cornerIntersectPath.computeBounds(bounds, true);
        cornerIntersectPath.op(edgeIntersectPath, Path.Op.INTERSECT);

        cornerIntersectPath.computeBounds(bounds, true);

        // An intersection counts when its bounds have positive width and height, which is when
        // RectF.isEmpty returns false.
        return bounds.isEmpty() == false || bounds.width() > 1.0f && bounds.height() > 1.0f;
    }
}
