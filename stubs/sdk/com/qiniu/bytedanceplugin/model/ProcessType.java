/*
 * Stand-in for the Qiniu ByteDance effect plugin's ProcessType (not served by a registry).
 */
package com.qiniu.bytedanceplugin.model;

public enum ProcessType {
    FLIPPED_VERTICAL
}
