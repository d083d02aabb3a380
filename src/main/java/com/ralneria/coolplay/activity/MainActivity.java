/*
 * Hosts two tab fragments in one content frame and switches between them by hiding the current one
 * and showing, or adding on first use, the chosen one, so a tab keeps its state once created. The
 * tab views and the fragment array share one index: 0 is the car list, 1 is the profile.
 */
package com.ralneria.coolplay.activity;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.ralneria.coolplay.R;
import com.ralneria.coolplay.activity.ui.car.CarListFragment;
import com.ralneria.coolplay.fragment.ProfileFragment;

/**
 * The main screen: the home tab and the "Me" tab, kept alive and switched by show and hide.
 */
public class MainActivity extends BaseActivity {

    /**
     * Indexed like tabs; an entry stays null until that tab is first shown.
     */
    private final Fragment[] fragments = new Fragment[2];
    private View[] tabs;
    /**
     * -1 means no tab is shown yet, which lets the first showTab(0) skip the hide step.
     */
    private int currentTab = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        tabs = new View[]{findViewById(R.id.tab_home), findViewById(R.id.tab_me)};
        for (int i = 0; i < tabs.length; i++) {
            // Copied to a final local so each lambda captures its own index, since the loop
            // variable cannot be captured.
            int index = i;
            tabs[i].setOnClickListener(v -> showTab(index));
        }
        showTab(0);
    }

    private void showTab(int index) {
        // Tapping the tab already shown does nothing, so no empty transaction is committed.
        if (index == currentTab) {
            return;
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (currentTab >= 0) {
            transaction.hide(fragments[currentTab]);
            tabs[currentTab].setSelected(false);
        }
        if (fragments[index] == null) {
            fragments[index] = createTab(index);
            transaction.add(R.id.fl_content, fragments[index]);
        } else {
            transaction.show(fragments[index]);
        }
        tabs[index].setSelected(true);
        currentTab = index;
        transaction.commit();
    }

    /**
     * Any index other than 0 gives the profile tab.
     */
    private Fragment createTab(int index) {
        if (index == 0) {
            return new CarListFragment();
        }
        return new ProfileFragment();
    }
}
