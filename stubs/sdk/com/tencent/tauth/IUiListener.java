// Stand-in for the QQ open SDK's IUiListener under its plain name.
package com.tencent.tauth;

public interface IUiListener extends b {
}
