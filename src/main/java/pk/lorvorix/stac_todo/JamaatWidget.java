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
        context.getClass();
        manager.getClass();
        ids.getClass();
        for (int i = 0; i < ids.length; i++) {
            Intent giveIntent = new Intent(context, MainActivity.class);
            giveIntent.setAction("pk.lorvorix.stac_todo.JAMAAT");
            giveIntent.addFlags(805306368);
            PendingIntent jamaatPendingInstent = PendingIntent.getActivity(context, 0, giveIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.jamaat_widget);
            views.setOnClickPendingIntent(R.id.widget_icon, jamaatPendingInstent);
            manager.updateAppWidget(ids[i], views);
        }
    }
}
