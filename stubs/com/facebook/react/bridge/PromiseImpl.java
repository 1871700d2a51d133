// Stand-in for React Native's bridge, the host of the native modules: react-android is not served here.
// A promise that JavaScript's side sees through two callbacks.
package com.facebook.react.bridge;

public class PromiseImpl implements Promise {

    private final Callback resolve;
    private final Callback reject;

    public PromiseImpl(Callback resolve, Callback reject) {
        this.resolve = resolve;
        this.reject = reject;
    }

    @Override
    public void resolve(Object value) {
        resolve.invoke(value);
    }

    @Override
    public void reject(String code, Throwable throwable) {
        reject.invoke(code, throwable.getMessage());
    }

    @Override
    public void reject(String message) {
        reject.invoke(message);
    }
}
