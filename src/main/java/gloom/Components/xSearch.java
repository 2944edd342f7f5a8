/*
 * Finds every case-insensitive occurrence of a search field's text in an editor, highlights them
 * and steps through their offsets. run() collects match starts into pos and must come before
 * setSpan, which adds one background span per match and reports the count in a toast. clear()
 * removes those spans, and getNext and getPrev move a cursor over pos.
 */
package gloom.Components;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.style.BackgroundColorSpan;
import android.widget.EditText;

import gloom.notepad.R;

import java.util.ArrayList;

public class xSearch {

	private int curPos;
	private int mColor = Color.YELLOW;
	private String mText;
	private String mPattern;
	private Context mContext;
	private EditText mEditText;
	private EditText mSearchText;
	private ArrayList<BackgroundColorSpan> colorSpans;
	private ArrayList<Integer> pos;

	public xSearch(Context context, EditText editText, EditText searchText) {
		mContext = context;
		mEditText = editText;
		mSearchText = searchText;
		colorSpans = new ArrayList<BackgroundColorSpan>();
		pos = new ArrayList<Integer>();
	}

	public void run() {
		// Both texts are uppercased, so matching ignores case. Only the search term is trimmed, so
		// the offsets found are those of the document text.
		mText = mEditText.getText().toString().toUpperCase();
		mPattern = mSearchText.getText().toString().trim().toUpperCase();
		pos.clear();
		int i = mText.indexOf(mPattern);
		if(i != -1) {
			pos.add(i);
			curPos = 0;
		}
		// Matches never overlap: searching "AA" in "AAAA" finds 0 and 2.
		for(int j = i + mPattern.length(); j < mText.length(); j++) {
			int k = mText.indexOf(mPattern, j);
			if(k != -1) {
				pos.add(k);
				// the loop increment moves j onto the first character after the match
				j = Math.max(k, k + mPattern.length() - 1);
			}
		}
	}

	/**
	 * Returns the first match offset, or 0 when nothing matched.
	 */
	public int setSpan() {
		Spannable spannable = mEditText.getText();
		colorSpans.clear();
		for(Integer cur : pos) {
			BackgroundColorSpan b = new BackgroundColorSpan(mColor);
			colorSpans.add(b);
			spannable.setSpan(b, cur, cur + mPattern.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		xToast.show(mContext.getApplicationContext(), mContext.getString(R.string.search_count) + " " + String.valueOf(pos.size()), R.drawable.ic_btn_search);
		if(pos.isEmpty())
			return 0;
		else
			return pos.get(0);
	}

	public void setColor(int color) {
		mColor = color;
	}
	
	public void clear() {
    	if(!colorSpans.isEmpty()) {
    		Spannable sp = mEditText.getText();
    		for(BackgroundColorSpan cur : colorSpans)
    			sp.removeSpan(cur);
    	}
	}

	/**
	 * Moves to the next match and stays on the last one instead of wrapping: with pos [3, 10] and
	 * the cursor at 0, calls return 10, then 10 again. Returns 0 when there are no matches.
	 */
	public int getNext() {
		int i;
		if(pos.isEmpty()) i = 0;
		else {
			if(curPos != pos.size() - 1) curPos = curPos + 1;
			i = pos.get(curPos); 
		}
		return i;
	}

	/**
	 * Moves to the previous match and stays on the first one, returning 0 when there are no
	 * matches.
	 */
	public int getPrev() {
		int i;
		if(pos.isEmpty()) i = 0;
		else {
			if(curPos != 0) curPos = curPos - 1;
			i = pos.get(curPos); 
		}
		return i;
	}
}
