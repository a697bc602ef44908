/*
 * Uploads a local file to object storage through the given OSS client and relays the SDK's
 * progress and completion callbacks onto the main thread. uploadVideo builds the object key from
 * AppConfig.OSS_PREFIX as that field stands when the call is made.
 */
package com.meldara.common.oss.service;

import android.os.Handler;
import android.os.Looper;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.meldara.common.AppConfig;
import com.meldara.common.oss.view.UIDisplayer;

/**
 * Uploads recorded videos to the bucket. The callback runs on the main thread: progress in
 * percent, then callBack(0, objectKey) or callBack(-1, reason).
 */
public class OssService {
    public final OSS mOss;
    private final String mBucket;
    private final UIDisplayer mDisplayer;
    /**
     * Bound to the main looper, so each posted callback runs on the UI thread whatever thread the
     * SDK reports from.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public OssService(OSS oss, String bucket, UIDisplayer displayer) {
        mOss = oss;
        mBucket = bucket;
        mDisplayer = displayer;
    }

    /**
     * Puts the local file at the key OSS_PREFIX + its path.
     */
    public void uploadVideo(String localPath, IOSSServiceCallBack callBack) {
        // With prefix v and path /a.mp4 the key is v/a.mp4.
        String objectKey = AppConfig.OSS_PREFIX + localPath;
        PutObjectRequest request = new PutObjectRequest(mBucket, objectKey, localPath);
        request.setProgressCallback((req, currentSize, totalSize) -> {
            // The multiply happens in long before the cast, so large files don't overflow. 512 of
            // 2048 bytes gives 25, and a total of 0 reports 0 instead of dividing by zero.
            int progress = totalSize > 0 ? (int) (currentSize * 100 / totalSize) : 0;
            mainHandler.post(() -> callBack.progress(progress));
        });
        mOss.asyncPutObject(request, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
            @Override
            public void onSuccess(PutObjectRequest req, PutObjectResult result) {
                mainHandler.post(() -> callBack.callBack(0, objectKey));
            }

            @Override
            public void onFailure(PutObjectRequest req, ClientException clientException,
                                  ServiceException serviceException) {
                // The server's message is preferred over the client error's, and a null message
                // becomes an empty reason.
                String reason = serviceException != null ? serviceException.getRawMessage()
                        : clientException != null ? clientException.getMessage() : "";
                mainHandler.post(() -> callBack.callBack(-1, reason == null ? "" : reason));
            }
        });
    }
}
