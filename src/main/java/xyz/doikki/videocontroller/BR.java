/*
 * Fixed integer identifiers, 0 to 3, one per bindable variable name.
 */
package xyz.doikki.videocontroller;

public class BR {
  public static final int _all = 0;

  public static final int activity = 1;

  public static final int clickListener = 2;

  public static final int viewModel = 3;
}
