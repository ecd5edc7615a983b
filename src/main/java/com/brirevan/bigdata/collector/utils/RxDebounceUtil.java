/*
 * Coalesces bursts of events for each string tag: debounce or debounceAsync registers an RxJava
 * stream for a tag, start pushes events into it, and remove completes and forgets it. The shared
 * state is a concurrent map from tag to the subscriber that RxJava hands to the stream's
 * OnSubscribe, which is how start and remove reach the stream. A tag must be registered before
 * start delivers anything, and after remove it can be registered again.
 */
package com.brirevan.bigdata.collector.utils;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.brirevan.bigdata.common.utils.LogUtils;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Observer;
import rx.Subscriber;
import rx.schedulers.Schedulers;

/**
 * description：防抖动Util
 */
public class RxDebounceUtil {
    private static final String TAG = "RxDebounceUtil";
    private ConcurrentHashMap<String, Subscriber<? super Object>> mSubscriberList = new ConcurrentHashMap<>();

    /**
     * The holder class defers creating the single instance until getInstance is first called, and
     * class initialization makes that creation thread-safe.
     */
    private static class SingletonHolder {
        private static final RxDebounceUtil INSTANCE = new RxDebounceUtil();
    }

    /**
     * 获取单例对象
     */
    public static RxDebounceUtil getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private RxDebounceUtil() {
    }


    /**
     * 为tag注册一个防抖动的订阅，tag已注册时不做处理
     * @param tag 标识
     * @param time 防抖动时长
     * @param timeUnit 时长单位
     * @param observer 接收防抖动后事件的订阅者
     */
    public RxDebounceUtil debounce(@NonNull final String tag, long time, TimeUnit timeUnit, Subscriber observer) {
        if(TextUtils.isEmpty(tag)) {
            LogUtils.e(TAG, "tag is null");
            return RxDebounceUtil.this;
        }
        //只有为空的时候才会添加订阅
        if(mSubscriberList.get(tag) == null) {
            // Subscribing runs call(), which stores the stream's subscriber under the tag. With a
            // 500 ms window, events sent by start at 0, 200 and 400 ms reach observer only once,
            // carrying the 400 ms event about 500 ms later if nothing else arrives.
            Observable.create(new Observable.OnSubscribe<Object>() {

                @Override
                public void call(Subscriber<? super Object> subscriber) {
                    mSubscriberList.put(tag,subscriber);
                }
            }).debounce(time,timeUnit)
                    .subscribe(observer);
        }
        return RxDebounceUtil.this;
    }

    /**
     * 与debounce相同，但在Schedulers.io()线程上处理
     *
     * @param tag 标识
     * @param time 防抖动时长
     * @param timeUnit 时长单位
     * @param observer 接收防抖动后事件的订阅者
     */
    public RxDebounceUtil debounceAsync(@NonNull final String tag, long time, TimeUnit timeUnit, Subscriber observer) {
        if(TextUtils.isEmpty(tag)) {
            LogUtils.e(TAG, "tag is null");
            return RxDebounceUtil.this;
        }
        if(mSubscriberList.get(tag) == null) {
            // Same wiring as debounce, but observeOn moves delivery of the debounced events to an
            // io scheduler thread.
            Observable.create(new Observable.OnSubscribe<Object>() {

                @Override
                public void call(Subscriber<? super Object> subscriber) {
                    mSubscriberList.put(tag,subscriber);
                }
            }).debounce(time,timeUnit)
                    .observeOn(Schedulers.io())
                    .subscribe(observer);
        }
        return RxDebounceUtil.this;
    }

    /**
     * 取消订阅
     * @param tag 标识
     */
    public void remove(String tag) {
        if(mSubscriberList != null && mSubscriberList.size() > 0) {
            if(TextUtils.isEmpty(tag)) {
                LogUtils.e(TAG, "tag is null");
                return;
            }
            Observer subscriber = mSubscriberList.get(tag);
            if(subscriber != null) {
                // Completing before removal ends the stream for the observer, and removing the
                // entry lets a later debounce call register the tag again.
                subscriber.onCompleted();
            }
            LogUtils.d(TAG, "mSubscriberList remove tag");
            mSubscriberList.remove(tag);
        } else {
            LogUtils.e(TAG, "mSubscriberList == null || mSubscriberList.size() <= 0");
        }
    }

    /**
     * 向tag对应的订阅发送事件
     * @param tag 标识
     * @param event 事件
     */
    public void start(String tag, Object event) {
        if(TextUtils.isEmpty(tag)) {
            LogUtils.e(TAG, "tag is null");
            return;
        }
        if(mSubscriberList != null && mSubscriberList.size() > 0) {
            Observer subscriber = mSubscriberList.get(tag);
            if (subscriber != null) {
                // Events for an unregistered tag are dropped without a log message.
                subscriber.onNext(event);
            }
        } else {
            LogUtils.e(TAG, "mSubscriberList == null || mSubscriberList.size() <= 0");
        }
    }
}
