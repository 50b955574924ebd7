// Stand-in for the Baidu trace SDK's OnStartTraceListener.
package com.baidu.trace;

public interface OnStartTraceListener {
    void onTraceCallback(int errorNo, String message);

    void onTracePushCallback(byte messageType, String message);
}
