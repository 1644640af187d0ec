/*
 * Abstract strategy that builds a Path from a start point to an end point.
 */
package app.transition;

import android.graphics.Path;

public abstract class PathProvider {

    public abstract Path makePath(float startX, float startY, float endX, float endY);
}
