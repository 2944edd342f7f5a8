/*
 * Shows a translucent popup menu whose entries come from a callback each time show() runs, with a
 * second list for submenus. show() asks OnCreateMenuDialog for the items, moves every entry whose
 * pId is neither -1 nor 0 into mSubItemsAll, and binds the rest to the main list. Tapping an entry
 * with pId 0 fills mSubItems with the entries whose pId equals its id and toggles the second list.
 * Tapping any other entry reports its id through OnxItemClickListener and closes the dialog. Both
 * callbacks must be set before show(), or the menu stays empty and taps do nothing.
 */
package gloom.Components;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import gloom.notepad.R;

import java.util.ArrayList;

public class MenuDialog extends Dialog {
        
    /**
     * Supplies the items; when it is null, show() displays the dialog without setting up either
     * list.
     */
    private OnCreateMenuDialog mMenu;
    private OnxItemClickListener mListener;

    private Context contextP;
    private ArrayList<xMenuItem> mItems;
    private ArrayList<xMenuItem> mSubItems;
    private ArrayList<xMenuItem> mSubItemsAll;

    /**
     * Id of the parent tapped last, used to tell a repeat tap (which toggles) from a tap on
     * another parent.
     */
    private int lastParentId;
    /**
     * Width of the main list in pixels, applied in show(), so setWidth takes effect only at the
     * next show().
     */
    private int menuW = 200;
    
    public MenuDialog(Context context) {
        super(context, android.R.style.Theme_Translucent);
        contextP = context;
        setTitle(R.string.app_name);
        setContentView(R.layout.menu);
        mItems = new ArrayList<xMenuItem>();
        mSubItems = new ArrayList<xMenuItem>();
        mSubItemsAll = new ArrayList<xMenuItem>();
    }
    
    public void setOnCreateMenuDialog(OnCreateMenuDialog menu) {
        mMenu = menu;
    }
    
    public void setOnxItemClickListener(OnxItemClickListener listener) {
        mListener = listener;
    }

    public interface OnCreateMenuDialog {
        ArrayList<xMenuItem> onxCreate();
    }
    public interface OnxItemClickListener {
        void onxItemClick(int id);
    }

	/**
	 * Back and Menu close the dialog but still return false, so the key goes on to default
	 * handling; Search is consumed so it does nothing.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK)
			dismiss();
        if (keyCode == KeyEvent.KEYCODE_MENU)
        	dismiss();
        if (keyCode == KeyEvent.KEYCODE_SEARCH)
        	return true;
    	return false;
	}

	public void setWidth(int width) {
		menuW = width;
	}

	@Override
	public void show() {
		if(mMenu != null) {
			mItems.clear();
			mSubItemsAll.clear();
			// The callback's own list is kept and pruned in place below, so the caller's list
			// loses its submenu entries.
			mItems = mMenu.onxCreate();
			xMenuItem xM;
			// pId -1: plain item, 0: item with a submenu, anything else: submenu entry of that parent id
			for(int i=0; i<mItems.size(); i++) {
				xM = mItems.get(i);
				if(xM.pId != -1 && xM.pId != 0) {
					mSubItemsAll.add(xM);
					// Stepping i back after a removal keeps the element that slid into slot i from
					// being skipped.
					mItems.remove(i);
					i = i - 1;
				}
			}
	        final ListView view = (ListView) findViewById(R.id.ListX);
	        final ListView view1 = (ListView) findViewById(R.id.ListX1);
            view.setAdapter(new menuAdapter());
            view.setLayoutParams(new LinearLayout.LayoutParams(menuW, LinearLayout.LayoutParams.WRAP_CONTENT));
			view.setBackgroundResource(R.drawable.menu_background);
            view.setAnimation(AnimationUtils.loadAnimation(contextP, R.anim.slide_top));
            view.setOnItemClickListener(
                    new AdapterView.OnItemClickListener() {
                        public void onItemClick(AdapterView<?> parent, View v, int pos, long id) {
    			        	// getItemId returns the position, so id indexes mItems directly.
    			        	xMenuItem xM = mItems.get((int) id);
    			        	if(xM.pId == 0) {
					        	mSubItems.clear();
					        	xMenuItem xMM;
					        	for(int j=0; j<mSubItemsAll.size(); j++) {
					        		xMM = mSubItemsAll.get(j);
					        		if(xMM.pId == xM.id) mSubItems.add(xMM);
					        	}
					        	view1.setAdapter(new submenuAdapter());
					        	ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
					        	// The submenu is shifted 60 pixels left and raised by the rows
					        	// that lie below its span, each row counted as its height plus one
					        	// pixel. For example, with 5 main items, a tap on position 1, 2
					        	// submenu entries and 40-pixel rows, bottomMargin is (5 - 1 - 2) *
					        	// 41 = 82.
					        	params.leftMargin = -60;
					        	params.bottomMargin = (mItems.size() - pos - mSubItems.size()) * (v.getHeight() + 1);
					        	view1.setLayoutParams(new LinearLayout.LayoutParams(params));
					        	// A second tap on the same parent hides a visible submenu or shows
					        	// a hidden one; a tap on a different parent always shows it.
					        	if(xM.id == lastParentId) {
						        	if(view1.getVisibility() == View.INVISIBLE)
						        		view1.setVisibility(View.VISIBLE);
						        	else
						        		view1.setVisibility(View.INVISIBLE);
					        	}
					        	else
					        		view1.setVisibility(View.VISIBLE);
					        	lastParentId = xM.id;
    			        	}
    			        	else {
    			        		// With no listener set, a tap on a plain item does nothing and the
    			        		// dialog stays open.
    			        		if(mListener != null) {
    			        			view1.setVisibility(View.INVISIBLE);
    			        			mListener.onxItemClick(xM.id);
    			                    dismiss();
    			        		}
    			        	}
                        }
                    });
	        view1.setBackgroundResource(R.drawable.menu_background);
	        // Each show() starts with the submenu hidden, whatever state the previous showing left
	        // it in.
	        view1.setVisibility(View.INVISIBLE);
            view1.setOnItemClickListener(
                    new AdapterView.OnItemClickListener() {
                        public void onItemClick(AdapterView<?> parent, View v, int pos, long id) {
			        		// Submenu positions index mSubItems, which the last parent tap filled.
			        		xMenuItem xM = mSubItems.get((int) id);
	    			        if(mListener != null) {
		    			        view1.setVisibility(View.INVISIBLE);
	    			        	mListener.onxItemClick(xM.id);
	    	                    dismiss();
	    			        }
                        }
                    });
		}
		super.show();
	}

    /**
     * Feeds mItems to the main list; item ids are positions, which the click handler relies on.
     */
    private class menuAdapter extends BaseAdapter {
        public int getCount() {
            return mItems.size();
        }

