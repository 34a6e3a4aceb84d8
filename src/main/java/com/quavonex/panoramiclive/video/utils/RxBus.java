/*
 * Process-wide synchronous event bus. toObservable registers a typed Observable, subscribe
 * attaches consumers to it, and post hands each event to every registered Observable. An
 * Observable forwards the event only when it is an instance of its type. Delivery runs on the
 * posting thread, in registration order, before post returns.
 */
package com.quavonex.panoramiclive.video.utils;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 事件总线：post 的事件交给订阅了该事件类型的观察者
 */
public class RxBus {
    private static final RxBus DEFAULT = new RxBus();
    /**
     * Copy-on-write lists let post iterate while observers or consumers are added or removed. Such
     * changes take effect from the next post.
     */
    private final List<Observable<?>> observables = new CopyOnWriteArrayList<>();

    public static RxBus getDefault() {
        return DEFAULT;
    }

    public void post(Object event) {
        for (Observable<?> observable : observables) {
            observable.offer(event);
        }
    }

    /** 取消订阅：该观察者不再收到事件 */
    public void unsubscribe(Observable<?> observable) {
        observables.remove(observable);
    }

    public <T> Observable<T> toObservable(Class<T> eventType) {
        Observable<T> observable = new Observable<>(eventType);
        // The Observable is registered at once, before any consumer is attached. Events posted
        // before subscribe is called reach no one.
        observables.add(observable);
        return observable;
    }

    public static class Observable<T> {
        private final Class<T> eventType;
        private final List<Consumer<T>> consumers = new CopyOnWriteArrayList<>();

        Observable(Class<T> eventType) {
            this.eventType = eventType;
        }

        public Observable<T> subscribe(Consumer<T> consumer) {
            consumers.add(consumer);
            return this;
        }

        void offer(Object event) {
            // isInstance also matches subclasses, so an Observable for a supertype receives
            // subtype events. A null event never matches.
            if (eventType.isInstance(event)) {
                for (Consumer<T> consumer : consumers) {
                    consumer.accept(eventType.cast(event));
                }
            }
        }
    }

    public interface Consumer<T> {
        void accept(T t);
    }
}
