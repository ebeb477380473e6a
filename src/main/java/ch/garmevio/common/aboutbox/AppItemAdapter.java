/*
 * Feeds AppItem entries to a list view, with a header row at position 0 showing the given text and
 * one row per item after it. getCount adds one row for the header, and itemPosToDataPos shifts
 * list positions down by one for getView, getItem and isEnabled. Each item row looks up its icon
 * in a built-in table of local drawables keyed by server file name. If no entry matches, it loads
 * the icon from a remote URL through ImageLoaderManager.
 */
package ch.garmevio.common.aboutbox;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import ch.garmevio.common.R;
import ch.garmevio.common.imageloader.ImageLoaderManager;

import java.util.ArrayList;
import java.util.List;

public class AppItemAdapter extends ArrayAdapter<AppItem> {

    public static class ViewHolder {
        public ImageView mImage;
        public TextView mName;
        public TextView mDescription;
    }

    private Context mContext;
    private int mResource;
    private int mHeaderResource;
    private String mHeaderText;
    private LayoutInflater mInflater;
    /**
     * A copy taken in the constructor. Row lookups read this copy, while getCount counts the list
     * handed to super.
     */
    private List<AppItem> mData;

    // server icon names and their local drawables, matched by index
    private final String[] appIconsServer = new String[]{
            "icon-cutehoroscope-color-2x.png",
            "icon-ledflash-color-2x.png",
            "icon-battery-color-2x.png",
            "icon-safesleep-color-2x.png",
    };
    /**
     * Pairs by index with appIconsServer, so entry i here is the drawable for server name i. The
     * lookup stops at the shorter of the two arrays.
     */
    private final int[] appIconsLocal = new int[]{
            R.drawable.appicons_horoscope,
            R.drawable.appicons_ledflash,
            R.drawable.appicons_battery,
            R.drawable.appicons_safesleep,
    };

    public AppItemAdapter(Context context, List<AppItem> data, String headerText) {
        super(context, R.layout.about_box_moreapps_item, R.id.mName, data);
        mContext = context;
        mData = new ArrayList<>(data);
        mResource = R.layout.about_box_moreapps_item;
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mHeaderResource = R.layout.about_box_moreapps_header;
        mHeaderText = headerText;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View result;
        // Position 0 is always the header, and no AppItem is read for it.
        if (position == 0) {
            result = mInflater.inflate(mHeaderResource, null);
            TextView mMoreAppsText = (TextView) result.findViewById(R.id.mMoreAppsText);
            mMoreAppsText.setText(mHeaderText);
        } else {
            // A new view and holder are built on every call, and convertView is not consulted.
            result = mInflater.inflate(mResource, null);

            ViewHolder holder = new ViewHolder();
            holder.mImage = (ImageView) result.findViewById(R.id.mImage);
            holder.mName = (TextView) result.findViewById(R.id.mName);
            holder.mDescription = (TextView) result.findViewById(R.id.mDescription);
            result.setTag(holder);

            // use local drawable if available
            String server_icon_name = mData.get(itemPosToDataPos(position)).image;
            // Names lacking "-2x" get their ".png" rewritten. For example,
            // "icon-battery-color.png" becomes "icon-battery-color-2x.png", which then matches the
            // local table.
            if (server_icon_name.indexOf("-2x") == -1) {
                server_icon_name = server_icon_name.replace(".png", "-2x.png");
            }
            int id = getAppIconLocal(server_icon_name);
            // A positive id is a matching local drawable. 0 means no match, so the normalized name
            // is appended to the remote icon path instead.
            if (id > 0) {
                holder.mImage.setImageResource(id);
            } else {
                String url = "http://icons.example/appicons/" + server_icon_name;
                ImageLoaderManager.getInstance(mContext).load(holder.mImage, url);
            }

            holder.mName.setText(mData.get(itemPosToDataPos(position)).name);
            holder.mDescription.setText(mData.get(itemPosToDataPos(position)).description);
        }
        return result;
    }

    @Override
    public int getCount() {
        // One extra row for the header, so three items give a count of four.
        return super.getCount() + 1;
    }

    @Override
    public boolean isEnabled(int i) {
        // The header maps to -1 and is disabled. Positions 1 to size map to indexes 0 to size-1
        // and are enabled.
        return (itemPosToDataPos(i) >= 0 && itemPosToDataPos(i) < mData.size());
    }

    @Override
    public AppItem getItem(int i) {
        // Position 0 maps to index -1, so mData.get throws IndexOutOfBoundsException for the
        // header.
        return mData.get(itemPosToDataPos(i));
    }

    /**
     * For example, list position 3 reads data index 2.
     */
    private int itemPosToDataPos(int itemPos) {
        // item 0 is header. header has no data. so shift 1
        return itemPos - 1;
    }

    //
    // Get R.drawable.* if available, 0 otherwise.
    private int getAppIconLocal(String server_name) {
        // Matching uses case-sensitive equals and returns the first hit, or 0 when nothing
        // matches.
        for (int i = 0; i < appIconsServer.length && i < appIconsLocal.length; i++) {
            if (appIconsServer[i].equals(server_name)) {
                return appIconsLocal[i];
            }
        }
        return 0;
    }
}
