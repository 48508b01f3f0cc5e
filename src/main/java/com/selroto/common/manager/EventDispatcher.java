/*
 * Wraps one shared Otto bus so the wear client code and its subscribers exchange events through a
 * single process-wide instance reached through getInstance.
 */
package com.selroto.common.manager;

import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;

public class EventDispatcher {
    private static EventDispatcher instance = new EventDispatcher();
    private Bus bus;

    public static EventDispatcher getInstance(){
        return instance;
    }

    public EventDispatcher(){
        // MAIN enforcement makes Otto reject register, unregister and post calls made off the main
        // thread.
        bus = new Bus(ThreadEnforcer.MAIN);
    }

    public void register(Object classObject) {
        bus.register(classObject);
    }

    public void unregister(Object classObject) {
        bus.unregister(classObject);
    }

    public void post(Object eventObject){
        bus.post(eventObject);
    }
}
