/*
 * A horizontal stepper made of a minus button, a read-only number field and a plus button, holding
 * an integer between minValue and maxValue. It starts at 0 within 0 to 100. Every change goes
 * through setValue, which ignores out-of-range values, so the buttons stop at the bounds and the
 * field always shows currentValue.
 */
package gloom.Components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

public class NumericControl extends LinearLayout  {
    private int minValue;
    private int maxValue;
    private int currentValue;
    
    public int getValue(){
    	return this.currentValue;
    }
    
    public int getMinValue(){
    	return this.minValue;
    }

    public int getMaxValue(){
    	return this.maxValue;
    }
    
    /**
     * Out-of-range values are dropped without notice: at 100 with max 100, a plus tap calls
     * setValue(101) and nothing changes.
     */
    public void setValue(int v){
    	if(v >= minValue && v <= maxValue ){
    		this.currentValue = v;
    		this.text.setText(String.valueOf(v));   
    		this.invalidate();
    	}
    }
    
    /**
     * A new minimum must stay below the maximum or it is ignored, and the current value is raised
     * to it if needed: value 5 with setMinValue(10) gives 10. setValue runs after minValue is
     * updated, so its range check accepts the new value.
     */
    public void setMinValue(int v){
    	if(v < this.maxValue)
    	{
    		this.minValue = v;
    		if(this.currentValue < this.minValue){
    			setValue(this.minValue);
    		}
    	}
    }    
    
    
    /**
     * Mirrors setMinValue: the new maximum must exceed the minimum, and a current value above it
     * is lowered to it.
     */
    public void setMaxValue(int v){
    	if(v > this.minValue)
    	{
    		this.maxValue = v;
    		if(this.currentValue > this.maxValue){
      			setValue(this.maxValue);
      		}
    		
    	}
   	
    }
    
    private Button incButton = null;
    private Button decButton = null;
    
    private EditText text = null;

	
	public NumericControl(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs);
		Initialize(context);		
	}

    public NumericControl(Context context, AttributeSet attrs) {
		super(context, attrs);
		Initialize(context);		
	}
    
	public NumericControl(Context context) {
		super(context,null);	
		Initialize(context);
	}	
  
	private void Initialize(Context context) {		
		try	{			
			this.minValue = 0;
			this.maxValue = 100;
			this.currentValue = this.minValue;
			if(context != null)
			{	
				this.setOrientation(LinearLayout.HORIZONTAL);
				this.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
				this.setGravity(Gravity.CENTER_VERTICAL);
				incButton = new Button(context);
				incButton.setOnClickListener(new View.OnClickListener() {
				    public void onClick(View v) {
				        setValue(getValue() + 1);
				    }
				});
				incButton.setText(" + ");
				incButton.setId(1000);
				
				decButton= new Button(context);
				decButton.setOnClickListener(new View.OnClickListener() {
				    public void onClick(View v) {
					   setValue(getValue() - 1);
				    }
				});
				decButton.setText(" - ");
				decButton.setId(1001);
				
				text = new EditText(context);
				text.setText(String.valueOf(this.currentValue));					
				// Disabled and unfocusable, so the user can change the number only with the
				// buttons.
				text.setEnabled(false);	
		  	    text.setGravity(Gravity.CENTER);		
				text.setFocusable(false);

				LinearLayout.LayoutParams cLParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				decButton.setLayoutParams(cLParams);
				
				// Weight 1 makes the field fill the space between the buttons, and the -3 margins
				// overlap each button by 3 pixels.
				cLParams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, 1);
				cLParams.leftMargin = -3;
				cLParams.rightMargin = -3;
				text.setLayoutParams(cLParams);
				
				cLParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				incButton.setLayoutParams(cLParams);

				this.addView(decButton);	
				this.addView(text);	
				this.addView(incButton);	
												
			}
		}
		catch (Exception ex)
		{
		}
	} 
}
