// Stand-in for the QQ SDK (Tencent Open SDK): listener that receives the QQ app's answer.
package com.tencent.tauth;

public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError uiError);

    void onCancel();

    void onWarning(int warningCode);
}
