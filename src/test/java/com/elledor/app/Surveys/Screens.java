package com.elledor.app.Surveys;

import static org.junit.Assert.assertNotNull;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;

import com.android.internal.view.menu.ContextMenuBuilder;
import com.elledor.app.Locations.SignedIn;
import com.elledor.app.Main.MainView;
import com.elledor.app.R;

import com.google.android.material.navigation.NavigationView;

import org.robolectric.Robolectric;

import org.robolectric.fakes.RoboMenuItem;

/** Test helpers for list screens: their options menu, search, row titles and a row's long-press menu. */
public final class Screens {

    /** The home screen (signed in) with its first drawer entry open. */
    public static MainView home() throws Exception {
        MainView screen = Robolectric.buildActivity(MainView.class).setup().get();
        SignedIn.idle();
        return screen;
    }

    /** Opens a drawer entry by its title, as a tap on it does; returns the fragment it shows. */
    public static Fragment drawer(MainView screen, int title) throws Exception {
        Menu items = ((NavigationView) screen.findViewById(R.id.navigationMenu)).getMenu();
        for (int i = 0; i < items.size(); i++)
            if (items.getItem(i).getTitle().toString().equals(screen.getString(title)))
                items.performIdentifierAction(items.getItem(i).getItemId(), 0);
        SignedIn.idle();
        return content(screen);
    }

    public static Fragment content(MainView screen) {
        return screen.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    /** The screen's options menu as the action bar builds it (the activity's, then its fragments' items). */
    public static Menu menu(Activity screen) {
        Menu menu = new MenuBuilder(screen);
        screen.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
        return menu;
    }

    /** Picks an options-menu entry as the action bar does (the activity first, then its fragments). */
    public static void option(Activity screen, Menu menu, int id) {
        assertNotNull("menu item " + id, menu.findItem(id));
        screen.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.findItem(id));
    }

    public static void search(Menu menu, String query) {
        ((SearchView) menu.findItem(R.id.search).getActionView()).setQuery(query, false);
    }

    public static String title(ListView list, int row) {
        View v = list.getAdapter().getView(row, null, list);
        TextView t = v.findViewById(R.id.tbxTitle);
        return (t != null ? t : (TextView) v.findViewById(R.id.txvTitle)).getText().toString();
    }

    /** Long-press on a shown row: the context menu the screen (or fragment) builds for it. */
    public static ContextMenu longPress(Activity screen, Fragment fragment, ListView list, int row) {
        ContextMenuBuilder menu = new ContextMenuBuilder(screen);
        AdapterView.AdapterContextMenuInfo info = new AdapterView.AdapterContextMenuInfo(shown(list, row), row, row);
        if (fragment != null) fragment.onCreateContextMenu(menu, list, info);
        else screen.onCreateContextMenu(menu, list, info);
        return menu;
    }

    /** Picks an enabled entry of a row's context menu. */
    public static void pick(Activity screen, Fragment fragment, ListView list, int row, ContextMenu menu, int id) {
        MenuItem item = menu.findItem(id);
        assertNotNull("context item " + id, item);
        if (!item.isEnabled()) throw new AssertionError("context item " + id + " is disabled");
        AdapterView.AdapterContextMenuInfo info = new AdapterView.AdapterContextMenuInfo(shown(list, row), row, row);
        MenuItem chosen = new RoboMenuItem(id) {
            @Override
            public ContextMenu.ContextMenuInfo getMenuInfo() {
                return info;
            }
        };
        if (fragment != null) fragment.onContextItemSelected(chosen);
        else screen.onContextItemSelected(chosen);
    }

    /** The next intent sent to another program's package (screens started before it are passed over). */
    public static Intent nextSentTo(Activity screen, String pkg) {
        for (Intent i; (i = shadowOf(screen).getNextStartedActivity()) != null; )
            if (pkg.equals(i.getPackage())) return i;
        throw new AssertionError("nothing sent to " + pkg);
    }

    /** A row's view as the list shows it (laid out first if the list has not been yet). */
    public static View shown(ListView list, int row) {
        if (list.getChildAt(row) == null) {
            list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 480, 800);
        }
        return list.getChildAt(row);
    }
}
