/*
 * Adapts a list of strings for a spinner. The closed view is inflated from a custom layout and
 * shows the item's text; drop-down rows reuse ArrayAdapter's own views, restyled with a serif font
 * and a white background.
 */
package com.rallalin.clstoeng;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

public class CustomSpinnerAdapter extends ArrayAdapter<String> {
	
	private Context mContext;
	private LayoutInflater mInflater;
	private List<String> objects;
	
	public CustomSpinnerAdapter(Context context, int textViewResourceId, List<String> objects) {
	    super(context, textViewResourceId, objects);
	    mContext = context;
	    mInflater = LayoutInflater.from(context);
	    this.objects = objects;
	}
	
	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
	   View view = super.getDropDownView(position, convertView, parent);
	    // The cast relies on the resource given to the constructor having a TextView as its root.
	    TextView tv = (TextView) view;
	    tv.setTypeface(Typeface.SERIF);
	    view.setBackgroundColor(mContext.getResources().getColor(R.color.White));
	    return view;
	}
	

	public View getView(int position, View convertView, ViewGroup parent) {
		
		View view = mInflater.inflate(R.layout.custom_spinner, parent, false);
		TextView txtForm = view.findViewById(R.id.choose);
		txtForm.setOnTouchListener(new View.OnTouchListener() {
			
			// Returning true makes the label consume every touch event it receives.
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		
		txtForm.setText(objects.get(position));
		return view;
	}
    
}