        public Object getItem(int position) {
            return mItems.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
        	xMenuItem xM = mItems.get(position);
            int caption = xM.caption;
            int icon = xM.icon;
            int pId = xM.pId;
            IconView i;
            // A recycled row keeps the arrow it was built with, so it serves only an item with the
            // same pId.
            if (convertView == null || ((IconView) convertView).mPId != pId) {
                i = new IconView(contextP, contextP.getString(caption), icon, pId);
            } else {
                i = (IconView) convertView;
                i.setIconResId(icon);
                i.setFileName(contextP.getString(caption));
            }
            return i;
        }
    }

    /**
     * Feeds mSubItems to the submenu list and reuses recycled rows without a pId check, since none
     * of these entries has pId 0 and none of their rows carries the arrow.
     */
    private class submenuAdapter extends BaseAdapter {
        public int getCount() {
            return mSubItems.size();
        }

        public Object getItem(int position) {
            return mSubItems.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
        	xMenuItem xM = mSubItems.get(position);
            int caption = xM.caption;
            int icon = xM.icon;
            int pId = xM.pId;
            IconView i;
            if (convertView == null) {
                i = new IconView(contextP, contextP.getString(caption), icon, pId);
            } else {
                i = (IconView) convertView;
                i.setIconResId(icon);
                i.setFileName(contextP.getString(caption));
            }
            return i;
        }
    }

    /**
     * One menu row: an icon, then a bold single-line caption that fills the remaining width and
     * ends in an ellipsis, then, for pId 0 only, a right-pointing arrow that marks a submenu.
     */
    public class IconView extends LinearLayout {
        private TextView mFileName;
        private ImageView mIcon;
        /**
         * Read by menuAdapter to decide whether a recycled row can serve another item.
         */
        private int mPId;

        public IconView(Context context, String fileName, int resourceId, int pId) {
            super(context);
            mPId = pId;
            setOrientation(HORIZONTAL);
            setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
            setPadding(5,5,5,5);

            mIcon = new ImageView(context);
            mIcon.setImageResource(resourceId);
            float density = context.getResources().getDisplayMetrics().density;
            // The icon side is 35 density-independent pixels rounded to whole pixels: at density
            // 1.5, 35 * 1.5 + 0.5 = 53.0, giving 53.
            int size = (int) (35 * density + 0.5f);
            LinearLayout.LayoutParams cLParams = new LinearLayout.LayoutParams(size, size);
            addView(mIcon, cLParams);
            
            mFileName = new TextView(context);
            mFileName.setSingleLine();
            mFileName.setTypeface(Typeface.DEFAULT_BOLD);
            mFileName.setEllipsize(TextUtils.TruncateAt.END);
            mFileName.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
            mFileName.setPadding(5, 0, 0, 0);
            mFileName.setText(fileName);
            mFileName.setMinHeight(32);
            mFileName.setTextColor(Color.BLACK);
            // Weight 1 lets the caption take the width left between the icon and the arrow.
            cLParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.FILL_PARENT, 1);
            addView(mFileName, cLParams);
            if(pId == 0) {
	            ImageView mIcon1 = new ImageView(context);
	            mIcon1.setImageResource(R.drawable.ic_browser_stock_right);
	            cLParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.FILL_PARENT);
	            addView(mIcon1, cLParams);
            }
        }

        public void setFileName(String fileName) {
            mFileName.setText(fileName);
        }

        public void setIconResId(int resId) {
            mIcon.setImageResource(resId);
        }
    }
}
