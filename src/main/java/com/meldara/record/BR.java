/*
 * Binding variable ids that DataBinderMapperImpl turns back into names through its lookup table.
 */
package com.meldara.record;

public class BR {
  public static final int _all = 0;

  public static final int activity = 1;

  public static final int clickListener = 2;

  public static final int viewModel = 3;
}
