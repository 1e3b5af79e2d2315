/*
 * Binds every placed home-screen widget to a tap that opens MainActivity with the JAMAAT action.
 * resolveSharedIntent there turns that action into the "action:jamaat" payload.
 */
package pk.lorvorix.stac_todo;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

public final class JamaatWidget extends AppWidgetProvider {
    @Override
    public final void onUpdate(Context context, AppWidgetManager manager, int[] ids) {
        // These getClass calls do nothing but throw a NullPointerException early if any argument
        // is null.
        context.getClass();
        manager.getClass();
        ids.getClass();
        for (int i = 0; i < ids.length; i++) {
            Intent jamaatIntent = new Intent(context, MainActivity.class);
            jamaatIntent.setAction("pk.lorvorix.stac_todo.JAMAAT");
            jamaatIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            // With request code 0 and FLAG_UPDATE_CURRENT, all widget ids share one PendingIntent,
            // and every id carries an identical intent.
            PendingIntent jamaatPendingIntent = PendingIntent.getActivity(context, 0, jamaatIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.jamaat_widget);
            views.setOnClickPendingIntent(R.id.widget_icon, jamaatPendingIntent);
            manager.updateAppWidget(ids[i], views);
        }
    }
}
