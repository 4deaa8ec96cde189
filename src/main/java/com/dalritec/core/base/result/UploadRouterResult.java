package com.dalritec.core.base.result;

/**
 * Reply of FileApi.uploadFileRouter. No code reads its fields.
 */
public class UploadRouterResult extends BaseResult {
}
