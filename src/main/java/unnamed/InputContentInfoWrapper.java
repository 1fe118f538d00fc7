/*
 * Adapts the platform InputContentInfo to the ContentInfoAccessor interface: it stores one
 * InputContentInfo, and each accessor forwards straight to it.
 */
package unnamed;

import android.content.ClipDescription;
import android.net.Uri;
import android.view.inputmethod.InputContentInfo;

public final class InputContentInfoWrapper implements ContentInfoAccessor {
   public final InputContentInfo inputContentInfo;

   /**
    * Builds a new InputContentInfo from the content URI, its ClipDescription and the link URI, in
    * that order.
    */
   public InputContentInfoWrapper(final Uri uri, final ClipDescription description, final Uri uri2) {
      this.inputContentInfo = new InputContentInfo(uri, description, uri2);
   }

   /**
    * Wraps an existing instance; any argument that is not an InputContentInfo throws
    * ClassCastException here.
    */
   public InputContentInfoWrapper(final Object inputContentInfo) {
      this.inputContentInfo = (InputContentInfo) inputContentInfo;
   }

   /**
    * Returns the wrapped platform object itself, not a copy.
    */
   @Override
   public final Object getObject() {
      return this.inputContentInfo;
   }

   @Override
   public final Uri getContentUri() {
      return this.inputContentInfo.getContentUri();
   }

   @Override
   public final void requestPermission() {
      this.inputContentInfo.requestPermission();
   }

   @Override
   public final Uri getLinkUri() {
      return this.inputContentInfo.getLinkUri();
   }

   @Override
   public final ClipDescription getDescription() {
      return this.inputContentInfo.getDescription();
   }
}
