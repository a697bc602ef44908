/*
 * Holds data-binding variable ids as int constants, numbered from zero.
 */
package com.meldara.library_base;

public class BR {
  public static final int _all = 0;

  public static final int activity = 1;

  public static final int clickListener = 2;

  public static final int viewModel = 3;
}
