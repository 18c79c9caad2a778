// Stand-in for the Adyen checkout SDK 2.x: a value that observers receive once it is set, and on every later change.
package com.adyen.checkout.core;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public final class Observable<T> {
    private final List<Observer<T>> observers = new ArrayList<>();
    private T value;

    public void observe(Activity activity, Observer<T> observer) {
        observers.add(observer);
        if (value != null) {
            observer.onChanged(value);
        }
    }

    void setValue(T value) {
        this.value = value;
        for (Observer<T> observer : new ArrayList<>(observers)) {
            observer.onChanged(value);
        }
    }
}
