package com.galrivio.zy.download;

public class SelectionHolder {
  public static enum SelectionAction {
    CANCEL, SELECT, DESELECT
  }

  public SelectionAction action;

  public SelectionHolder(SelectionAction action) {
    this.action = action;
  }
}
