/*
 * Adapts a list of app entries for a list view. Position 0 is a header row showing the given text,
 * and each later position shows the icon, name and description of entry position - 1. Icons are
 * looked up by file name in a small table of bundled drawables after the name is normalized to its
 * "-2x" form. When no bundled drawable matches, the icon is loaded from a remote image through the
 * image loader. The header row is never enabled, so only app rows respond to clicks.
 */
package app.about;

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

/**
 * Adapter per la UI per la lista
 * delle apps
 *
 */
public class AppListAdapter extends ArrayAdapter {
    private Context context;
    private int itemLayoutRes;
    private int headerLayoutRes;
    private LayoutInflater inflater;
    private String headerText;
    private List items;
    /**
     * The two arrays are parallel: the name at index i maps to the drawable at the same index.
     */
    private final String[] iconNames = new String[]{"icon-cutehoroscope-color-2x.png",
            "icon-ledflash-color-2x.png",
            "icon-battery-color-2x.png",
            "icon-currency-converter-color-2x.png"};
    private final int[] iconResIds = new int[]{
            R.drawable.icon_cutehoroscope,
            R.drawable.icon_ledflash,
            R.drawable.icon_battery,
            R.drawable.icon_currency_converter};



    /**
     * Costruttore: crea adapter con lista app e testo header
     */
    AppListAdapter(Context context, List apps, String headerText) {
        // The base class keeps the list it is given and supplies the count, while rows and items
        // are read from the copy made next. Both have the same size only while neither list is
        // changed.
        super(context, R.layout.app_item, R.id.app_title, apps);
        this.context = context;
        this.items = new ArrayList<>(apps);
        this.itemLayoutRes = R.layout.app_item;
        this.inflater = (LayoutInflater) this.context.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
        this.headerLayoutRes = R.layout.app_list_header;
        this.headerText = headerText;
    }



    /**
     * Restituisce risorsa icona drawable in base al nome file
     */
    private int iconResourceFor(String name) {
        // The minimum keeps the lookup in bounds if the arrays differ in length. An unknown name
        // returns 0, which getView treats as not bundled.
        int count = Math.min(this.iconNames.length, this.iconResIds.length);

        for(int i = 0; i < count; ++i) {
            if (this.iconNames[i].equals(name)) {
                return this.iconResIds[i];
            }
        }

        return 0;
    }

    private int toItemIndex(int position) {
        // Position 0 is the header, so position 3 maps to item 2 and the header maps to -1.
        return position - 1;
    }

    @Override
    public AppInfo getItem(int position) {
        return (AppInfo)this.items.get(this.toItemIndex(position));
    }

    @Override
    public int getCount() {
        return super.getCount() + 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AppListAdapter.ViewHolder holder;

        if (position == 0) {
            // A new view is inflated for every row, so the convertView passed in by the list is
            // not reused.
            convertView = this.inflater.inflate(this.headerLayoutRes, null);
            TextView text = convertView.findViewById(R.id.header_text);
            text.setText(this.headerText);
        } else {
            convertView = this.inflater.inflate(this.itemLayoutRes, null);
            holder = new AppListAdapter.ViewHolder();
            holder.icon = convertView.findViewById(R.id.app_icon);
            holder.title = convertView.findViewById(R.id.app_title);
            holder.subtitle = convertView.findViewById(R.id.app_description);
            convertView.setTag(holder);
            String iconName = ((AppInfo) this.items.get(this.toItemIndex(position)))
                    .iconName;
            // Normalizes to the bundled naming: "icon-battery-color.png" becomes
            // "icon-battery-color-2x.png" and matches the table, while a name already containing
            // "-2x" is left unchanged.
            if (!iconName.contains("-2x"))
            {
                iconName = iconName.replace(".png", "-2x.png");
            }

            int resourceId = this.iconResourceFor(iconName);
            if (resourceId > 0) {
                holder.icon.setImageResource(resourceId);
            } else {
                // Names containing "battery-link" are fetched from a different host than the other
                // icons.
                String url = iconName.contains("battery-link")
                        ? "http://new.app-maker.example/appicons/" + iconName
                        : "http://www.app-maker.example/appicons/" + iconName;
                ImageLoaderManager.getInstance(this.context).load(holder.icon, url);
            }

            holder.title.setText(((AppInfo) this.items.get(this.toItemIndex(position)))
                    .name);
            holder.subtitle.setText(((AppInfo) this.items.get(this.toItemIndex(position)))
                    .description);
        }


        return convertView;
    }

    /**
     * Indica se la voce alla posizione è cliccabile
     */
    @Override
    public boolean isEnabled(int position) {
        int itemIndex = this.toItemIndex(position);
        // Position 0 gives index -1 and is disabled; positions 1 through items.size() are enabled.
        return itemIndex >= 0 && this.toItemIndex(position) < this.items.size();
    }

    /**
     * Contenitore per UI voce lista (icona, titolo, sottotitolo)
     */
    public static class ViewHolder {
        public ImageView icon;
        public TextView title;
        public TextView subtitle;

        public ViewHolder() {
        }
    }
}
