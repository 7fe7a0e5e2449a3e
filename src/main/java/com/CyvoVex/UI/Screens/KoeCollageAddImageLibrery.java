package com.CyvoVex.UI.Screens;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.CyvoVex.DataStructures.ControlPanelElements;
import com.CyvoVex.R;
import com.CyvoVex.UI.FrameWork.OperationManager;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

import java.util.ArrayList;
import java.util.Hashtable;

/**************************************************************
 * Displays library of images/items available to user in app. 
 *
 */
public final class KoeCollageAddImageLibrery extends Activity
{
	/*************************************************************************
	 * Represents ID pair - used for library items.
	 *
	 */
	private final class IDPairs	
	{
		public int m_cImageID; 		// Resource ID of Image File
		public int m_cStringID;		// Text ID for the item.
		
		/*********************************************************************
		 * Constructor
		 */
		public IDPairs(int pImageID, int pStringID)
		{
			m_cImageID = pImageID;
			m_cStringID = pStringID;
		}
	}


	/*************************************************************************
	 * Adapter used for displaying library items.
	 *
	 */
	public final class CustomListAdapter extends BaseExpandableListAdapter implements AdapterView.OnItemClickListener 
	{
		private Context 		m_cObjContext; 	// Context of the parent activity
		private LayoutInflater 	m_cObjInflater; 	

		/***********************************************************
		 * Constructor
		 */
		public CustomListAdapter(Context pObjContext)
		{
			m_cObjContext = pObjContext;	

			// These two maps are fields of the enclosing activity. They are created here because
			// onCreate builds the adapter before it registers the collapse listener that reads
			// them.
			m_cObjChildren = new Hashtable<Integer, GridView>();

			m_cObjGridAdapterData = new Hashtable<Integer, ArrayList<ControlPanelElements>>();

			m_cObjInflater = LayoutInflater.from(m_cObjContext);			
		}

		/***********************************************************
		 * @see android.widget.ExpandableListAdapter#getChild(int, int)
		 */
		public Object getChild(int groupPosition, int childPosition) 
		{
			// Children are whole grids rather than single items, so no per-child object is
			// exposed.
			return null;
		}

		/***********************************************************
		 * @see android.widget.ExpandableListAdapter#getChildId(int, int)
		 */
		public long getChildId(int groupPosition, int childPosition) 
		{
			return childPosition;
		}

		/***********************************************************
		 * Returns the grid items of the given group, building and
		 * caching them on first use.
		 *
		 * @param pGroupPosition index of the library group
		 * @return the grid items of the group
		 */
		private ArrayList<ControlPanelElements> getAdapterDataForGroup(int pGroupPosition)
		{
			// The list is built once per group and reused until onGroupCollapse removes it from
			// the map.
			ArrayList<ControlPanelElements> lRetVal = m_cObjGridAdapterData.get(pGroupPosition);

			if(lRetVal == null)
			{
				lRetVal = new ArrayList<ControlPanelElements>(); 

				// Group position indexes LIBRARY_ITEMS_DATA directly. Its row order must match the
				// ARRAY_COLLAGE_LIBRARY_CATEGORY string array, because the group count comes from
				// that array's length.
				IDPairs[] lItems = LIBRARY_ITEMS_DATA[pGroupPosition]; 

				for(int i = 0; i < lItems.length; i++)
				{
					// The image resource ID is passed as both the first and the last argument.
					// onItemClick later parses CONTROL_PANEL_IMAGE_ID back into an int and returns
					// it as the chosen image.
					lRetVal.add(new ControlPanelElements(lItems[i].m_cImageID, lItems[i].m_cStringID,
							                             m_cObjContext, lItems[i].m_cImageID));
				}

				// Store in the group data map for later use
				
				m_cObjGridAdapterData.put(pGroupPosition, lRetVal);
			}

			return lRetVal; 
		}

