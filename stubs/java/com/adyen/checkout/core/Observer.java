// Stand-in for the Adyen checkout SDK 2.x: an observer of an Observable.
package com.adyen.checkout.core;

public interface Observer<T> {
    void onChanged(T t);
}
