// Stand-in for the Tencent open SDK UiError: the type of a failed QQ call's answer; the stand-in never makes one.
package com.tencent.tauth;

public class UiError {
}
