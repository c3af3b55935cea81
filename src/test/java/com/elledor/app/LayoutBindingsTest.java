package com.elledor.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.LayoutInflater;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import androidx.appcompat.app.AppCompatActivity;
import androidx.viewbinding.ViewBinding;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Inflates every layout that has a *Binding class through that class's inflate(), which names a missing view. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class LayoutBindingsTest {

    private static final String[] PACKAGES = {"com/elledor/app/databinding", "com/alvatix/databinding",
            "pl/polidea/treeview/databinding", "com/google/zxing/client/android/databinding"};

    @Test
    public void everyBindingInflatesItsLayout() throws Exception {
        // An activity's inflater, as the screens inflate them (the maps layout holds a <fragment>).
        ActivityController<AppCompatActivity> screen = Robolectric.buildActivity(AppCompatActivity.class);
        screen.get().setTheme(R.style.MyTheme);
        LayoutInflater inflater = screen.setup().get().getLayoutInflater();
        List<String> failures = new ArrayList<>();
        int count = 0;
        for (String pkg : PACKAGES) {
            File[] files = new File("target/classes/" + pkg).listFiles();
            if (files == null) continue;
            for (File f : files) {
                if (!f.getName().endsWith("Binding.class")) continue;
                Class<?> c = Class.forName(pkg.replace('/', '.') + "." + f.getName().replace(".class", ""));
                Method inflate = c.getMethod("inflate", LayoutInflater.class);
                try {
                    ViewBinding binding = (ViewBinding) inflate.invoke(null, inflater);
                    assertTrue(binding.getRoot() != null);
                } catch (Exception e) {
                    Throwable cause = e.getCause() != null ? e.getCause() : e;
                    failures.add(c.getSimpleName() + ": " + cause);
                }
                count++;
            }
        }
        assertTrue("bindings found: " + count, count >= 140);
        assertEquals(String.join("\n", failures), 0, failures.size());
    }
}
