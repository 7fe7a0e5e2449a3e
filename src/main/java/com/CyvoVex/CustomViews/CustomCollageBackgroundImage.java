/*
 * Displays a pannable, zoomable background image that owns an ordered list of collage items drawn
 * over it in list order. Touches go to the topmost item hit; if none is hit, the touch goes to the
 * base view, and the children are shifted by the background's move deltas so they keep their place
 * on it. Grouping, z-order changes, border settings, rendering to a save canvas and persistence to
 * SharedPreferences all work on the same list and on the inherited m_cObjData. Every content
 * change sets m_cIsEdited, which only saveImage clears.
 */
package com.CyvoVex.CustomViews;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Display;
import android.view.MotionEvent;
import android.view.WindowManager;

import com.CyvoVex.R;

import java.util.ArrayList;

public final class CustomCollageBackgroundImage extends
								CustomImageViewBase 
{

	public interface SelectionChangedListner
	{
		public void onImageSelectionChanged(CustomCollageImageItem pObjItem);
	}
	
	/**
	 * -1 means not grouped. Otherwise it is the index of the last child in the group, and children
	 * at or below it are never hit-tested.
	 */
	private int m_cGroupedUpto;
	public ArrayList<CustomCollageImageItem> m_cObjChildren;
	private SelectionChangedListner m_cObjSelectionListner;
	private CustomCollageImageItem m_cCurrentTouchedChild;
	/**
	 * Position of m_cCurrentTouchedChild in m_cObjChildren, or -1 when nothing is selected.
	 * bringImageToFront and bringImageToBack rely on it matching.
	 */
	private int m_cSelectedImageIndex;
	private boolean m_cIsEdited;


	/**
	 * These keys are fixed strings, so saving a second instance into the same preferences
	 * overwrites these entries.
	 */
	private static String IS_IN_GROUP_KEY = "IS_IN_GROUP";
	private static String IS_IMAGE_EDITED_KEY = "IS_IMAGE_EDITED";
	private static String CHILDREN_COUNT_KEY = "CHILDREN_COUNT";
	private static String SELECTED_IMAGE_INDEX_KEY = "SELECTED_IMAGE_INDEX";
	private void initialize()
	{
		m_cGroupedUpto = -1;
		m_cIsEdited = false;
		m_cSelectedImageIndex = -1;
		m_cCurrentTouchedChild = null;
	}

	public CustomCollageBackgroundImage(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		initialize();
	}

	public CustomCollageBackgroundImage(Context context) {
		super(context);
		initialize();
	}

	public void notifyViewFocusedChanged(){
		if(m_cObjSelectionListner != null){
			this.m_cObjSelectionListner.onImageSelectionChanged(getSelectedItemImage());
		}
	}

	public void setSelectionChangedListner(SelectionChangedListner pChangedListner){
		this.m_cObjSelectionListner = pChangedListner;
	}

	public CustomCollageImageItem getSelectedItemImage(){
		return this.m_cCurrentTouchedChild;
	}

	public void addChild(CustomCollageImageItem pObjItem)
	{
		if(m_cObjChildren == null){
			// The list is created lazily. Until the first add it stays null, and other methods
			// check for that. Duplicates are not rejected.
			m_cObjChildren = new ArrayList<CustomCollageImageItem>();
		}
		m_cObjChildren.add(pObjItem);
		m_cIsEdited = true;
	}

	public void removeChild(CustomCollageImageItem pObjItem)
	{
		if(m_cObjChildren != null){
			m_cObjChildren.remove(pObjItem);
			if(pObjItem == m_cCurrentTouchedChild){
				m_cCurrentTouchedChild = null;
			}
			// The selected child may have moved down, or be gone (-1).
			m_cSelectedImageIndex = m_cObjChildren.indexOf(m_cCurrentTouchedChild);
			m_cIsEdited = true;
		}
	}

	/**
	 * Returns 0 both when no list exists yet and when it is empty.
	 */
	public int getChildCount(){
		int lRetVal = 0;
		if(this.m_cObjChildren != null)	{
			lRetVal = this.m_cObjChildren.size();
		}
		return 	lRetVal;
	}

	@Override
	public boolean onTouchEvent (MotionEvent pObjEvent)
	{
		boolean lRetVal = true;
		float lTouchedX = pObjEvent.getX();
		float lTouchedY = pObjEvent.getY();
		boolean lHandled = false;
		switch (pObjEvent.getAction()) 
		{
		case MotionEvent.ACTION_DOWN:
			// Every press clears the previous selection first, so a press on empty background
			// leaves nothing selected.
			if(m_cCurrentTouchedChild != null){
				m_cCurrentTouchedChild.m_cHasFocus = false;
			}
			m_cCurrentTouchedChild = null;
			m_cSelectedImageIndex = -1;
			// Hit coordinates are made relative to the background's current top-left. For example,
			// a touch at x=300 with the background's left at -100 is tested at 400 in background
			// space.
			float lHitX = lTouchedX - m_cObjData.m_cObjCurrentRect.left;
			float lHitY = lTouchedY - m_cObjData.m_cObjCurrentRect.top;
			int lCnt = 0;
			if(m_cObjChildren != null){
				lCnt = m_cObjChildren.size();
			}
			// Children up to the grouped index move with the background and are not hit-tested
			for (int lIndex = lCnt - 1; lIndex >= 0 && lIndex != this.m_cGroupedUpto; lIndex--) 
			{
				if(this.m_cObjChildren.get(lIndex).hitTest(lHitX, lHitY))
				{
					m_cCurrentTouchedChild = this.m_cObjChildren.get(lIndex);
					m_cCurrentTouchedChild.m_cHasFocus = true;
					m_cCurrentTouchedChild.handleTouchEvent(pObjEvent);
					m_cSelectedImageIndex = lIndex;
					lHandled = true;
					break;
				}
				else
				{
					invalidate();
				}
			}
			break;
		case MotionEvent.ACTION_UP:
			if(m_cCurrentTouchedChild != null)
			{
				m_cCurrentTouchedChild.handleTouchEvent(pObjEvent);
				lHandled = true;
			}
			// Listeners are told on every release, even when the selection became null.
			notifyViewFocusedChanged();
			break;
		case MotionEvent.ACTION_MOVE:
			if(m_cCurrentTouchedChild != null)
			{
				m_cCurrentTouchedChild.handleTouchEvent(pObjEvent);
				lHandled = true;
			}
		default:
			break;
		}
		// Unclaimed events go to the base view. On a move, the children are then shifted by the
		// same deltas so they stay attached to the background.
		if(!lHandled)
		{
			lRetVal = super.onTouchEvent(pObjEvent);
			if(MotionEvent.ACTION_MOVE == pObjEvent.getAction()){
				moveChildren();
			}
		}
		return lRetVal;
	}

	public void toggleGroupOption()
	{
		// Grouping captures all children present now. Items added later are still hit-testable
		// individually. With an empty list, size minus 1 is -1, so the state stays ungrouped.
		if((-1 == m_cGroupedUpto) && (m_cObjChildren != null))
		{
			this.m_cGroupedUpto = this.m_cObjChildren.size() - 1;
			if(m_cCurrentTouchedChild != null){
				m_cCurrentTouchedChild.m_cHasFocus = false;
			}
			m_cCurrentTouchedChild = null;
			m_cSelectedImageIndex = -1;
			invalidate();
		}
		else
			if(-1 < this.m_cGroupedUpto)
			{
				this.m_cGroupedUpto = -1;
			}
	}

	public boolean IsInGroupedState(){
		return this.m_cGroupedUpto > -1;
	}

	public void setSelectedItem(CustomCollageImageItem pObjItem){
		if(m_cCurrentTouchedChild != null){
			m_cCurrentTouchedChild.m_cHasFocus = false;
		}
		m_cCurrentTouchedChild = null;
		// The index starts at 0 and counts items before the match. For example, selecting the
		// third item stops the loop at 2.
		m_cSelectedImageIndex = pObjItem == null? -1 : 0;
		m_cCurrentTouchedChild = pObjItem;
		if(pObjItem != null){
			for (CustomCollageImageItem lObjItem : m_cObjChildren) {
				if(lObjItem == pObjItem){
					break;
				}
				m_cSelectedImageIndex++;
			}
			m_cCurrentTouchedChild.m_cHasFocus = true;
		}

		notifyViewFocusedChanged();
	}

	/**
	 * Later list entries draw on top and are hit-tested first. For example, with [A,B,C] and A
	 * selected at 0, the list becomes [B,C,A] with index 2.
	 */
	public boolean bringImageToFront(){
		boolean lRetVal = false;
		if(m_cCurrentTouchedChild != null){
			this.m_cObjChildren.remove(m_cSelectedImageIndex);
			this.m_cObjChildren.add(m_cCurrentTouchedChild);
			m_cSelectedImageIndex = this.m_cObjChildren.size() - 1;
			lRetVal = true;
		}
		return lRetVal;
	}

	public boolean bringImageToBack(){
		boolean lRetVal = false;
		if(m_cCurrentTouchedChild != null){
			this.m_cObjChildren.remove(m_cSelectedImageIndex);
			// Inserting at 0 makes the item draw first, under all others, and be hit-tested last.
			this.m_cObjChildren.add(0,m_cCurrentTouchedChild);
			m_cSelectedImageIndex = 0;
			lRetVal = true;
		}
		return lRetVal;
	}

	public void moveChildren()
	{
		// The loop is skipped when both deltas are 0, so callers must set m_cMovedX and m_cMovedY
		// before calling and zero them afterwards, or the shift is reapplied.
		if(((0 != this.m_cObjData.m_cMovedX) || 
				(0 != this.m_cObjData.m_cMovedY)) && 
				(this.m_cObjChildren != null))
		{
			for (CustomCollageImageItem lObjItem : m_cObjChildren) 
			{
				lObjItem.BGMoved((int)this.m_cObjData.m_cMovedX,(int)this.m_cObjData.m_cMovedY);	
			}
		}
	}
	
	public void drawSurroundingBorder(Canvas pObjCanvas,Rect pObjRect)
	{
		if(this.m_cObjData.m_cBorderValid)
		{
			this.m_cObjData.drawSurroundingBorder(pObjCanvas, pObjRect);
		}
	}
		
	/**
	 * An arrow is drawn at each side where the background extends past the view. Left and top
	 * compare against 0, right and bottom against the view size. Positions come from the display
	 * size, and the down arrow sits 100 pixels right of centre.
	 */
	private void drawArrows(Canvas pObjCanvas)
	{
		Rect lObjRect = new Rect();
		WindowManager lObjWinManager = (WindowManager)this.getContext().getSystemService(Context.WINDOW_SERVICE);
		Display display = lObjWinManager.getDefaultDisplay(); 
		int lScreenWidth = display.getWidth();
		int lScreenHeight = display.getHeight();
		
		if(this.m_cObjData.m_cObjCurrentRect.left < 0)
		{
			Drawable lObjDrawable = getResources().getDrawable(R.drawable.go_left);
			lObjRect.left = 0;
			lObjRect.top = (lScreenHeight / 2 - lObjDrawable.getIntrinsicWidth() / 2);
			lObjRect.right = lObjRect.left + lObjDrawable.getIntrinsicWidth();
			lObjRect.bottom = lObjRect.top + lObjDrawable.getIntrinsicHeight();
			lObjDrawable.setBounds(lObjRect);
			lObjDrawable.draw(pObjCanvas);
		}
		if(this.m_cObjData.m_cObjCurrentRect.top < 0)
		{
			Drawable lObjDrawable = getResources().getDrawable(R.drawable.go_up);
			lObjRect.left = (lScreenWidth / 2 - lObjDrawable.getIntrinsicWidth() / 2);
			lObjRect.top = 0;
			lObjRect.right = lObjRect.left + lObjDrawable.getIntrinsicWidth();
			lObjRect.bottom = lObjRect.top + lObjDrawable.getIntrinsicHeight();
			lObjDrawable.setBounds(lObjRect);
			lObjDrawable.draw(pObjCanvas);			
		}
		if(this.getWidth() < this.m_cObjData.m_cObjCurrentRect.right)
		{
			Drawable lObjDrawable = getResources().getDrawable(R.drawable.go_right);
			lObjRect.left = lScreenWidth - lObjDrawable.getIntrinsicWidth();
			lObjRect.top = (lScreenHeight/ 2 - lObjDrawable.getIntrinsicWidth() / 2);
			lObjRect.right = lObjRect.left + lObjDrawable.getIntrinsicWidth();
			lObjRect.bottom = lObjRect.top + lObjDrawable.getIntrinsicHeight();
			lObjDrawable.setBounds(lObjRect);
			lObjDrawable.draw(pObjCanvas);			
		}
		
		if(this.getHeight() < this.m_cObjData.m_cObjCurrentRect.bottom)
		{
			Drawable lObjDrawable = getResources().getDrawable(R.drawable.arrow_down);
			lObjRect.left = (lScreenWidth / 2 - lObjDrawable.getIntrinsicWidth() / 2)+ 100;
			lObjRect.top = getHeight() - lObjDrawable.getIntrinsicHeight();
			lObjRect.right = lObjRect.left + lObjDrawable.getIntrinsicWidth();
			lObjRect.bottom = lObjRect.top + lObjDrawable.getIntrinsicHeight();
			lObjDrawable.setBounds(lObjRect);
			lObjDrawable.draw(pObjCanvas);			
		}
		
}

	@Override
	protected void onDraw(Canvas canvas) 
	{
		super.onDraw(canvas);
		if(this.m_cObjChildren != null)
		{
			for (CustomCollageImageItem lObjItem : m_cObjChildren) {
				lObjItem.drawImage(canvas);
			}
		}
		// The border and arrows are drawn after the children, so they appear above them.
		drawSurroundingBorder(canvas, this.m_cObjData.m_cObjCurrentRect);
		this.drawArrows(canvas);
	}

	public void saveImage(Canvas canvas)
	{
		// The current position is copied before the reset so the image can be moved back. For
		// example, with left -40 and top 10, the reset moves by (40,-10) and the restore moves by
		// (-40,10).
		Rect lImageRect = new Rect(this.m_cObjData.m_cObjCurrentRect);
		this.resetToLeftTop();
		super.onDraw(canvas);
		if(this.m_cObjChildren != null)
		{
			for (CustomCollageImageItem lObjItem : m_cObjChildren) 
			{
				// Each child is drawn with m_cHasFocus cleared, and its own value is put back
				// right after.
				boolean lImageHasFocus = lObjItem.m_cHasFocus;
				lObjItem.m_cHasFocus = false;
				lObjItem.drawImage(canvas);
				lObjItem.m_cHasFocus = lImageHasFocus;
			}
		}
		drawSurroundingBorder(canvas, this.m_cObjData.m_cObjCurrentRect);
		this.m_cObjData.m_cMovedX= lImageRect.left;
		this.m_cObjData.m_cMovedY = lImageRect.top;
		moveImageByDelta(m_cObjData.m_cMovedX, m_cObjData.m_cMovedY);
		moveChildren();
		this.m_cObjData.m_cMovedX = 0;
		this.m_cObjData.m_cMovedY = 0;

		// Only this method clears the edited flag.
		m_cIsEdited = false;
	}

	public void ZoomIn(){
		// The base and every child are zoomed in the same call, so they scale together; a change
		// to one side alone would separate them.
		super.zoomIn();
		if(this.m_cObjChildren != null)
		{
			for (CustomCollageImageItem lObjItem : m_cObjChildren){
				lObjItem.ZoomIn();
			}
		}
		this.invalidate();
	}

	public void ZoomOut(){
		super.zoomOut();
		if(this.m_cObjChildren != null)
		{
			for (CustomCollageImageItem lObjItem : m_cObjChildren){
				lObjItem.ZoomOut();
			}
		}
		this.invalidate();
	}

	public void updateBackgroundImage(String pImagePath){
		// Resetting first returns the children along with the background before the new bitmap
		// replaces it.
		resetToLeftTop();

		this.setImageURI (null);
		this.setImageBitmapResetBase(pImagePath,true);
		invalidate();
		m_cIsEdited = true;
	}

	private void resetToLeftTop()
	{
		// The deltas are the negated current offsets. For example, left 25 and top -60 move
		// everything by (-25,60) to reach the origin.
		this.m_cObjData.m_cMovedX= 0 -  this.m_cObjData.m_cObjCurrentRect.left;
		this.m_cObjData.m_cMovedY = 0 - this.m_cObjData.m_cObjCurrentRect.top;
		this.moveImageByDelta(m_cObjData.m_cMovedX,m_cObjData.m_cMovedY);
		this.moveChildren();
		this.m_cObjData.m_cMovedX = 0;
		this.m_cObjData.m_cMovedY = 0;
	}

	public void setBorderValid(boolean pIsValid){
		this.m_cObjData.m_cBorderValid = pIsValid;
		m_cIsEdited = true;
	}

	public void setBorderColor(int pBorderColor){
		this.m_cObjData.m_cBorderColor = pBorderColor;
		m_cIsEdited = true;
	}

	public void setBorderWidth(int pBorderWidth){
		this.m_cObjData.m_cBorderWidth = pBorderWidth;
		m_cIsEdited = true;
	}

	public void setBorderStyle(int pBorderStyle){
		this.m_cObjData.m_cBorderStyle = pBorderStyle;
		m_cIsEdited = true;
	}

	public boolean getBorderValid(){
		return this.m_cObjData.m_cBorderValid;
	}

	public int getBorderColor(){
		return this.m_cObjData.m_cBorderColor;
	}

	public int getBorderWidth(){
		return this.m_cObjData.m_cBorderWidth;
	}

	public int getBorderStyle(){
		return this.m_cObjData.m_cBorderStyle;
	}

	public void setEdited(){
		this.m_cIsEdited = true;
	}

	public boolean getIsEdited(){
		return this.m_cIsEdited;
	}

	public void saveCurrentState(SharedPreferences.Editor pObjEditor){
		// Children are written under their list index after the count, so readCurrentState can
		// rebuild them in the same order by looping from 0 to the count.
		m_cObjData.saveCurrentState(-1,false,pObjEditor);
		pObjEditor.putInt(IS_IN_GROUP_KEY, m_cGroupedUpto);
		pObjEditor.putBoolean(IS_IMAGE_EDITED_KEY, m_cIsEdited);
		pObjEditor.putInt(CHILDREN_COUNT_KEY,m_cObjChildren != null? m_cObjChildren.size() : 0);

		int lIndex =0;
		if(m_cObjChildren != null)
		{
			for (CustomCollageImageItem lObjItem : m_cObjChildren) 
			{
				lObjItem.saveCurrentState(lIndex,pObjEditor);
				lIndex++;
			}
		}
		pObjEditor.putInt(SELECTED_IMAGE_INDEX_KEY, m_cSelectedImageIndex);
	}

	public void readCurrentState(SharedPreferences pObjPreference,Context pObjContext)
	{
		m_cObjData.readCurrentState(-1,false,pObjPreference);
		m_cGroupedUpto = pObjPreference.getInt(IS_IN_GROUP_KEY,-1);
		m_cIsEdited = pObjPreference.getBoolean(IS_IMAGE_EDITED_KEY,false);
		this.setImageBitmapResetBase(m_cObjData.m_cObjBitmapDisplayed,false);
		// The saved left/top is reapplied as a move delta after the bitmap is set, then zeroed.
		// Children are not moved here because they are read with their own saved state.
		m_cObjData.m_cMovedX = m_cObjData.m_cObjCurrentRect.left;
		m_cObjData.m_cMovedY = m_cObjData.m_cObjCurrentRect.top;
		moveImageByDelta(m_cObjData.m_cMovedX,m_cObjData.m_cMovedY);
		m_cObjData.m_cMovedX = 0;
		m_cObjData.m_cMovedY = 0;

		int lChildCount = pObjPreference.getInt(CHILDREN_COUNT_KEY, 0);
		if(lChildCount > 0)
		{
			m_cObjChildren = new ArrayList<CustomCollageImageItem>();
			for(int i = 0;i < lChildCount; i++)
			{
				CustomCollageImageItem lObjItem = new CustomCollageImageItem(pObjContext);
				// Each restored child gets this view as its background reference before reading
				// its state.
				lObjItem.m_cObjCustomImageBack = this;
				lObjItem.readCurrentState(i, pObjPreference);
				m_cObjChildren.add(lObjItem);
			}
		}
		m_cSelectedImageIndex = pObjPreference.getInt(SELECTED_IMAGE_INDEX_KEY, -1);
		// The saved index restores both the selection and its focus flag.
		if(-1 != m_cSelectedImageIndex)
		{
			m_cCurrentTouchedChild = m_cObjChildren.get(m_cSelectedImageIndex);
			m_cCurrentTouchedChild.m_cHasFocus = true;
		}
	}

	/**
	 * m_cObjData is nulled here while drawing, touch and state methods all use it, so this must be
	 * the last call on the view.
	 */
	public void shutDown()
	{
		m_cObjData.shutDown();
		this.m_cObjData = null;

		if(m_cObjChildren != null){
			for (CustomCollageImageItem lObjItem : m_cObjChildren) 
			{
				lObjItem.shutDown();
			}
			m_cObjChildren.clear();
			m_cObjChildren = null;
		}
	}
}
