/*
 * Robolectric test that JamaatWidget's icon launches MainActivity with the JAMAAT action. It also
 * checks that MainActivity turns that action into the payload "action:jamaat" and then sets its
 * own action to MAIN. Two widget instances are created and clicked in turn, so every instance's
 * view is checked, not just the first.
 */
package pk.lorvorix.stac_todo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

@RunWith(RobolectricTestRunner.class)
public final class JamaatWidgetTest {
    @Test
    public void eachWidgetIconOpensTheAppOnTheJamaatAction() {
        final Application context = RuntimeEnvironment.getApplication();
        final ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(context));
        for (final int id : widgets.createWidgets(JamaatWidget.class, R.layout.jamaat_widget, 2)) {
            widgets.getViewFor(id).findViewById(R.id.widget_icon).performClick();
            // getNextStartedActivity takes the intent this click just started, so each pass sees
            // only its own widget's intent.
            final Intent intent = shadowOf(context).getNextStartedActivity();
            assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
            assertEquals("pk.lorvorix.stac_todo.JAMAAT", intent.getAction());
            // a copy, as a device delivers one: the activity changes the action of its own intent
            final MainActivity activity = Robolectric.buildActivity(MainActivity.class, new Intent(intent)).setup().get();
            assertEquals("action:jamaat", activity.sharedPayload);
            assertEquals(Intent.ACTION_MAIN, activity.getIntent().getAction());
        }
    }
}
