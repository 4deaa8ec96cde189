package com.dalritec.core.base.result;

/**
 * Reply of FileApi.detectRouter. No code reads its fields.
 */
public class DetectRouterResult extends BaseResult {
}
