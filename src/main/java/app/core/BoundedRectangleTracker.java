/*
 * Tracks which handle holds each side orientation of a bounded rectangle. It allows one horizontal
 * and one vertical claim until reset clears both.
 */
package app.core;

import com.evernote.skitchkit.graphics.BoundedRectangle;

public class BoundedRectangleTracker
{
	private BoundedRectangle.Handle horizontalHandle = null;
	private BoundedRectangle.Handle verticalHandle = null;

	private boolean verticalSet = false;
	private boolean horizontalSet = false;
	
	public boolean isSideSet(BoundedRectangle.Sides side)
	{
		// Any side other than Horizontal is treated as vertical.
		return side == BoundedRectangle.Sides.Horizontal ? horizontalSet : verticalSet;
	}

	/**
	 * Marks a side as taken without storing a handle, so later assignHandle calls for that side
	 * fail because no stored handle matches.
	 */
	public void setSideSet(BoundedRectangle.Sides side)
	{
		if (side == BoundedRectangle.Sides.Horizontal)
			horizontalSet = true;
		else
			verticalSet = true;
	}

	public boolean assignHandle(BoundedRectangle.Handle handle)
	{
		// if they are equal, we can always reassign it to the same object
		boolean pass = handle.getSides() == BoundedRectangle.Sides.Horizontal && horizontalHandle == handle ||
			handle.getSides() == BoundedRectangle.Sides.Vertical && verticalHandle == handle ||
			!isSideSet(handle.getSides());
			
		if (pass)
		{
			if (handle.getSides() == BoundedRectangle.Sides.Horizontal)
			{
				horizontalHandle = handle;
				horizontalSet = true;
			}
			else
			{
				verticalHandle = handle;
				verticalSet = true;
			}
		}
		// false means another handle, or setSideSet, already claimed this side, and nothing
		// changes.
		return pass;
	}
	
	public void reset()
	{
		horizontalSet = verticalSet = false;
		horizontalHandle = verticalHandle = null;
	}
	
}
