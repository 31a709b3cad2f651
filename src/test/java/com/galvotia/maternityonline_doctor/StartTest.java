package com.galvotia.maternityonline_doctor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.galvotia.maternityonline_doctor.Application.DemoApplication;
import com.galvotia.maternityonline_doctor.activity.MainActivity;
import com.galvotia.maternityonline_doctor.widget.MyViewPager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The app starts from the manifest on the home tab, its banner filled from the server. */
public class StartTest extends AppTestBase {

    @Test
    public void opensOnHomeTabWithBannerFromServer() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        assertTrue(RuntimeEnvironment.getApplication() instanceof DemoApplication);
        TextView title = main.findViewById(R.id.main_title).findViewById(R.id.title);
        assertEquals("妇产新在线", title.getText().toString());
        assertEquals(0, ((MyViewPager) main.findViewById(R.id.main_mypager)).getCurrentItem());
        ViewPager banner = (ViewPager) main.getFragmentManager().findFragmentById(R.id.home_fragment).getView();
        // two ads of type 1 in the seed, shown with a copy of the last in front and of the first at the end
        waitFor(() -> banner.getAdapter() != null && banner.getAdapter().getCount() == 4);
    }
}
