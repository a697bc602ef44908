/*
 * An empty private class, visible only within this file.
 */
package com.meldara.common

private class ComExt {


}
