/*
 * Shows a fixed array of objects in a list. A row layout is inflated when no recycled view is
 * given, and the subclass's LoadItemView fills in each row's content.
 */
package core.controls;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import core.exceptions.ExceptionsManager;

public abstract class CustomArrayAdapter extends ArrayAdapter<Object>
{
    private Context context;
    private int itemViewResourceID;
    /**
     * The same array passed to the base adapter; getView reads rows from it directly.
     */
    public Object[] items;

    public CustomArrayAdapter(Context context, int textViewResourceId, Object[] objects) {
        super(context, textViewResourceId, objects);
        this.context = context;
        this.items = objects;
        this.itemViewResourceID = textViewResourceId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        try{
            //convertView can be null, inflate it
            if (convertView == null) {
                convertView = ((LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(itemViewResourceID, null);
            }

            //Get the required item
            Object obj = items[position];

            // A null entry leaves the inflated or recycled view showing whatever it already had.
            if (obj != null){
                LoadItemView(convertView, obj);
            }
        }catch (Exception ex){
            // An out-of-range position or a failing LoadItemView is reported here, and the view is
            // still returned.
            ExceptionsManager.Publish(ex, this.getClass().getSimpleName(), "getView");
        }
        return convertView;
    }

    protected abstract void LoadItemView(View v, Object obj);
}
