/*
 * Shows a long-duration toast built from the xtoast layout with the given text and icon, where an
 * icon id of 0 selects a default info icon. The returned xToast carries no state, since its
 * constructor stores nothing.
 */
package gloom.Components;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import gloom.notepad.R;

public class xToast {
		
    public xToast(Context context){

    }

    public static xToast show(Context context, String text, int resourceId) { 
    	xToast result= new xToast(context);

    	LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    	View layout = li.inflate(R.layout.xtoast, null);

    	ImageView img = (ImageView) layout.findViewById(R.id.image);
    	if(resourceId == 0)
    		img.setImageResource(R.drawable.ic_toast_info);
    	else {
    		img.setImageResource(resourceId);
    	}

    	TextView txt = (TextView) layout.findViewById(R.id.text);
    	txt.setText(text);

    	Toast toast = new Toast(context);
    	toast.setDuration(Toast.LENGTH_LONG);
    	toast.setView(layout);

        toast.show();

        return result;
    }
        
}
