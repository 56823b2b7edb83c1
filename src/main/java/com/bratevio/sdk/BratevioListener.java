package com.bratevio.sdk;

import com.bratevio.sdk.inner.platform.IListener;

/**
 * The listener the game registers through BratevioSDK.wdSetListener.
 */
public interface BratevioListener extends IListener {
}
