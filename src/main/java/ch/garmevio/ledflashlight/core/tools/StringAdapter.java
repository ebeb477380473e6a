/*
 * List adapter that shows each string in the string_item layout, with an optional check image.
 * getView reuses rows through a ViewHolder stored in the view tag, and getDropDownView returns the
 * same rows for spinners. setChecked chooses the marked row. Until it is called with a position of
 * zero or more, the image is hidden on every row.
 */
package ch.garmevio.ledflashlight.core.tools;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import ch.garmevio.ledflashlight.core.R;

import java.util.List;

public class StringAdapter extends ArrayAdapter<String> implements SpinnerAdapter {
	private Context mContext;
	private List<String> mData;
	private int mResource;
	private LayoutInflater mInflater;
	/**
	 * -1 means no row is checked, and the image is collapsed on every row.
	 */
	private int mCheckedPosition = -1;
	
	public StringAdapter(Context context, List<String> data) {
		super(context, R.layout.string_item, R.id.mStringItemText, data);
		mContext = context;
		mData = data;
		mResource = R.layout.string_item;
		
		mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		
		if (convertView == null) {
			convertView = mInflater.inflate(mResource, null);
	
			holder = new ViewHolder();
			holder.mStringItemText = (TextView) convertView.findViewById(R.id.mStringItemText);
			holder.mStringItemImage = (ImageView) convertView.findViewById(R.id.mStringItemImage);
			
			convertView.setTag(holder);
		} else {
			// A recycled row already carries its holder, so findViewById is not repeated.
			holder = (ViewHolder) convertView.getTag();
		}
	
		holder.mStringItemText.setText(mData.get(position));
		if(mCheckedPosition < 0){
			// Hide image
			holder.mStringItemImage.setVisibility(View.GONE);
		} else {
			// INVISIBLE rather than GONE keeps the image's space on unchecked rows, so their text
			// lines up with the checked row.
			holder.mStringItemImage.setVisibility((mCheckedPosition == position) ? View.VISIBLE : View.INVISIBLE);
		}
	
		return convertView;
	}

	static public class ViewHolder {
		public TextView mStringItemText;
		public ImageView mStringItemImage;
	}
	
	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		return getView(position, convertView, parent);
	}
	
	public void setChecked(int pos){
		// Nothing here tells the list to refresh, so rows already shown change only on their next
		// getView.
		mCheckedPosition = pos;
	}
}
