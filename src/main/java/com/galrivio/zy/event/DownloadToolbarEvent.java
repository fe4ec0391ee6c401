/*
 * Message carrying one SelectionAction (CANCEL, SELECT or DESELECT), set at construction.
 */
package com.galrivio.zy.event;

public class DownloadToolbarEvent {
  public static enum SelectionAction {
    CANCEL, SELECT, DESELECT
  }

  public SelectionAction action;

  public DownloadToolbarEvent(SelectionAction action) {
    this.action = action;
  }
}
