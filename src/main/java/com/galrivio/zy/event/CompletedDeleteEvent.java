/*
 * Message object carrying one int count, set at construction.
 */
package com.galrivio.zy.event;

public class CompletedDeleteEvent {

    public int count;

    public CompletedDeleteEvent(int count) {
        this.count = count;
    }
}
