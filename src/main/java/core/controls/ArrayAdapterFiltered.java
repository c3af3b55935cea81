/*
 * Backs a list or spinner with a searchable set of objects, keeping a full list and a shown list.
 * Text typed into a field that has filterTextWatcher attached goes to CustomFilter. On a worker
 * thread the filter copies the full list under the adapter's lock and keeps the entries that the
 * subclass hook ContainsString accepts. It then publishes them as the new shown list and reloads
 * the base adapter with them. The Set, Add and Remove methods change both lists together.
 */
package core.controls;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;

import core.exceptions.ExceptionsManager;

import java.util.ArrayList;
import java.util.List;

public abstract class ArrayAdapterFiltered extends ArrayAdapter<Object> {
    private Context context;
    private int listViewItem;
    private int dropDownView;
    /**
     * Full, unfiltered data; every filter pass starts from a copy of this list.
     */
    private List<Object> items;
    /**
     * Shown list. It starts as the very list handed to the base adapter, and after the first
     * filter run it becomes a separate list holding only the matches.
     */
    private List<Object> filtered;
    private Filter filter;

    public TextWatcher filterTextWatcher;

    public ArrayAdapterFiltered(Context context, int resource, List<Object> objects) {
        super(context, resource, objects);
        this.context = context;
        this.listViewItem = resource;
        // The caller's list is shared with the base adapter here, while the next line takes an
        // independent copy as the full list.
        this.filtered = objects;
        this.items = new ArrayList<>(objects);
        this.filter = new CustomFilter();
        filterTextWatcher = new TextWatcher() {
            public void afterTextChanged(Editable s){}
            public void beforeTextChanged(CharSequence s, int start, int count, int after){}
            public void onTextChanged(CharSequence s, int start, int before,int count){
                getFilter().filter(s);
            }
        };
    }

    @Override
    public int getCount(){
        return (filtered !=null) ? filtered.size():items.size();
    }

    @Override
    public void setDropDownViewResource(int resource){
        // Only stores the id; getDropDownView inflates it, so it must be set before a drop-down is
        // shown.
        dropDownView = resource;
    }

    /**
     * Synchronized on the adapter, the same lock the filter takes while copying items, so that
     * copy never sees a half-replaced list.
     */
    public synchronized void SetData(List<Object> objects){
        filtered.clear();
        filtered.addAll(objects);
        items.clear();
        items.addAll(objects);
        this.notifyDataSetChanged();
    }

    public synchronized void AddData(Object object){
        filtered.add(object);
        items.add(object);
        this.notifyDataSetChanged();
    }

    public synchronized void AddData(List<Object> objects, boolean clear){
        if (clear) {
            filtered.clear();
            items.clear();
        }
        filtered.addAll(objects);
        items.addAll(objects);
        this.notifyDataSetChanged();
    }

    /**
     * The index is a position in the shown list. The entry at that index is removed from the
     * shown list, and the same entry is removed from the full list.
     */
    public synchronized void RemoveData(int index){
        Object item = this.getItem(index);
        // The size shows whether remove below also shrank the shown list. Before any filter run
        // both are one list, so three shown entries drop to two and the index removal is skipped.
        // After a filter run they are separate, the size stays three, and filtered.remove(index)
        // takes the entry out.
        int shownCount = filtered.size();
        this.remove(item);
        if (filtered.size() == shownCount) {
            filtered.remove(index);
        }
        // List.remove(Object) drops the first equal element, so with duplicates it may not be the
        // same occurrence.
        items.remove(item);
        this.notifyDataSetChanged();
    }

    @Override
    public Object getItem(int position){
        return (filtered == null)?items.get(position):filtered.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        try{
            if (convertView == null) {
                convertView = ((LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(listViewItem, null);
            }

            Object item = (filtered == null)?items.get(position):filtered.get(position);
            if (item != null){
                LoadItemView(convertView, item, position);
            }
        }catch (Exception ex){
            ExceptionsManager.Publish(ex, this.getClass().getSimpleName(), "getView", false);
        }
        return convertView;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        try{
            if (convertView == null) {
                convertView = ((LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(dropDownView, null);
            }

            Object item = filtered.get(position);
            if (item != null){
                LoadDropDownView(convertView, item);
            }
        }catch (Exception ex){
            ExceptionsManager.Publish(ex, this.getClass().getSimpleName(), "getView", false);
        }
        return convertView;
    }

    public Filter getFilter() {
        if (filter == null) {
            filter = new CustomFilter();
        }
        return filter;
    }

    protected void LoadItemView(View v, Object item, int position){

    }

    protected void LoadDropDownView(View v, Object item){

    }

    protected boolean ContainsString(Object obj, CharSequence cs){
        return false;
    }

    public List<Object> getAllItems(){
        return items;
    }

    /*** Filter ***/
    private class CustomFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            // The text is lowercased before it reaches ContainsString, so typing "Ban" passes
            // "ban" and the hook must compare in lowercase.
            String filterString = constraint.toString().toLowerCase();
            FilterResults results = new FilterResults();
            //If the filter string is null
            if (filterString == null) {
                // No filter implemented we return all the list
                synchronized (ArrayAdapterFiltered.this) {
                    results.values = items;
                    results.count = items.size();
                }
            }else{
                List<Object> nItems = new ArrayList<>();
                // The copy is taken under the lock, so the matching loop below runs without
                // holding it while the Set and Add methods change items.
                List<Object> allItems = new ArrayList<>();

                synchronized (ArrayAdapterFiltered.this) {
                    allItems.addAll(items);
                }

                for (int i = 0; i < allItems.size(); i++){
                    Object obj = allItems.get(i);
                    // With the default ContainsString, which returns false, nothing matches and
                    // the shown list becomes empty.
                    if (ContainsString(obj, filterString)) {
                        nItems.add(obj);
                    }
                }
                results.count = nItems.size();
                results.values = nItems;
            }
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Runs on the main thread; replacing filtered here makes getCount and getItem report
            // the matches.
            filtered = (ArrayList<Object>) results.values;
            notifyDataSetChanged();
            // The base adapter keeps its own list, so it is emptied and refilled with the matches
            // to stay in step with filtered.
            clear();
            for (int i = 0, l = filtered.size(); i < l; i++) {
                add(filtered.get(i));
            }
            notifyDataSetInvalidated();
        }
    }
}
