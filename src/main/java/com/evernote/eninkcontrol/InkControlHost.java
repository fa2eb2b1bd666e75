/*
 * Contract for the object hosting an ink view. Besides the session calls from
 * InkSessionController, it posts work to a view and refreshes it, adds, removes and clears
 * strokes, switches pages, and returns page snapshots. It also routes touch and swipe input,
 * exposes page state and page size, and manages gesture modes, zoom and the visible range of
 * columns and rows.
 */
package com.evernote.eninkcontrol;

import android.content.Context;
import android.view.View;

import com.evernote.eninkcontrol.model.PUSizeF;
import com.evernote.eninkcontrol.model.InkStroke;

import java.util.List;

import surface.OffsetCallback;

import app.ink.pagestore.PageNavigator;
import app.ink.pagestore.BaseStore;

public interface InkControlHost extends InkSessionController {
  void postOnView(View view, Runnable action);
  void refreshView();

  void setPageIndex(int index);

  void removeStroke(InkStroke stroke);

  void addStrokes(List<com.evernote.eninkcontrol.model.InkStroke> strokes);

  void invalidateInk();

  void clearInk();

  List<app.ink.pagestore.PageImage> getPageSnapshots(boolean force);


  Context getContext();

  boolean handleTouch(int worldPositionX, int worldPositionY, OffsetCallback offsets, boolean intercept);
  boolean handleSwipe(int dX, int dY, boolean rtl);

  app.errors2.PageController getController();
  PageNavigator getInkState();
  app.ink.pagestore.PageManager getPageState();
  BaseStore getPageInfo();
  PUSizeF getPageSize();

  /**
   * Gesture kinds the host can be switched between with setGestureMode; isGestureAllowed takes an
   * int rather than this enum.
   */
  public enum GestureMode {
    ZoomIn,
    ZoomOut,
    Pan,
    Rotation
  }
  boolean isGestureAllowed(int gesture);
  void setGestureMode(GestureMode mode);
  boolean isZoomed();
  boolean updateViewport(int firstCol, int firstRow, int lastCol, int lastRow, int paddingX, int paddingY);
}
