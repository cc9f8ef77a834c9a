/* Stand-in for the Tencent QQ connect SDK (UiError), which is not served: the error a QQ request reports (the app reads none of its fields). */
package com.tencent.tauth;

public class UiError {
}
