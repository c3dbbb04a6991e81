// Stand-in for a part of the Android host: the device's launcher. It starts the app under
// Robolectric with the sample storage (stubs/sample-storage) and prints what the first screen
// shows: the tabs and, for each list, its rows' texts. Run it with
//   mvn -B test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
package photo.gallery.pro.host;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import photo.gallery.pro.data.DSA;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() {
        Host.setUp();
        Host.copySample();
        Host.grantStorage();
        // The activity gets an intent naming only its class, not the MAIN action and LAUNCHER
        // category that a launcher sends.
        Activity activity = Robolectric.buildActivity(DSA.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        StringBuilder out = new StringBuilder("\n=== " + activity.getClass().getName() + " ===\n");
        show(activity.getWindow().getDecorView(), out);
        System.out.println(out.append("=== end ===\n"));
    }

    private static void show(View view, StringBuilder out) {
        // views off the screen (the ViewPager's neighbour pages) are not shown
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) return;
        if (view instanceof TabLayout) {
            TabLayout tabs = (TabLayout) view;
            out.append("tabs:");
            for (int i = 0; i < tabs.getTabCount(); i++) {
                out.append(i == tabs.getSelectedTabPosition() ? " [" : " ").append(tabs.getTabAt(i).getText())
                        .append(i == tabs.getSelectedTabPosition() ? "]" : "");
            }
            out.append('\n');
        } else if (view instanceof RecyclerView) {
            RecyclerView list = (RecyclerView) view;
            out.append("list ").append(name(list)).append(": ").append(list.getAdapter() == null ? 0
                    : list.getAdapter().getItemCount()).append(" items, on screen:\n");
            for (int i = 0; i < list.getChildCount(); i++) {
                List<String> texts = new ArrayList<>();
                texts(list.getChildAt(i), texts);
                out.append("  row ").append(i + 1).append(": ").append(String.join(" | ", texts)).append('\n');
            }
        } else if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.length() > 0) out.append("text ").append(name(view)).append(": ").append(text).append('\n');
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) show(group.getChildAt(i), out);
        }
    }

    private static void texts(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) texts(group.getChildAt(i), texts);
        }
    }

    private static String name(View view) {
        try {
            return view.getId() == View.NO_ID ? "(no id)" : view.getResources().getResourceEntryName(view.getId());
        } catch (RuntimeException e) {
            return "(no id)";
        }
    }
}
