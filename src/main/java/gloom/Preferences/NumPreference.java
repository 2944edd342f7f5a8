/*
 * Stores an integer chosen with a NumericControl in a dialog, limited to the minValue and maxValue
 * attributes. Opening the dialog loads the persisted int, or the XML default, into the control. OK
 * persists the control's value as an int and hands its string form to the change listener. getText
 * shows the stored number as text.
 */
package gloom.Preferences;

import android.content.Context;
import android.content.res.TypedArray;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import gloom.Components.NumericControl;
import gloom.notepad.R;

/**
 * An integer edited with NumericControl. Bounds come from the minValue (default 0) and maxValue
 * (default 100) attributes.
 */
public class NumPreference extends DialogPreference {
	private NumericControl numericControl;
	private LinearLayout linearLayout;
	private int min;
	private int max;
	/**
	 * Fallback for reads when nothing has been persisted; set by onGetDefaultValue.
	 */
	private int defValue;
	/**
	 * Value loaded into the control when the dialog opens; it is not updated while the user edits.
	 */
	private int cValue;
	public NumPreference(Context context, AttributeSet attrs){
		super(context, attrs);
		setPositiveButtonText(R.string.button_ok);
		setNegativeButtonText(R.string.button_cancel);
		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.NumPreference);
		min = a.getInteger(R.styleable.NumPreference_minValue, 0);
		max = a.getInteger(R.styleable.NumPreference_maxValue, 100);
		a.recycle();
		
	}
	
	 @Override
	 protected View onCreateDialogView() {
	        linearLayout = new LinearLayout(getContext());
	        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
	        linearLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
	        linearLayout.setGravity(Gravity.CENTER);
	        numericControl = new NumericControl(getContext());
	        LinearLayout.LayoutParams cLParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
	        linearLayout.addView(numericControl, cLParams);
	        numericControl.setMinValue(min);
	        numericControl.setMaxValue(max);
	        // Falls back to defValue, which stays 0 unless onGetDefaultValue has run.
	        cValue = getPersistedInt(defValue);
	        numericControl.setValue(cValue);
	        return linearLayout;
	    }
	 
	 @Override
	    protected void onDialogClosed(boolean positiveResult) {
	        // When the user selects "OK", persist the new value
	        if (positiveResult){
	            // The listener receives the value as a String, although it is stored as an int
	            // below.
	            callChangeListener(String.valueOf(numericControl.getValue()));
	            persistInt(numericControl.getValue());
	            }
	            
	    }
	 
	 @Override
	 protected Object onGetDefaultValue(TypedArray a, int index) 
	    {
		    // Returns 12 when the attribute at index holds no integer.
		    defValue = a.getInt(index,  12);	    		  

	       return defValue;           

	    }   
	 public CharSequence getText() {
	        // Summary text: the stored number, or defValue when none has been saved, for example
	        // "12".
	        return String.valueOf(getPersistedInt(defValue));
	    }

}
