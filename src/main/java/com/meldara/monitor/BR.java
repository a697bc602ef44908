/*
 * Maps the four binding variable names to fixed int ids, starting at 0.
 */
package com.meldara.monitor;

public class BR {
  public static final int _all = 0;

  public static final int activity = 1;

  public static final int clickListener = 2;

  public static final int viewModel = 3;
}
