package app.compat;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.os.CancellationSignal;
import android.os.OperationCanceledException;

public abstract class ContentResolverCompat {

    /**
     * cancellationSignalDelegate may be null, and then the query runs with no cancellation signal.
     */
    public static Cursor queryWithCancellation(ContentResolver contentResolver, Uri uri,
                                               String[] projection, String selection,
                                               String[] selectionArgs, String sortOrder,
                                               android.support.v4.os.CancellationSignal cancellationSignalDelegate) {
        try {
            // The object that getCancellationSignalObject() returns must be a CancellationSignal, or a ClassCastException is
            // rethrown as it is.
            CancellationSignal cancellationSignal = (CancellationSignal)
                    (cancellationSignalDelegate != null ? cancellationSignalDelegate.getCancellationSignalObject() : null);
            return contentResolver.query(uri, projection, selection,
                    selectionArgs, sortOrder, cancellationSignal);
        } catch (Exception ex) {
            // Cancellation is reported as the support library's OperationCanceledException, so callers catch that type instead of the
            // platform exception.
            if (ex instanceof OperationCanceledException) {
                throw new android.support.v4.os.OperationCanceledException();
            }
            // This is a precise rethrow: only unchecked exceptions can reach here, so the method
            // needs no throws clause.
            throw ex;
        }
    }
}
