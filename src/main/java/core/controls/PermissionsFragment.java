/*
 * Shows a dialog that lists the runtime permissions an activity wants, each with an explanatory
 * title and message, and requests them when the user accepts. The permission list comes from the
 * constructor or, after the system recreates the dialog, from the bundle written in
 * onSaveInstanceState. onCreateDialog builds the alert around a list layout and InitControls fills
 * the list. The Accept button then passes the list to ActivityCompat.requestPermissions on the
 * stored activity.
 */
package core.controls;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.alvatix.R;

import core.exceptions.ExceptionsManager;

import java.util.ArrayList;

import org.json.JSONObject;

public class PermissionsFragment extends DialogFragment {

    public ArrayList<String> permissions;
    public Activity activity;

    /**
     * Both fields are set through this constructor, or from the saved state when the system
     * recreates the dialog, and are used when Accept is pressed.
     */
    public PermissionsFragment(ArrayList<String> permissions, Activity activity) {
        this.permissions = permissions;
        this.activity = activity;
    }

    public PermissionsFragment() {
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the permission list is saved; the activity is not, and onCreateDialog takes it from
        // getActivity on recreation.
        outState.putStringArrayList("permissions", permissions);
    }

    private void InitControls(View view) {
        try {
            // Expects the dialog_list layout, which must contain tbxMsg and lstItems.
            TextView tbxMsg = (TextView) view.findViewById(R.id.tbxMsg);
            tbxMsg.setText(getString(R.string.permissions_message));

            ListView lstItems = (ListView) view.findViewById(R.id.lstItems);
            // The adapter starts empty and is filled at the end of this method.
            ArrayAdapterGenerics adapter = new ArrayAdapterGenerics(view.getContext(), R.layout.spinner_item_title_basiccontent, new ArrayList<Object>()) {

                @Override
                protected void LoadItemView(View view, Object oItem, int position) {
                    try {
                        // Each list entry is a JSONObject built below with "title" and "content"
                        // keys; a missing key throws and is published.
                        JSONObject item = (JSONObject) oItem;
                        TextView tbxTitle = (TextView) view.findViewById(R.id.tbxTitle);
                        TextView tbxContent = (TextView) view.findViewById(R.id.tbxContent);
                        // The null checks let the row layout leave out either text view.
                        if (tbxTitle != null)
                            tbxTitle.setText(item.getString("title"));
                        if (tbxContent != null)
                            tbxContent.setText(item.getString("content"));
                    } catch (Exception e) {
                        ExceptionsManager.Publish(e, getClass().getSimpleName(), "LoadItemView");
                    }
                }
            };

            lstItems.setAdapter(adapter);
            lstItems.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                // Tapping an entry does nothing, because the list is only informational.
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                }
            });

            // One title/content entry per requested permission
            ArrayList<JSONObject> permissionsJson = new ArrayList<JSONObject>();
            for (String permission : permissions) {
                String title = permission;
                String content = permission;
                // Known permissions get their own localized title and message; any other
                // permission shows its raw name in both places.
                switch (permission) {
                    case Manifest.permission.CAMERA:
                        title = getString(R.string.rationale_title_camera);
                        content = getString(R.string.rationale_message_camera);
                        break;
                    case Manifest.permission.ACCESS_FINE_LOCATION:
                        title = getString(R.string.rationale_title_finelocation);
                        content = getString(R.string.rationale_message_finelocation);
                        break;
                    case Manifest.permission.ACCESS_COARSE_LOCATION:
                        title = getString(R.string.rationale_title_coarselocation);
                        content = getString(R.string.rationale_message_coarselocation);
                        break;
                    // Background location uses the general location texts, separate from those for
                    // fine and coarse location.
                    case Manifest.permission.ACCESS_BACKGROUND_LOCATION:
                        title = getString(R.string.rationale_title_location);
                        content = getString(R.string.rationale_message_location);
                        break;
                    case Manifest.permission.READ_EXTERNAL_STORAGE:
                        title = getString(R.string.rationale_title_readstorage);
                        content = getString(R.string.rationale_message_readstorage);
                        break;
                    case Manifest.permission.WRITE_EXTERNAL_STORAGE:
                        title = getString(R.string.rationale_title_writestorage);
                        content = getString(R.string.rationale_message_writestorage);
                        break;
                    case Manifest.permission.READ_CONTACTS:
                        title = getString(R.string.rationale_title_contacts);
                        content = getString(R.string.rationale_message_contacts);
                        break;
                    case Manifest.permission.READ_MEDIA_VIDEO:
                        title = getString(R.string.rationale_title_video);
                        content = getString(R.string.rationale_message_video);
                        break;
                    case Manifest.permission.READ_MEDIA_AUDIO:
                        title = getString(R.string.rationale_title_audio);
                        content = getString(R.string.rationale_message_audio);
                        break;
                    case Manifest.permission.READ_MEDIA_IMAGES:
                        title = getString(R.string.rationale_title_images);
                        content = getString(R.string.rationale_message_images);
                        break;

                }

                JSONObject newItem = new JSONObject();
                newItem.put("title", title);
                newItem.put("content", content);

                permissionsJson.add(newItem);
            }

            // Entries are added in the order the permissions were given, and then the list is told
            // to refresh.
            adapter.items.addAll(permissionsJson);
            adapter.notifyDataSetChanged();

        } catch (Exception ex) {
            // A failure while building entries leaves the list empty, since entries are added only
            // after the loop.
            ExceptionsManager.Publish(ex, getClass().getSimpleName(), "InitControls");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Restores from the bundle; on first creation the constructor's values are kept.
        if (savedInstanceState != null) {
            permissions = savedInstanceState.getStringArrayList("permissions");
            // After recreation the host activity from getActivity is the one used for the request.
            activity = getActivity();
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Inflated with no parent because AlertDialog.Builder hosts the view itself.
        View v = getActivity().getLayoutInflater().inflate(R.layout.dialog_list, null);
        builder.setView(v);

        // Must run after inflation so the list view exists to be filled.
        InitControls(v);

        // A custom title view replaces the builder's plain title.
        TextView title = new TextView(getActivity());
        title.setText(R.string.permissions_required);
        title.setBackgroundColor(Color.GRAY);
        title.setPadding(10, 10, 10, 10);
        title.setGravity(Gravity.CENTER);
        title.setTextColor(Color.WHITE);
        title.setTextSize(20);
        builder.setCustomTitle(title);

        //Button
        builder.setPositiveButton(getString(R.string.btn_accept), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                try {
                    // Request code 100 identifies this request in the activity's permission result
                    // callback; errors are swallowed, and AlertDialog closes the dialog after the
                    // click.
                    ActivityCompat.requestPermissions(activity, permissions.toArray(new String[permissions.size()]), 100);
                } catch (Exception e) {
                }
            }
        });
        builder.setNegativeButton(getString(R.string.btn_deny), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // Closes the dialog without requesting anything.
                dismiss();
            }
        });

        // Returned without being shown; the DialogFragment displays it and dismisses it.
        return builder.create();
    }
}
