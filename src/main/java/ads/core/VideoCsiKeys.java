/*
 * Declares one CSI parameter named "additional_video_csi" with value 1, plus an array containing
 * only it.
 */
package ads.core;

import csi.CsiParameter;

public abstract class VideoCsiKeys {
    public static final CsiParameter ADDITIONAL_VIDEO_CSI =
            new CsiParameter("additional_video_csi", 1L);

    public static final CsiParameter[] ADDITIONAL_VIDEO_CSI_KEYS =
            {
                    ADDITIONAL_VIDEO_CSI
            };
}
