/*
 * Thin wrapper over the default EventBus. register skips subscribers that are already registered,
 * and Event carries an int code plus optional data that receivers switch on. ActivityBase calls
 * register and unregister around its lifecycle.
 */
package com.lannevio.uniapp.common.utils;

import org.greenrobot.eventbus.EventBus;

/**
 * EventBus 封装：注册、注销与发送事件
 */
public class EventBusUtil {

    public static void register(Object subscriber) {
        // EventBus throws when the same subscriber registers twice, so this check makes repeated
        // calls harmless.
        if (!EventBus.getDefault().isRegistered(subscriber)) {
            EventBus.getDefault().register(subscriber);
        }
    }

    public static void unregister(Object subscriber) {
        EventBus.getDefault().unregister(subscriber);
    }

    public static void sendEvent(Event event) {
        EventBus.getDefault().post(event);
    }

    /**
     * 事件：code 区分事件类型（如 StaticData.JPUSH_GET_PHONE_CALL_PERMS），data 为附带数据
     */
    public static class Event<T> {
        private int code;
        /**
         * Null when the event is built with the code-only constructor.
         */
        private T data;

        public Event(int code) {
            this.code = code;
        }

        public Event(int code, T data) {
            this.code = code;
            this.data = data;
        }

        public int getCode() {
            return code;
        }

        public T getData() {
            return data;
        }
    }
}
