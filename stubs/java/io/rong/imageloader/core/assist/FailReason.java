// Stand-in for the IM SDK's bundled image loader: the reason a load failed, taken from
// universal-image-loader's FailReason.
package io.rong.imageloader.core.assist;

public class FailReason extends com.nostra13.universalimageloader.core.assist.FailReason {

    public FailReason(com.nostra13.universalimageloader.core.assist.FailReason reason) {
        super(reason.getType(), reason.getCause());
    }
}
