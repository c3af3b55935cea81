/*
 * Binds a typed list to a list or spinner and shares that one list with the base adapter, so edits
 * here show through it. Rows are inflated from listViewItem or dropDownView and filled by the
 * subclass hooks LoadItemView and LoadDropDownView. IndexOf finds a row by its server id, scanning
 * positions through GetItemIdAsString or GetItemIdAsInt.
 */
package core.controls;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import core.exceptions.ExceptionsManager;

import java.util.List;

public abstract class ArrayAdapterGenerics<T, K> extends ArrayAdapter<T> {
        public Context context;
        public int listViewItem;
        public int dropDownView;
        /**
         * The same list object given to the base adapter, so clearing or adding here changes what
         * the adapter holds.
         */
        public List<T> items;

        public ArrayAdapterGenerics(Context context, int resource, List<T> objects) {
            super(context, resource, objects);
            this.context = context;
            this.items = objects;
            this.listViewItem = resource;
        }

        @Override
        public int getCount(){
            return items.size();
        }

        @Override
        public void setDropDownViewResource(int resource){
            dropDownView = resource;
        }

        public void SetData(List<T> objects){
            items.clear();
            items.addAll(objects);
            this.notifyDataSetChanged();
        }

        public void AddData(T object){
            items.add(object);
            this.notifyDataSetChanged();
        }

        public void RemoveData(int index){
            // remove drops the first element equal to the item, so with duplicates an earlier copy
            // may go instead of the one at index.
            this.remove(this.getItem(index));
            this.notifyDataSetChanged();
        }

        public int IndexOf(String serverId){
            // Linear search from position 0 that returns the first match, or -1 when none of the
            // getCount positions matches.
            for (int i = 0; i < this.getCount(); i++){
                if (GetItemIdAsString(i).equals(serverId)){
                    return i;
                }
            }
            return -1;
        }

        public int IndexOf(int serverId){
            for (int i = 0; i < this.getCount(); i++){
                if (GetItemIdAsInt(i) == serverId){
                    return i;
                }
            }
            return -1;
        }

        /**
         * Subclasses override these to expose each row's id, and both IndexOf overloads depend on
         * them.
         */
        protected int GetItemIdAsInt(int position){ return -1;}
        protected String GetItemIdAsString(int position){ return "";}

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            try{
                if (convertView == null) {
                    convertView = ((LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(listViewItem, null);
                }

                // The cast to K is unchecked because of erasure, so a wrong element type can fail
                // inside a subclass's LoadItemView and land in the catch below.
                K item = (K) items.get(position);
                if (item != null){
                    LoadItemView(convertView, item, position);
                }
            }catch (Exception ex){
                ExceptionsManager.Publish(ex, this.getClass().getSimpleName(), "getView");
            }
            return convertView;
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            try{
                if (convertView == null) {
                    // Uses the id stored by setDropDownViewResource; if it was never set the field
                    // is 0 and inflation fails into the catch.
                    convertView = ((LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(dropDownView, null);
                }

                K item = (K) items.get(position);
                if (item != null){
                    LoadDropDownView(convertView, item);
                }
            }catch (Exception ex){
                ExceptionsManager.Publish(ex, this.getClass().getSimpleName(), "getView", false);
            }
            return convertView;
        }

        protected void LoadItemView(View v, K item, int position){

        }

        protected void LoadDropDownView(View v, K item){

        }
}
