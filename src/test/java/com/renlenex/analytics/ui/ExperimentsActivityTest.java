/*
 * Checks the experiments screen against the loopback servers. The server's one experiment is
 * listed, and tapping it starts the variant picker for a result. The picker is built from that
 * intent, and its result is fed back to the list activity as Android would. The chosen variant
 * must reach the analytics singleton and, once intents are delivered, the service's stored
 * experiment list. A second test loads the list with request debug mode on.
 */
package com.renlenex.analytics.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;

import com.palabs.fonty.R;
import com.renlenex.analytics.PAanalytics;
import com.renlenex.analytics.networking.NetService;
import com.renlenex.analytics.services.ServiceHost;
import com.renlenex.standin.LoopbackServers;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** Job 4: the server's experiments are listed; the variant chosen comes back and reaches the service. */
@RunWith(RobolectricTestRunner.class)
public class ExperimentsActivityTest {
    @Rule
    public final ServiceHost host = new ServiceHost();

    @BeforeClass
    public static void servers() throws Exception {
        LoopbackServers.start();
    }

    @Test
    public void chosenVariantComesBackAndIsHandedToTheService() throws Exception {
        ExperimentsActivity activity = Robolectric.buildActivity(ExperimentsActivity.class).setup().get();
        // The list loads from the server, so the test polls until the adapter holds exactly one
        // experiment.
        ServiceHost.await(() -> activity.adapter.getCount() == 1);
        assertEquals("none", activity.adapter.getData().get(0).getVariants().get(0));
        ShadowLooper.idleMainLooper();
        shadowOf(activity.listView).performItemClick(0);
        // The tap starts the picker for a result. Its intent is reused to build the picker and to
        // match the result given back.
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;

        SelectVariantActivity select = Robolectric.buildActivity(SelectVariantActivity.class, pick).setup().get();
        ShadowLooper.idleMainLooper();
        // Index 2 picks the third variant in the picker's list.
        shadowOf((ListView) select.findViewById(R.id.variants_list)).performItemClick(2);
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, shadowOf(select).getResultIntent());

        assertEquals("long", PAanalytics.INSTANCE.getExperimentVariant("onboarding"));
        // The singleton already holds the choice; deliver() lets the service store it in
        // preferences.
        host.deliver();
        String handed = RuntimeEnvironment.getApplication().getSharedPreferences("com.renlenex.analytics",
                Context.MODE_PRIVATE).getString("experiments_service_key", "");
        // The service stores the choices as a JSON array of id and variant objects.
        assertEquals("[{\"id\":\"onboarding\",\"variant\":\"long\"}]", handed);
    }

    @Test
    public void listComesWithRequestDebugModeOn() throws Exception {
        // The request debug switch takes effect when the network service is next set up.
        PAanalytics.INSTANCE.setNetworkMonitoringDebugMode(true, false);
        NetService.init(RuntimeEnvironment.getApplication());
        try {
            ExperimentsActivity activity = Robolectric.buildActivity(ExperimentsActivity.class).setup().get();
            ServiceHost.await(() -> activity.adapter.getCount() == 1);
            assertTrue(activity.listView.isShown());
        } finally {
            // The finally block turns debug mode off and runs init again, so a failure here does
            // not leave debug mode on for later tests.
            PAanalytics.INSTANCE.setNetworkMonitoringDebugMode(false, false);
            NetService.init(RuntimeEnvironment.getApplication());
        }
    }
}
