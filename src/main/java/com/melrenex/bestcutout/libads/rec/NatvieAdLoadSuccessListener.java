/*
 * Callback for a native ad load outcome, plus a click carrying an id.
 */
package com.melrenex.bestcutout.libads.rec;

public interface NatvieAdLoadSuccessListener {

    void onSuccess();

    void onFail();

    void onClick(String id);
}
