/*
 * Handler contract: true consumes a message, while false or an exception passes it on.
 */
package com.lorrarex.doraemon.receiver.processor;

import android.content.Context;

import com.lorrarex.doraemon.api.model.PushMessage;

interface PushProcessor {

    boolean process(PushMessage message, Context context) throws Exception;

}
