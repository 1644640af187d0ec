package com.taltedex.calculation.databinding;

import android.databinding.Observable;
import android.databinding.ObservableField;
import android.os.Looper;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

/**
 * What the generated bindings of this package do alike: show a field in a view now and on each of
 * its changes, and route the clicks of some views to one listener.
 */
final class Bindings {

    private Bindings() {
    }

    static void text(final TextView view, final ObservableField<String> field) {
        view.setText(field.get());
        field.addOnPropertyChangedCallback(new Observable.OnPropertyChangedCallback() {
            @Override
            public void onPropertyChanged(Observable sender, int propertyId) {
                view.setText(field.get());
            }
        });
    }

    /** A null flag shows unchecked, as the generated code's safeUnbox gives false. */
    static void checked(final CompoundButton view, final ObservableField<Boolean> field) {
        view.setChecked(Boolean.TRUE.equals(field.get()));
        field.addOnPropertyChangedCallback(new Observable.OnPropertyChangedCallback() {
            @Override
            public void onPropertyChanged(Observable sender, int propertyId) {
                view.setChecked(Boolean.TRUE.equals(field.get()));
            }
        });
    }

    static void clicks(View root, View.OnClickListener listener, int... ids) {
        for (int id : ids) {
            root.findViewById(id).setOnClickListener(listener);
        }
    }

    /** Runs an update of the views now on the main thread; from another thread it is posted to the
     *  main thread, where the real runtime runs its rebinds. */
    static void onMainThread(View root, Runnable update) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            update.run();
        } else {
            root.post(update);
        }
    }
}
