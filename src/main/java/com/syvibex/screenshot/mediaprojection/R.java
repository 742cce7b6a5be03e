package com.syvibex.screenshot.mediaprojection;

/**
 * The resource identifier class aggregates valid application identifiers.
 *
 * In library projects they are generated (and their values change) but in applications they act
 * as constants. All values referred to from this class are guaranteed valid resource identifiers.
 */
public final class R {
  private R() {
  }

  public static final class drawable {
    private drawable() {
    }

    public static final int screenshot_icon = 2131099767;
  }
}
