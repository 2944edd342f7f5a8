/*
 * Lets the user pick an RGB colour with three seek bars, one per channel, over a live preview
 * strip. The colour is stored as the decimal string of the packed int from Color.rgb, and the
 * summary text is a "#RRGGBB" hex form of it. onCreateDialogView loads the stored value into the
 * bars. Each bar change repaints the preview through UpdateImage_, and OK writes the bars'
 * combined colour back. The cached color field feeds onBindView's swatch and is re-read after each
 * save.
 */
package gloom.Preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.preference.DialogPreference;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import gloom.notepad.R;

public class ColorDialogPreference extends DialogPreference implements
		SeekBar.OnSeekBarChangeListener {

	private LinearLayout linearLayout_;
	private SeekBar red_, green_, blue_;
	private TextView redText_, greenText_, blueText_;
	private ImageView image_;
	private LinearLayout linearLayout2_;
	private ScrollView scrollView_;
	/**
	 * Each bar runs from 0 to this value, covering one 8-bit colour channel.
	 */
	private static final int MAX_COLOR_VALUE = 255;
	/**
	 * Decimal string of the stored colour, parsed by onBindView to paint the small swatch next to
	 * the preference.
	 */
	protected String color;
	protected String defcolor;
	/**
	 * Filled only by onGetDefaultValue from the XML default; used as the fallback whenever nothing
	 * has been persisted yet.
	 */
	private String defValue;

	public ColorDialogPreference(Context context, AttributeSet attrs) {
		super(context, attrs);

        setWidgetLayoutResource(R.layout.prefcolor);

		setPositiveButtonText(R.string.button_ok);
		setNegativeButtonText(R.string.button_cancel);
		SharedPreferences sharedPref = PreferenceManager
				.getDefaultSharedPreferences(getContext());

		// Copies defValue, which is set only if onGetDefaultValue has already run.
		defcolor = defValue;
		color = sharedPref.getString(getKey(), String.valueOf(defcolor));

	}
	@Override
	protected void onBindView(View view) {
	    super.onBindView(view);

	    View colorView = view.findViewById(R.id.currentColor);
	    if (colorView != null) {
	        // parseInt expects the signed decimal form written on OK: opaque red is stored as
	        // "-65536".
	        colorView.setBackgroundColor(Integer.parseInt(color));
	    }
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		// Fires both for user drags and for the setProgress calls in onCreateDialogView, so the
		// preview also follows programmatic changes.
		UpdateImage_();

	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {

	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {

	}

	@Override
	protected View onCreateDialogView() {

		// The preview view is created first because the setProgress calls below trigger
		// onProgressChanged, which paints into image_.
		image_ = new ImageView(getContext());
		image_.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, 50));

		redText_ = new TextView(getContext());
		greenText_ = new TextView(getContext());
		blueText_ = new TextView(getContext());

		red_ = new SeekBar(getContext());
		green_ = new SeekBar(getContext());
		blue_ = new SeekBar(getContext());

		red_.setMax(MAX_COLOR_VALUE);
		green_.setMax(MAX_COLOR_VALUE);
		blue_.setMax(MAX_COLOR_VALUE);

		red_.setPadding(7, 0, 7, 0);
		green_.setPadding(7, 0, 7, 0);
		blue_.setPadding(7, 0, 7, 0);

		red_.setProgressDrawable(getContext().getResources().getDrawable(
				R.drawable.seekbar_red));
		green_.setProgressDrawable(getContext().getResources().getDrawable(
				R.drawable.seekbar_green));
		blue_.setProgressDrawable(getContext().getResources().getDrawable(
				R.drawable.seekbar_blue));

		red_.setOnSeekBarChangeListener(this);
		green_.setOnSeekBarChangeListener(this);
		blue_.setOnSeekBarChangeListener(this);

		linearLayout_ = new LinearLayout(getContext());
		linearLayout_.setOrientation(LinearLayout.VERTICAL);
		linearLayout_.setPadding(10, 0, 10, 0);

		scrollView_ = new ScrollView(getContext());
		scrollView_.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));

		linearLayout2_ = new LinearLayout(getContext());
		linearLayout2_.setOrientation(LinearLayout.VERTICAL);

		linearLayout2_.addView(red_);
		linearLayout2_.addView(green_);
		linearLayout2_.addView(blue_);

		scrollView_.addView(linearLayout2_);
		linearLayout_.addView(image_);
		linearLayout_.addView(scrollView_);

		// Reads the persisted value rather than the cached field. Alpha is dropped when it is
		// split into the three channels below.
		String color = getPersistedString(defValue);

		red_.setProgress(Color.red(Integer.parseInt(color)));
		green_.setProgress(Color.green(Integer.parseInt(color)));
		blue_.setProgress(Color.blue(Integer.parseInt(color)));

		UpdateImage_();
		return linearLayout_;
	}

	@Override
	protected void onDialogClosed(boolean positiveResult) {

		// When the user selects "OK", persist the new value
		if (positiveResult) {

		    // Color.rgb always sets alpha to 0xFF, so the stored int is negative: rgb(255,0,0)
		    // gives 0xFFFF0000, persisted as "-65536".
		    int color_ = GetColor_();
			
			persistString(String.valueOf(color_));

			// The change listener receives the hex text, for example "#FF0000", while the stored
			// value stays in decimal.
			callChangeListener(color2hex(color_));
			SharedPreferences sharedPref = PreferenceManager
					.getDefaultSharedPreferences(getContext());

			// Refreshes the cached colour so the next onBindView draws the swatch in the new
			// colour.
			color = sharedPref.getString(getKey(), String.valueOf(defcolor));
		}
	}

	private void UpdateImage_() {

		ShapeDrawable d = new ShapeDrawable(new RectShape());

		d.getPaint().setColor(GetColor_());
		image_.setBackgroundDrawable(d);

	}

	private int GetColor_() {
		return Color.rgb(red_.getProgress(), green_.getProgress(),
				blue_.getProgress());

	}

	/**
	 * Summary text: the persisted decimal colour shown as "#RRGGBB".
	 */
	public CharSequence getText() {
	
		String color = getPersistedString(defValue);

		return color2hex(Integer.parseInt(color));
	}

	private CharSequence color2hex(int color) {

		// Alpha is left out, and each channel becomes two hex digits: rgb(10,200,0) gives
		// "#0AC800".
		return "#" + dec2hex(Color.red(color))
				+ dec2hex(Color.green(color))
				+ dec2hex(Color.blue(color));
	}

	private String dec2hex(int dec) {

		String[] hexdigit = { "0", "1", "2", "3", "4", "5", "6", "7", "8",
				"9", "A", "B", "C", "D", "E", "F" };

		int temp;
		String ret = "";

		// Repeated mod and divide by 16 builds the digits from the right: 200 gives 8, then 12, so
		// "C8".
		while (dec != 0) {
			temp = dec % 16;
			ret = hexdigit[temp] + ret;
			dec = dec / 16;
		}

		// A zero input never enters the loop and becomes "00", and a single digit is padded, so 10
		// gives "0A". Channel values from Color are 0 to 255, so the result always has two digits.
		if (ret == "")
			ret = "00";
		else if (ret.length() == 1)
			ret = "0" + ret;

		return ret;

	}

	@Override
	protected Object onGetDefaultValue(TypedArray a, int index) {
		defValue = a.getString(index);

		return defValue;

	}
}
