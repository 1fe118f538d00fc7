/*
 * Bundles a generator, context, request string, view and activity with a kind code, so that one of
 * two generator methods can later run through Callable.call.
 */
package unnamed;

import ads_mobile_sdk.i03;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import java.util.concurrent.Callable;

public final class AdCallTask implements Callable
{
    public final int kind;
    public final i03 generator;
    public final Context context;
    public final String request;
    public final View view;
    public final Activity activity;

    public AdCallTask(i03 generator, Context context, String request, View view, Activity activity, int kind) {
        this.kind = kind;
        this.generator = generator;
        this.context = context;
        this.request = request;
        this.view = view;
        this.activity = activity;
    }

    @Override
    public final Object call() {
        // Only kind 0 calls c. Every other value, including negative ones, falls through to d with
        // the same four arguments.
        switch (kind) {
            case 0:
                return generator.c(context, request, view, activity);
            default:
                return generator.d(context, request, view, activity);
        }
    }
}
