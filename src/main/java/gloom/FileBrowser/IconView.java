/*
 * One list row for the file browser: an icon on the left and, stacked to its right, a bold file
 * name over a smaller attribute line. Both text lines are single-line and cut with an ellipsis at
 * the end. The constructor builds the child views once, and the setters point a recycled row at
 * another file without rebuilding it.
 */
package gloom.FileBrowser;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class IconView extends LinearLayout {

    private ImageView mIcon;
    private TextView mFileName;
    private TextView mfileAttr;

    public IconView(Context context, int iconResId, String fileName, String fileAttr) {
        super(context);
      
        this.setOrientation(HORIZONTAL);
        this.setGravity(Gravity.LEFT);
        
        mIcon = new ImageView(context);
        mIcon.setScaleType(ImageView.ScaleType.FIT_CENTER);
        mIcon.setImageResource(iconResId);
        // The icon takes the row's full height and is scaled to fit inside it, while its width
        // follows its content.
        addView(mIcon, new LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.FILL_PARENT));
        
        // This inner vertical layout stacks the name above the attributes, beside the icon.
        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        
        mFileName = new TextView(context);
        mFileName.setSingleLine();
        mFileName.setTypeface(Typeface.DEFAULT_BOLD);
        mFileName.setEllipsize(TextUtils.TruncateAt.END);
        mFileName.setText(fileName);
        linearLayout.addView(mFileName, new LayoutParams(
                                            LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        mfileAttr = new TextView(context);
        mfileAttr.setSingleLine();
        mfileAttr.setTypeface(Typeface.DEFAULT);
        // The attribute line is set 3 pixels below its default text size, which getTextSize gives
        // in pixels.
        mfileAttr.setTextSize(TypedValue.COMPLEX_UNIT_PX, mfileAttr.getTextSize() - 3);
        mfileAttr.setEllipsize(TextUtils.TruncateAt.END);
        mfileAttr.setText(fileAttr);
        linearLayout.addView(mfileAttr, new LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        
        addView(linearLayout);
    }
    
    /**
     * Switches the name from an end ellipsis to marquee scrolling for long names; deselect
     * restores the ellipsis.
     */
    public void select() {
        mFileName.setEllipsize(TextUtils.TruncateAt.MARQUEE);
    }

    public void deselect() {
        mFileName.setEllipsize(TextUtils.TruncateAt.END);
    }
    
    public void setIconResId(int resId) {
        mIcon.setImageResource(resId);
    }

    /**
     * Alternative to setIconResId for an image held as a Drawable rather than a resource id.
     */
    public void setIcon(Drawable drawable) {
        mIcon.setImageDrawable(drawable);
    }
    
    
    public void setFileName(String fileName) {
        mFileName.setText(fileName);
    }
    public void setFileAttr(String fileAttr) {
        mfileAttr.setText(fileAttr);
    }
    
    
}