		/***********************************************************
		 * @see android.widget.ExpandableListAdapter#getChildView(int, int, boolean, android.view.View, android.view.ViewGroup)
		 */
		public View getChildView(int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) 
		{
			// There is exactly one GridView per group, cached by group index. convertView is
			// ignored, so the same grid instance is returned every time for that group.
			GridView 	lObjView = m_cObjChildren.get(groupPosition);

			// Only the open group's grid is shown, also when the list restored it without the
			// expand listener.
			m_cExpandedGroup = groupPosition;

			// Data is fetched on every call because a collapse drops it. After the group is
			// expanded again, the list is rebuilt here.
			ArrayList<ControlPanelElements> lObjItems = getAdapterDataForGroup(groupPosition);

			if(lObjView == null)
			{	
				lObjView = (GridView) m_cObjInflater.inflate(R.layout.collage_library_grid, null);

				lObjView.setOnItemClickListener(this);

				m_cObjChildren.put(groupPosition, lObjView);
			} 

			// A fresh SimpleAdapter is attached on every call. It binds the CONTROL_PANEL_IMAGE_ID
			// value of each item to the grid item's image view.
			SimpleAdapter lObjGridAdapter = new SimpleAdapter(getBaseContext(), 
					lObjItems,
					R.layout.collage_library_grid_item,
					new String[]{ControlPanelElements.CONTROL_PANEL_IMAGE_ID},
					new int[]{R.id.IMAGE_CONTROLPANEL_GRID_ITEM});


			lObjView.setAdapter(lObjGridAdapter);

			// The sizes are given in dp and converted to pixels. At density 1.5 an image is 72 px
			// and the spacing is 15 px.
			final float 				lDensity 	 = m_cObjContext.getResources().getDisplayMetrics().density;
			final float 				IMAGE_HEIGHT = 48.0f * lDensity;
			final float 				IMAGE_WIDTH  = 48.0f * lDensity;
			final float 				HORIZONTAL_SPACING = 10 * lDensity;
			final float 				VERTICAL_SPACING = 10 * lDensity;

			final int 					lWidth = parent.getWidth(); 			

			// Fit as many columns as the parent width allows, then size the
			// grid height to show all rows.
			float  lMatchedWidth = IMAGE_WIDTH;
			float  lSpacing  = 2.0f * HORIZONTAL_SPACING; 
			// Columns are the parent width minus two outer spacings, divided by one image plus one
			// spacing. Example: 480 px wide at density 1.5 gives (480 - 30) / (72 + 15) = 5.17,
			// floored to 5 columns.
			int    lRowLength = (int)Math.floor((lWidth - lSpacing)/(lMatchedWidth+HORIZONTAL_SPACING));  
			// Rows are the item count divided by columns, rounded up. Example: 16 hairstyles in 5
			// columns gives ceil(3.2) = 4 rows.
			int    lRowCount = (int) Math.ceil((0.0 + lObjItems.size())/(lRowLength)); 

			AbsListView.LayoutParams lObjParams = (AbsListView.LayoutParams)lObjView.getLayoutParams();

			// Column count, widths and spacing are set only while the grid has no layout params,
			// which is once per cached grid. A later change in parent width does not change the
			// column count.
			if (lObjParams == null)
			{
				lObjParams = new AbsListView.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);	
				lObjView.setColumnWidth((int)lMatchedWidth);
				lObjView.setNumColumns(lRowLength);
				lObjView.setVerticalSpacing((int)VERTICAL_SPACING);
				lObjView.setHorizontalSpacing((int)HORIZONTAL_SPACING);
				lObjView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
				
				lObjView.setGravity(Gravity.CENTER);
			}

			// Height is assigned after this call, which still takes effect. The view keeps this
			// same params object and reads the height on its next layout pass.
			lObjView.setLayoutParams(lObjParams);

			// The grid is made tall enough to show every row at once. Example: 4 rows at density
			// 1.5 gives 4 * (72 + 15) = 348 px.
			lObjParams.height = Math.round(lRowCount*(IMAGE_HEIGHT+VERTICAL_SPACING));

			return lObjView;
		}

		/***********************************************************
		 * @see android.widget.ExpandableListAdapter#getChildrenCount(int)
		 */
		public int getChildrenCount(int groupPosition)
		{
			// Each group has exactly one child, the grid holding all of that group's items.
			return 1;
		}

		/***********************************************************
		 * @see android.widget.ExpandableListAdapter#getGroup(int)
		 */
		public Object getGroup(int groupPosition) 
		{
			return m_cObjGroupHeaders[groupPosition];
		}

