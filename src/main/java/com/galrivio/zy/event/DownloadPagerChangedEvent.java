/*
 * Message with no fields; its type alone carries the meaning.
 */
package com.galrivio.zy.event;

public class DownloadPagerChangedEvent {
}
