package com.norbetia.yupiplay.plugin;

import android.webkit.WebChromeClient;

/**
 * Chrome client of the web view; the default behaviour is enough.
 */
public class ChromeClient extends WebChromeClient {
}
