/*
 * Routes each push message through a fixed, ordered list of processors, filled once when the class
 * loads.
 */
package com.lorrarex.doraemon.receiver.processor;

import android.content.Context;

import com.lorrarex.doraemon.api.model.PushMessage;

import java.util.ArrayList;
import java.util.List;

public class PushProcessorController {

    private final static List<PushProcessor> processors = new ArrayList<>();

    static {
        processors.add(new SubjectDetailPushProcessor());
    }

    public static void dispatch(PushMessage message, Context context) {
        // Processors are tried in list order and the first to return true ends the loop; if none
        // does, the message is dropped without any trace.
        for (PushProcessor processor : processors) {
            try {
                if (processor.process(message, context)) {
                    break;
                }
            } catch (Exception e) {
                // a failing processor lets the next one try
            }
        }
    }

}
