/*
 * Starts MainActivity, lets it run about two seconds, then prints to standard output the visible
 * views that have an id or text, indented by depth.
 */
package com.galvotia.maternityonline_doctor;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galvotia.maternityonline_doctor.activity.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The README's start: the app in Robolectric against the server stand-in; prints what the screen shows. Run with -Dtest=StartApp. */
public class StartApp extends AppTestBase {

    @Test
    public void start() throws InterruptedException {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Twenty rounds of a waitFor satisfied at once followed by a 100 ms sleep, about two
        // seconds for answers to arrive.
        for (int i = 0; i < 20; i++) {
            waitFor(() -> true);
            Thread.sleep(100);
        }
        System.out.println("---- " + main.getClass().getSimpleName() + " shows:");
        print(main.getWindow().getDecorView(), "");
    }

    private static void print(View view, String indent) {
        // An invisible or gone view is skipped together with all its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Only ids above 0 have a resource entry name to print.
        String name = view.getId() > 0 ? view.getResources().getResourceEntryName(view.getId()) : "";
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        // Views with neither name nor text are not printed, but their children still are.
        if (!name.isEmpty() || !text.isEmpty()) {
            System.out.println(indent + view.getClass().getSimpleName() + " " + name + text);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), indent + "  ");
            }
        }
    }
}
