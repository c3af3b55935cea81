/*
 * Fragment base with a static AlertDialog shared by all instances, plus two sort methods whose
 * bodies do nothing here.
 */
package com.elledor.app.General;

import android.app.AlertDialog;
import android.view.LayoutInflater;

import androidx.fragment.app.Fragment;

import org.json.JSONArray;

public class FragmentGeneral  extends Fragment {

    public static AlertDialog alertDialog;

    public void LoadSortDialog(LayoutInflater inflater, JSONArray updateFilters, String activity) {
    }

    public void applySort(String sql, String fields) {
    }

}
