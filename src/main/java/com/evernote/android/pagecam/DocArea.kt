/*
 * Represents a four-corner image region with a confidence level and a type, and reuses instances
 * through a shared pool. Instances come from obtain, which takes a pooled object and overwrites
 * every field, or constructs one when the pool is empty. recycle hands an instance back to the
 * pool, unless it is the shared EMPTY. Once recycled, an instance must not be used again, because
 * a later obtain may hand it out and overwrite it. The min/max getters give the corners'
 * axis-aligned bounding box, which getCenter uses, and needsCorrection decides whether the quad
 * differs from a view's full rectangle.
 */
package com.evernote.android.pagecam

import android.graphics.Point
import android.view.View

/**
 * This class is used to represent a quadrilateral area in an image.
 *
 * See this graph for the corner names and their ideal locations.
 *
 * +-----------+
 * | TL     TR |
 * |           |
 * |           |
 * | BL     BR |
 * +-----------+
 */
@Suppress("MemberVisibilityCanBePrivate", "unused")
data class DocArea private constructor(
  var confLevel: Int,
  var type: Int,
  var topLeftX: Int,
  var topLeftY: Int,
  var topRightX: Int,
  var topRightY: Int,
  var bottomLeftX: Int,
  var bottomLeftY: Int,
  var bottomRightX: Int,
  var bottomRightY: Int) {

  val maxY: Int
    get() = Math.max(
      Math.max(bottomLeftY, bottomRightY),
      Math.max(topLeftY, topRightY))

  val minX: Int
    get() = Math.min(
      Math.min(bottomLeftX, bottomRightX),
      Math.min(topLeftX, topRightX))

  val maxX: Int
    get() = Math.max(
      Math.max(bottomLeftX, bottomRightX),
      Math.max(topLeftX, topRightX))

  val minY: Int
    get() = Math.min(
      Math.min(bottomLeftY, bottomRightY),
      Math.min(topLeftY, topRightY))

  /**
   * Returns the centre of the bounding box, not the average of the corners, with integer division.
   * For example, minX 10 and maxX 15 give 12. A non-null point is filled and returned, and null
   * allocates a new Point.
   */
  fun getCenter(point: Point?): Point {
    val minX = minX
    val minY = minY
    val maxX = maxX
    val maxY = maxY
    val newPoint = point ?: Point()
    // The indexing assignment calls Point.set(x, y).
    newPoint[(maxX - minX) / 2 + minX] = (maxY - minY) / 2 + minY
    return newPoint
  }

  /**
   * Does this quad have an area that differs from the full bounds of [view]?
   *
   */
  fun needsCorrection(view: View?): Boolean {
    // Needs a positive confLevel, and the four X values must not all be equal, which rules out an
    // all-zero quad.
    val hasConfidence: Boolean = confLevel > 0 && !(
      (bottomLeftX == bottomRightX) &&
      (bottomLeftX == topLeftX) &&
      (bottomLeftX == topRightX))

    val hasArea: Boolean = hasConfidence &&
      ((bottomLeftX != 0) ||
      (bottomLeftY != 0) ||
      (bottomRightX != 0) ||
      (bottomRightY != 0) ||
      (topLeftX != 0) ||
      (topLeftY != 0) ||
      (topRightX != 0) ||
      (topRightY != 0))

    // With a view, a quad whose corners exactly match (0,0)-(width,height) returns false. For
    // example, a 100x200 view with TL(0,0), TR(100,0), BL(0,200), BR(100,200) and confLevel 1
    // gives false. Without a view, the result is hasArea.
    return when {
      hasArea && (view != null) -> {
        !(
          (topLeftX == 0) &&
          (topLeftY == 0) &&
          (topRightX == view.width) &&
          (topRightY == 0) &&
          (bottomLeftX == 0) &&
          (bottomLeftY == view.height) &&
          (bottomRightX == view.width) &&
          (bottomRightY == view.height))
      }
      else -> hasArea
    }
  }

  fun recycle() {
    // EMPTY is shared, so it is kept out of the pool; otherwise obtain could hand it out and
    // overwrite it for every holder.
    if (this !== EMPTY) {
      QuadPool.pool.release(this)
    }
  }

  /**
   * The corners MUST be specified in the following order: confLevel, type, top left, top right, bottom left, bottom right.
   *
   * @param array An array of the corners and the type of this area
   */
  fun setAll(array: IntArray) {
    // The array needs at least ten elements, or indexing throws. It fills every field, so nothing
    // stale remains.
    confLevel = array[0]
    type = array[1]
    topLeftX = array[2]
    topLeftY = array[3]
    topRightX = array[4]
    topRightY = array[5]
    bottomLeftX = array[6]
    bottomLeftY = array[7]
    bottomRightX = array[8]
    bottomRightY = array[9]
  }

  /**
   * Compares all ten fields, and agrees with hashCode. The fields are mutable, so changing an
   * instance held in a hash-based collection changes its hash.
   */
  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other !is DocArea) return false

    if (confLevel != other.confLevel) return false
    if (type != other.type) return false
    if (topLeftX != other.topLeftX) return false
    if (topLeftY != other.topLeftY) return false
    if (topRightX != other.topRightX) return false
    if (topRightY != other.topRightY) return false
    if (bottomLeftX != other.bottomLeftX) return false
    if (bottomLeftY != other.bottomLeftY) return false
    if (bottomRightX != other.bottomRightX) return false
    if (bottomRightY != other.bottomRightY) return false

    return true
  }

  /**
   * Combines the fields in the same order as equals, using multiplier 31. Int overflow wraps
   * silently.
   */
  override fun hashCode(): Int {
    var result = confLevel
    result = 31 * result + type
    result = 31 * result + topLeftX
    result = 31 * result + topLeftY
    result = 31 * result + topRightX
    result = 31 * result + topRightY
    result = 31 * result + bottomLeftX
    result = 31 * result + bottomLeftY
    result = 31 * result + bottomRightX
    result = 31 * result + bottomRightY
    return result
  }

  override fun toString(): String {
    return "PageCamQuad(confLevel=$confLevel, " +
      "type=$type, " +
      "topLeftX=$topLeftX, " +
      "topLeftY=$topLeftY, " +
      "topRightX=$topRightX, " +
      "topRightY=$topRightY, " +
      "bottomLeftX=$bottomLeftX, " +
      "bottomLeftY=$bottomLeftY, " +
      "bottomRightX=$bottomRightX, " +
      "bottomRightY=$bottomRightY)"
  }

  companion object {
    /**
     * All-zero shared instance. Its fields are vars, so setting them would change the value for
     * every user.
     */
    @JvmField
    val EMPTY = DocArea.obtain()

    @JvmStatic
    @JvmOverloads
    fun obtain(
      confLevel: Int = 0,
      type: Int = 0,
      topLeftX: Int = 0,
      topLeftY: Int = 0,
      topRightX: Int = 0,
      topRightY: Int = 0,
      bottomLeftX: Int = 0,
      bottomLeftY: Int = 0,
      bottomRightX: Int = 0,
      bottomRightY: Int = 0
    ) : DocArea {

      // acquire returns null when the pool is empty. A pooled instance gets every field
      // reassigned, so nothing is left from its previous use.
      val quad = QuadPool.pool.acquire()
        ?.apply {
          this.confLevel = confLevel
          this.bottomLeftX = bottomLeftX
          this.bottomLeftY = bottomLeftY
          this.bottomRightX = bottomRightX
          this.bottomRightY = bottomRightY
          this.topLeftX = topLeftX
          this.topLeftY = topLeftY
          this.topRightX = topRightX
          this.topRightY = topRightY
          this.type = type
        }
        ?: DocArea(
          confLevel,
          type,
          topLeftX,
          topLeftY,
          topRightX,
          topRightY,
          bottomLeftX,
          bottomLeftY,
          bottomRightX,
          bottomRightY
        )

      return quad
    }

    /**
     * A factory method that creates an empty quad
     *
     */
    @JvmStatic
    fun createEmpty(): DocArea {
      // Returns a pooled or new all-zero instance rather than EMPTY, so the caller owns it and may
      // recycle it.
      return DocArea.obtain()
    }
  }
}
