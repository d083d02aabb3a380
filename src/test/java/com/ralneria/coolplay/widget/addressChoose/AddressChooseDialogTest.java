/*
 * Builds a host activity with Robolectric, shows the address dialog on it and drives its three
 * wheels directly. After a province change it checks the district wheel's row count. It then sets
 * an out-of-range district and confirms, expecting the listener to get province, city and district
 * joined as one string.
 */
package com.ralneria.coolplay.widget.addressChoose;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.jzxiang.pickerview.wheel.WheelView;
import com.ralneria.coolplay.R;
import com.ralneria.coolplay.activity.BaseActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AddressChooseDialogTest {

    /**
     * Gives Robolectric an activity class of the app's base type to build as the dialog's owner.
     */
    public static class Host extends BaseActivity {
    }

    @Test
    public void anotherProvinceListsItsFirstCitysDistrictsOnce() {
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        AddressChooseDialog dialog = new AddressChooseDialog(host, true);
        // A one-slot array lets the listener lambda store its result, since a lambda can only
        // capture effectively final locals.
        String[] picked = new String[1];
        dialog.setAddressChooseListener((province, city, area) -> picked[0] = province + city + area);
        dialog.show();
        WheelView provinces = dialog.findViewById(R.id.wv_province);
        WheelView cities = dialog.findViewById(R.id.wv_city);
        WheelView areas = dialog.findViewById(R.id.wv_area);
        provinces.setCurrentItem(1);
        cities.setCurrentItem(1);
        provinces.setCurrentItem(2); // the city wheel goes back to its first city
        assertEquals(4, areas.getChildCount());
        areas.setCurrentItem(5); // past the four districts: stays on the first
        dialog.findViewById(R.id.tv_confirm).performClick();
        // Runs any work the confirm click posted to the main looper, so picked[0] is set before it
        // is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("浙江省杭州市上城区", picked[0]);
    }
}
