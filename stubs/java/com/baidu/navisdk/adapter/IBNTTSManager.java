// Stand-in for the Baidu navigation SDK's IBNTTSManager: voice guidance setup.
package com.baidu.navisdk.adapter;

import android.content.Context;

public interface IBNTTSManager {
    void initTTS(Context context, String sdcardRootPath, String appFolderName, String appId);
}
