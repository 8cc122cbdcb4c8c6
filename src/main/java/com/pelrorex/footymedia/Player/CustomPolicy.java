/*
 * Overrides two parts of ExoPlayer's default load error handling, so retry timing and the attempt
 * limit are fixed while the rest of the default behaviour is kept.
 */
package com.pelrorex.footymedia.Player;

import com.google.android.exoplayer2.upstream.DefaultLoadErrorHandlingPolicy;
import com.google.android.exoplayer2.upstream.LoadErrorHandlingPolicy.LoadErrorInfo;

/**
 * Keeps retrying failed loads indefinitely, waiting two seconds between attempts.
 */
public final class CustomPolicy extends DefaultLoadErrorHandlingPolicy {
    @Override
    public long getRetryDelayMsFor(LoadErrorInfo loadErrorInfo) {
        // The delay is the same whatever the error type or attempt number in loadErrorInfo, so
        // there is no backoff between attempts.
        return 2000;
    }

    @Override
    public int getMinimumLoadableRetryCount(int dataType) {
        // Returning Integer.MAX_VALUE for every data type means the retry count never stops
        // retries in practice.
        return Integer.MAX_VALUE;
    }
}
