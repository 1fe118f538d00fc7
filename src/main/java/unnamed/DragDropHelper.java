package unnamed;

import android.app.Activity;
import android.content.ClipData;
import android.os.Build;
import android.text.Selection;
import android.text.Spannable;
import android.view.DragEvent;
import android.view.View;
import android.widget.TextView;

public abstract class DragDropHelper {
    /**
     * Handles a drop by passing the dragged clip to the target view as received content.
     * @param dragEvent The drop event.
     * @param targetView The view that receives the content.
     * @param activity The activity used to request drag and drop permissions.
     * @return Always true.
     */
    public static boolean handleDrop(
            DragEvent dragEvent,
            View targetView,
            Activity activity) {
        // Permissions are requested before the clip is read, so content URIs from another app can
        // be opened.
        activity.requestDragAndDropPermissions(dragEvent);

        ClipData clipData = dragEvent.getClipData();
        DragDataBuilder builder;
        // On Android S and later, ClipDataBuilder is used; older versions fill the legacy
        // builder's fields directly. Both get the same clip and flags.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            builder = new ClipDataBuilder(clipData, 3);
        } else {
            LegacyDragDataBuilder legacyBuilder = new LegacyDragDataBuilder();
            builder = legacyBuilder;
            legacyBuilder.clip = clipData;
            legacyBuilder.flags = 3;
        }
        mt1.i(targetView, builder.build());
        return true;
    }

    // Same as handleDrop, but for a text view the selection is first moved to the
    // drop position so the content is inserted there.
    public static boolean insertDroppedText(
            final DragEvent dragEvent,
            final TextView textView,
            final Activity activity) {
        activity.requestDragAndDropPermissions(dragEvent);

        // The drop point becomes the caret, so the content is inserted there.
        int dropPosition = textView.getOffsetForPosition(dragEvent.getX(), dragEvent.getY());
        // The batch edit groups the caret move and the insertion. The finally block ends it even
        // if either one throws.
        textView.beginBatchEdit();
        try {
            // getText() must return a Spannable; otherwise the cast throws a ClassCastException.
            Selection.setSelection((Spannable) textView.getText(), dropPosition);

            ClipData clipData = dragEvent.getClipData();
            DragDataBuilder builder;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                builder = new ClipDataBuilder(clipData, 3);
            } else {
                LegacyDragDataBuilder legacyBuilder = new LegacyDragDataBuilder();
                builder = legacyBuilder;
                legacyBuilder.clip = clipData;
                legacyBuilder.flags = 3;
            }
            mt1.i(textView, builder.build());
        } finally {
            textView.endBatchEdit();
        }
        return true;
    }
}