		/***********************************************************
		 * @see android.widget.ExpandableListAdapter#getGroupCount()
		 */
		public int getGroupCount()
		{
			return m_cObjGroupHeaders.length;
		}

		/***********************************************************
		 * @see android.widget.ExpandableListAdapter#getGroupId(int)
		 */
		public long getGroupId(int groupPosition) 
		{
			return groupPosition;
		}

		/***********************************************************
		 * @see android.widget.ExpandableListAdapter#getGroupView(int, boolean, android.view.View, android.view.ViewGroup)
		 */
		public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) 
		{
			if (convertView == null) 
			{
				convertView = m_cObjInflater.inflate(android.R.layout.simple_expandable_list_item_1, null);
			}

			// get the text label from the title field
			TextView lObjTextView = (TextView) convertView.findViewById(android.R.id.text1);
			lObjTextView.setText(m_cObjGroupHeaders[groupPosition]);

			return convertView;
		}        

		/***********************************************************
		 * @see android.widget.ExpandableListAdapter#hasStableIds()
		 */
		public boolean hasStableIds() 
		{
			return false;
		}

		/***********************************************************
		 * @see android.widget.ExpandableListAdapter#isChildSelectable(int, int)
		 */
		public boolean isChildSelectable(int groupPosition, int childPosition) 
		{
			return true;
		}

		/***********************************************************
		 * @see android.widget.AdapterView.OnItemClickListener#onItemClick(android.widget.AdapterView, android.view.View, int, long)
		 */
		public void onItemClick(AdapterView<?> pObjParent, View pObjView, 
				                int pPosition, long pID) 
		{	
			Intent lReturnIntent = new Intent();

			// The click only gives a position inside the grid, so the group comes from
			// m_cExpandedGroup. This relies on the expand listener keeping at most one group open.
			ArrayList<ControlPanelElements> lObjControls = m_cObjGridAdapterData.get(m_cExpandedGroup);

			// Item values are stored as strings, so the drawable ID is parsed back to an int.
			int lImageID = Integer.parseInt(lObjControls.get(pPosition).get(ControlPanelElements.CONTROL_PANEL_IMAGE_ID));

			lReturnIntent.putExtra(KoeCollageScreen.COLLAGE_ORNAMENTS_IMAGE, lImageID);
	
			// The caller receives the drawable resource ID under COLLAGE_ORNAMENTS_IMAGE, and this
			// screen closes.
			setResult(Activity.RESULT_OK,lReturnIntent);

			finish();  
		}
	}

	/*********************************************************************
	 * * @see #onCreate(Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);	

		requestWindowFeature(Window.FEATURE_NO_TITLE);

		//Remove notification bar
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.collage_image_library);

		m_cObjGroupHeaders = getResources().getStringArray(R.array.ARRAY_COLLAGE_LIBRARY_CATEGORY);

		// The banner is created only in the free version. As a result, m_cObjAdView stays null
		// otherwise, which onDestroy checks.
		if (OperationManager.m_cIsFreeVersion)
		{
			displayAd();
		}

		// -1 means no group is expanded. The expand listener tests for this before collapsing
		// anything.
		m_cExpandedGroup = -1; 

		m_cObjListView  = (ExpandableListView) findViewById(R.id.androidlist);

		// The adapter must be constructed before the listeners below, since its constructor
		// creates the per-group maps they use.
		m_cObjListView.setAdapter(new CustomListAdapter(this));

		// Listener used to prevent multiple group items from being expanded
		// to avoid direct access to grid elements.
		m_cObjListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() 
		{
			public void onGroupExpand(int pGroupPosition) 
			{      
				// collapse open group if any and not the one the user is selecting
				if (-1 != m_cExpandedGroup)
				{
					if (pGroupPosition != m_cExpandedGroup)
					{
						// collapseGroup fires onGroupCollapse for the old group, which frees its
						// data. Only the open group's item list stays in memory.
						m_cObjListView.collapseGroup(m_cExpandedGroup);
					}	
				}

				// This is recorded even when the same group is expanded again, so onItemClick
				// always reads the current group.
				m_cExpandedGroup = pGroupPosition;  
			}
		});
		
		// Listener used to reclaim adapter data associated with the child view.
		m_cObjListView.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener()
		{
			public void onGroupCollapse(int pGroupPosition)
			{
				// A group's grid is created in getChildView when the group is first shown, and it
				// stays cached after collapse. A group that was never in sight has none.
				GridView lObjGrid = m_cObjChildren.get(pGroupPosition);
				
				// Detaching the adapter drops the grid's reference to the item list, so removing
				// the list below can release it.
				if (lObjGrid != null)
					lObjGrid.setAdapter(null);
				
				// The next expand rebuilds this list through getAdapterDataForGroup.
				m_cObjGridAdapterData.remove(pGroupPosition);
				
				System.gc();
				
				// Dereference the adapter to reclaim the memory. 
				// Re-calculate the adapter when needed.
			}
		}); 
	}

	/*********************************************************************
	 * @see #onResume()
	 */
	@Override
	protected void onResume() 
	{
		super.onResume();
	}

	/*********************************************************************
	 * @see #onPause()
	 */
	@Override
	protected void onPause() 
	{
		super.onPause();
	}

	/*********************************************************************
	 * @see #onDestroy()
	 */
	@Override
	protected void onDestroy() 
	{
		super.onDestroy();
		
		// The ad view exists only when displayAd ran, in the free version.
		if (m_cObjAdView != null)
		{
			m_cObjAdView.destroy();
		}	
	}
	
	private AdView m_cObjAdView;
	
	/*********************************************************************
	 * Initialize and display the Ad on the bottom of the 
	 * application page.
	 */
	private void displayAd()
	{
		// Any earlier banner is destroyed first, so m_cObjAdView is always null when the creation
		// block below is reached.
		if (null != m_cObjAdView)
		{
			m_cObjAdView.destroy();
			m_cObjAdView = null;
		}	
		
		// Create an ad.
		if (null == m_cObjAdView)
		{	
			m_cObjAdView = new AdView(this, AdSize.BANNER, OperationManager.MY_AD_UNIT_ID);
			
			// Create an ad request. Check logcat output for the hashed device ID to
			// get test ads on a physical device.
			AdRequest lObjReq = new AdRequest();
			// Only the emulator is registered to receive test ads.
			lObjReq.addTestDevice(AdRequest.TEST_EMULATOR);
			
			m_cObjAdView.loadAd(lObjReq);
		}
		
		// Add the AdView to the view hierarchy. The view will have no size
		// until the ad is loaded.
		LinearLayout layout = (LinearLayout) findViewById(R.id.LINEAR_LAYOUT_LIBRARY_IMAGE_SCREEN_AD_PARENT);
		
		// The banner is appended to this container each time displayAd runs.
		layout.addView(m_cObjAdView);
	}
	
	
	/** List of expandable list view items. */
	private 	String[] 					m_cObjGroupHeaders; 

	/*************************************************************************
	 * The selected group of image library appearing in expandable view.
	 * Set to -1 when none selected.
	 */
	private 	int 						m_cExpandedGroup; 

	/** Holds the grid view of each group. */
	private 	Hashtable<Integer, GridView> 	m_cObjChildren; 

	/**
	 * Holds item lists only for groups that were shown and not collapsed since, keyed by group
	 * index.
	 */
	private 	Hashtable<Integer, ArrayList<ControlPanelElements>>   m_cObjGridAdapterData;

	/** The expandable list view container. */
	private 	ExpandableListView 			m_cObjListView; 

	// Key order should match string array.
	private final IDPairs[][] LIBRARY_ITEMS_DATA = 
	{ 
		{ // Flowers
			new IDPairs(R.drawable.flower_1,  0), new IDPairs(R.drawable.flower_12, 0), new IDPairs(R.drawable.flower_14,0),  
			new IDPairs(R.drawable.flower_16, 0), new IDPairs(R.drawable.flower_18, 0), new IDPairs(R.drawable.flower_19,0),  
			new IDPairs(R.drawable.flower_6,  0), new IDPairs(R.drawable.flower_8,  0), new IDPairs(R.drawable.flower_9,0),  				
		},
		{ // Hats
			new IDPairs(R.drawable.hat_1,    0), new IDPairs(R.drawable.hat_11,   0), new IDPairs(R.drawable.hat_12,0),  
			new IDPairs(R.drawable.hat_14,   0), new IDPairs(R.drawable.hat_16,   0), new IDPairs(R.drawable.hat_17,0),
			new IDPairs(R.drawable.hat_19,   0), new IDPairs(R.drawable.hat_20,   0), new IDPairs(R.drawable.hat_22,0),
			new IDPairs(R.drawable.hat_27,   0), new IDPairs(R.drawable.hat_28,   0), new IDPairs(R.drawable.hat_7,0),
		},
		
		{ // Glasses
			new IDPairs(R.drawable.glass_1,0),  new IDPairs(R.drawable.glass_2,0), new IDPairs(R.drawable.glass_3,0), 
			new IDPairs(R.drawable.glass_4,0),  new IDPairs(R.drawable.glass_5,0), new IDPairs(R.drawable.glass_6,0), 	
			new IDPairs(R.drawable.glass_7,0),  new IDPairs(R.drawable.glass_8,0), new IDPairs(R.drawable.glass_9,0),  
		    new IDPairs(R.drawable.glass_10,0),  
		},	
		
		{ // Dresses
			new IDPairs(R.drawable.dress_10,0),  new IDPairs(R.drawable.dress_11,0), new IDPairs(R.drawable.dress_13,0), 
			new IDPairs(R.drawable.dress_16,0),  new IDPairs(R.drawable.dress_19,0), new IDPairs(R.drawable.dress_20,0), 
			new IDPairs(R.drawable.dress_21,0),  new IDPairs(R.drawable.dress_22,0),  
		},
		
		{ // Dresses
			new IDPairs(R.drawable.dress_1,0),  new IDPairs(R.drawable.dress_2,0), new IDPairs(R.drawable.dress_3,0), 
			new IDPairs(R.drawable.dress_4,0),  new IDPairs(R.drawable.dress_5,0), new IDPairs(R.drawable.dress_6,0), 
			new IDPairs(R.drawable.dress_7,0), new IDPairs(R.drawable.dress_8,0),  
		},
		
		{ // Hairstyles
			new IDPairs(R.drawable.hair_89,0),  new IDPairs(R.drawable.hair_67,0), new IDPairs(R.drawable.hair_68,0), 
			new IDPairs(R.drawable.hair_69,0),  new IDPairs(R.drawable.hair_70,0), new IDPairs(R.drawable.hair_71,0), 
			new IDPairs(R.drawable.hair_77,0),  new IDPairs(R.drawable.hair_78,0), new IDPairs(R.drawable.hair_27,0),
			new IDPairs(R.drawable.hair_33,0),  new IDPairs(R.drawable.hair_39,0), new IDPairs(R.drawable.hair_107,0), 
			new IDPairs(R.drawable.hair_108,0), new IDPairs(R.drawable.hair_6,0), new IDPairs(R.drawable.hair_14,0),
		    new IDPairs(R.drawable.hair_23,0), 
		},
		
		{ // Beards and moustaches
			new IDPairs(R.drawable.beard_3,0), new IDPairs(R.drawable.beard_4,0), new IDPairs(R.drawable.beard_6,0), 
			new IDPairs(R.drawable.moustache_18,0), new IDPairs(R.drawable.moustache_19,0), new IDPairs(R.drawable.moustache_22,0), 
			new IDPairs(R.drawable.moustache_32,0), new IDPairs(R.drawable.moustache_4,0), new IDPairs(R.drawable.moustache_5,0),
			new IDPairs(R.drawable.moustache_52,0), new IDPairs(R.drawable.moustache_9,0), new IDPairs(R.drawable.moustache_1,0), 
			new IDPairs(R.drawable.moustache_3,0),
		},
		
		{ // Backgrounds
			new IDPairs(R.drawable.bg_4, 0), new IDPairs(R.drawable.bg_5, 0), 
			new IDPairs(R.drawable.bg_6, 0), new IDPairs(R.drawable.bg_7, 0), new IDPairs(R.drawable.bg_8, 0),  
		},
		
		{ // Smilies
			new IDPairs(R.drawable.smyli_14, 0), new IDPairs(R.drawable.smyli_17, 0), 
			new IDPairs(R.drawable.smyli_22, 0), new IDPairs(R.drawable.smyli_5, 0), 
		}
	}; 

}
