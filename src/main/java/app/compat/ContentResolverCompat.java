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
                                               a0.a_2 cancellationSignalDelegate) {
        try {
            // The object that b() returns must be a CancellationSignal, or a ClassCastException is
            // rethrown as it is.
            CancellationSignal cancellationSignal = (CancellationSignal)
                    (cancellationSignalDelegate != null ? cancellationSignalDelegate.b() : null);
            return contentResolver.query(uri, projection, selection,
                    selectionArgs, sortOrder, cancellationSignal);
        } catch (Exception ex) {
            // Cancellation is reported as a0.b_2, so callers catch that type instead of the
            // platform exception.
            if (ex instanceof OperationCanceledException) {
                throw new a0.b_2();
            }
            // This is a precise rethrow: only unchecked exceptions can reach here, so the method
            // needs no throws clause.
            throw ex;
        }
    }
}
