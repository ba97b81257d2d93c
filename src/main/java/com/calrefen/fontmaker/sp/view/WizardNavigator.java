package com.calrefen.fontmaker.sp.view;

import com.calrefen.fontmaker.ui.WizardFragment;
import com.calrefen.fontmaker.ui.WizardPagerAdapter;

/**
 * @brief This class is responsible for performing navigation inside the wizard.
 */

public class WizardNavigator {

    public WizardPagerAdapter host;



    // Moves the wizard pager to its second page
    public void goToNextPage () {
        // true animates the move. host and its fragment must already be set.
        WizardFragment.getPager (host.fragment)
                .setCurrentItem (1, true);
    }

    public WizardNavigator(WizardPagerAdapter host) {
        this.host = host;
    }

}
