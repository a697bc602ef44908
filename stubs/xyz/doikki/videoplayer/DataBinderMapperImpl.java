// Stand-in for the DKPlayer library's data-binding mapper: the player module binds no layouts.
package xyz.doikki.videoplayer;

public class DataBinderMapperImpl extends com.meldara.common.DataBinderMapperImpl {
}
