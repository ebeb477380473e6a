/*
 * A dialog fragment that renders a list of MenuItem descriptions into a borderless dialog: plain
 * rows with icon and text, separators, group headers followed by their children, and checkboxes.
 * buildContentView inflates the root layout and populate walks the items recursively, skipping
 * hidden ones. Enabled plain rows carry their click handler in the view tag, and one shared
 * listener calls it and dismisses the menu when dismissOnClick is set. Colours held in fields are
 * applied while the view is built, and the instance is retained across configuration changes.
 */
package ch.garmevio.common.dialogs;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import ch.garmevio.common.R;

import java.util.ArrayList;
import java.util.List;

/**
  * A menu as an overlay.
  *
  */
public class GarmevioMenu extends DialogFragment {

    /**
     * Applied as-is in buildContentView and populate; int fields default to 0 until set.
     */
    private int backgroundColor;
    private int textColor;
    private int groupTextColor;
    private int separatorColor;

    /**
     * True by default, so a click on a plain row closes the menu.
     */
    private boolean dismissOnClick = true;

    /**
     * visible and enabled start true; for plain rows tag holds the click handler.
     */
    public static class MenuItem {

        public MenuItem( String title ) {
            this.title = title;
            visible = true;
            enabled = true;
        }

        private int iconRes;

        private String title;
        /**
         * Called with a null view by itemClickListener, so handlers cannot use their argument.
         */
        private View.OnClickListener tag;

        private boolean visible;

        boolean enabled;
    }

    /**
     * Has no title; only the separator colour is applied.
     */
    public static class SeparatorItem extends MenuItem {

        public SeparatorItem() {
            super(null);
        }
    }

    public static class GroupItem extends MenuItem {

        protected GroupItem() {
            super(null);
        }

        /**
         * Iterated without a null check, so a visible group needs a non-null list; children are
         * added to the same root right after the header.
         */
        private List<MenuItem> children;
    }

    public static class CheckBoxItem extends MenuItem {

        protected CheckBoxItem() {
            super(null);
        }

        private boolean checked;
        /**
         * Attached only when the item is enabled; a disabled checkbox still shows its checked
         * state.
         */
        private CompoundButton.OnCheckedChangeListener listener;
    }


    /**
     * Rendered in list order.
     */
    private List<MenuItem> items = new ArrayList<MenuItem>(10);


    /**
     * Shared by every enabled plain row, which gets its own handler from the tag set in populate.
     */
    private View.OnClickListener itemClickListener =
            new View.OnClickListener() {
                public void onClick(View v) {
                    ((View.OnClickListener)v.getTag()).onClick(null);
                    if(dismissOnClick) {
                        dismiss();
                    }
                }
            };


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // The retained fragment keeps its items and settings across configuration changes.
        setRetainInstance(true);

        Dialog dialog = new Dialog(getActivity(), R.style.Dialog_No_Border);

        View contentView = buildContentView();
        dialog.setContentView(contentView);

        // Touching the empty space around the dialog dismisses it
        dialog.setCanceledOnTouchOutside(true);

        return dialog;
    }

    @Override
    public void onDestroyView() {
        // With a retained instance, clearing the dismiss message keeps the view teardown during a
        // configuration change from dismissing the fragment.
        if (getDialog() != null && getRetainInstance())
            getDialog().setDismissMessage(null);
        super.onDestroyView();
    }

    private View buildContentView() {

        LayoutInflater inflater = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate( R.layout.garmevio_menu, null );

        LinearLayout root = (LinearLayout)view.findViewById( R.id.mGarmevioMenuRoot );
        root.setBackgroundColor( backgroundColor );

        populate( inflater, root, items );

        return view;
    }

    /**
     * Recurses for groups, flattening the whole tree into one vertical list.
     */
    private void populate( LayoutInflater inflater, LinearLayout root, List<MenuItem> items ) {

        for( MenuItem item : items ) {

            // A hidden group skips its children too, since the recursion is never reached.
            if( !item.visible ) continue;

            if( item instanceof SeparatorItem ) {
                View c = inflater.inflate( R.layout.garmevio_menu_separator, root, false );
                c.setBackgroundColor( separatorColor );
                root.addView( c );
            } else if( item instanceof GroupItem ) {
                View c = inflater.inflate( R.layout.garmevio_menu_group, root, false );
                ((TextView)c.findViewById( R.id.mText ) ).setText( item.title );
                ((TextView)c.findViewById( R.id.mText ) ).setTextColor(groupTextColor);
                root.addView( c );
                GroupItem group = (GroupItem)item;
                populate( inflater, root, group.children );
            } else if( item instanceof CheckBoxItem ) {
                LinearLayout container = (LinearLayout)inflater.inflate(R.layout.garmevio_menu_checkbox, null);
                ((CheckBox)container.findViewById( R.id.mCheckbox )).setText( item.title );
                ((CheckBox)container.findViewById( R.id.mCheckbox )).setChecked( ((CheckBoxItem)item).checked );
                if( item.enabled )
                    ((CheckBox)container.findViewById( R.id.mCheckbox )).setOnCheckedChangeListener( ((CheckBoxItem)item).listener );
                root.addView( container );
            } else {
                LinearLayout row = (LinearLayout)inflater.inflate( R.layout.garmevio_menu_item, null );
                if (item.enabled) {
                    row.setTag( item.tag );
                    // Only enabled plain rows get the tag and listener.
                    row.setOnClickListener( itemClickListener );
                } else {
                    row.findViewById( R.id.mIcon ).setEnabled( false );
                    row.findViewById( R.id.mText ).setEnabled(false);
                    // Disabled rows are faded to 20% opacity and take no clicks.
                    row.setAlpha(0.2f);
                }
                ((ImageView)row.findViewById( R.id.mIcon )).setImageResource( item.iconRes );
                ((TextView)row.findViewById( R.id.mText ) ).setText( item.title );
                ((TextView)row.findViewById( R.id.mText ) ).setTextColor(textColor);
                root.addView( row );
            }
        }
    }

}
