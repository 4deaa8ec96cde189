/*
 * Stand-in for the QQ open SDK's share listener (com.tencent.tauth.IUiListener), under the name the
 * app's code gives it. The QQ open SDK is not served by a registry. The error holder
 * IndexedNamedValue plays the SDK's UiError(errorCode, errorMessage, errorDetail).
 */
package unnamed;

public interface ShareListener {
    void onComplete(Object response);

    void onCancel();

    void onError(IndexedNamedValue error);
}
