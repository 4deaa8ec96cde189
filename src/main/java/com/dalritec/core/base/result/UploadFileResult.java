package com.dalritec.core.base.result;

/**
 * Reply of FileApi.uploadFile / uploadFileYnkp / uploadFileUgc. No code reads its fields.
 */
public class UploadFileResult extends BaseResult {
}
