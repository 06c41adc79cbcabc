package com.telvoria.streambangla;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.os.Looper;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.firebase.client.Firebase;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Assert;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Does the host's part that Robolectric leaves out, for the tests and StartApp. */
final class Host {
    private Host() {
    }

    /** Creates each content provider that the manifest declares, as Android does before any activity. */
    @SuppressWarnings("unchecked")
    static void createProviders() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ProviderInfo[] providers = context.getPackageManager()
                .getPackageInfo(context.getPackageName(), PackageManager.GET_PROVIDERS).providers;
        for (ProviderInfo provider : providers) {
            Robolectric.setupContentProvider(
                    (Class<ContentProvider>) Class.forName(provider.name), provider.authority);
        }
    }

    /** Runs the main looper, letting its clock advance, until done holds or the time is up. */
    static boolean loop(BooleanSupplier done, long millis) throws InterruptedException {
        for (long waited = 0; waited < millis; waited += 100) {
            if (done.getAsBoolean()) {
                return true;
            }
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        return done.getAsBoolean();
    }

    /** Writes value at a database location (null removes it) and waits until the server has it. */
    static void write(String url, Object value) throws InterruptedException {
        String[] answer = {null};
        new Firebase(url).setValue(value, (error, ref) -> answer[0] = error == null ? "written" : error.getMessage());
        Assert.assertTrue(loop(() -> answer[0] != null, 10000));
        Assert.assertEquals("written", answer[0]);
    }

    /** Reads a private field of an activity. */
    static Object field(Object owner, String name) {
        try {
            Field field = owner.getClass().getDeclaredField(name);
            field.setAccessible(true);
            return field.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** The number of grid rows whose thumbnail has loaded. */
    static int loadedThumbnails(GridView grid) {
        int loaded = 0;
        for (int row = 0; row < grid.getChildCount(); row++) {
            if (thumbnailLoaded(grid, row)) {
                loaded++;
            }
        }
        return loaded;
    }

    static boolean thumbnailLoaded(GridView grid, int row) {
        return ((ImageView) grid.getChildAt(row).findViewById(R.id.imageid)).getDrawable() != null;
    }

    /** The grid rows' channel names, top to bottom. */
    static List<String> names(GridView grid) {
        List<String> names = new ArrayList<>();
        for (int row = 0; row < grid.getChildCount(); row++) {
            names.add(((TextView) grid.getChildAt(row).findViewById(R.id.textview)).getText().toString());
        }
        return names;
    }
}
