/*
 * Lists the speech engine types the app can pick from; there is one constant.
 */
package unnamed;

/**
 * 语音引擎类型
 */
public enum EngineType {
    KDXF
}
