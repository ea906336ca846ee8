package com.lanbetec.util.dragdrop;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

/**
 * One cell of the bar editor: an element of the host zone (mCellNumber -1) or one of the 15 grid
 * cells. A full cell can be dragged; an empty grid cell takes a drop and records the element's new
 * cell in DragActivity.map.
 */
public class ImageCell extends ImageView implements DragSource, DropTarget {

	public int mCellNumber = -1;
	public boolean mEmpty = true;
	private int mSourceId = -1;

	public ImageCell(Context context) {
		super(context);
	}

	public void setSourceID(int id) {
		mSourceId = id;
	}

	public boolean allowDrag() {
		return !mEmpty;
	}

	public void setDragController(DragController dragController) {
	}

	/** After a drop elsewhere this cell gives up its element. */
	public void onDropCompleted(View target, boolean success) {
		if (!success || target == this) return;
		mEmpty = true;
		mSourceId = -1;
		setImageDrawable(null);
	}

	public boolean acceptDrop(DragSource source, Object dragInfo) {
		return mCellNumber >= 0 && mEmpty && source instanceof ImageCell;
	}

	public void onDrop(DragSource source, Object dragInfo) {
		ImageCell from = (ImageCell) source;
		setImageDrawable(from.getDrawable());
		mSourceId = from.mSourceId;
		mEmpty = false;
		DragActivity.map[mSourceId][1] = mCellNumber;
	}
}
