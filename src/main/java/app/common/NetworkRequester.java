/*
 * Declares the network operations, most taking a suspend continuation, for fetching URLs, running
 * requests and handling events. The two static helpers fill default arguments from a bit mask and
 * then delegate to openUrl or executeRequest on the given requester.
 */
package app.common;

import ads_mobile_sdk.d91;
import ads_mobile_sdk.h21;
import ads_mobile_sdk.hf1;
import ads_mobile_sdk.in0;
import ads_mobile_sdk.w22;
import ads_mobile_sdk.ws;

import coroutine.SuspendCallback;
import coroutine.internal.SuspendCallbackImpl;
import functions.Callback;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Map;

public interface NetworkRequester {

     // The mask marks which arguments take their default values.
     static Object openUrlWithDefaults(NetworkRequester requester, URL url, Map map, SuspendCallbackImpl continuation, int mask) throws MalformedURLException {
         // Bit 4 replaces map with null, and bit 0x10 alone decides z. Example: mask 0x14 calls
         // openUrl(url, null, true, continuation).
         return requester.openUrl(url, (mask & 4) != 0 ? null : map, (mask & 0x10) != 0, continuation);
     }

     // The mask marks which arguments take their default values.
     static Object executeRequestWithDefaults(NetworkRequester requester, h21 request, Callback callback, SuspendCallbackImpl continuation, int mask) {
         // headers is always null. Bit 2 nulls the callback, bit 8 clears firstFlag (true
         // otherwise) and bit 0x10 sets secondFlag. Example: mask 0x1A gives (request, null, null,
         // false, true), and mask 0 gives (request, callback, null, true, false).
         return requester.executeRequest(request, (mask & 2) != 0 ? null : callback, null, (mask & 8) == 0, (mask & 0x10) != 0, continuation);
     }

     Object send(int index, long value, ads_mobile_sdk.m5 target);

     Object performRequest(h21 request, Callback callback, w22 options);

     Object executeRequest(h21 request, Callback callback, Map headers, boolean firstFlag, boolean secondFlag, SuspendCallbackImpl continuation);

     Object process(hf1 event);

     Object fetchUrl(String str, Map map, SuspendCallback continuation);

     Object fetchUrlWithBody(URL url, in0 body, SuspendCallback continuation) throws MalformedURLException;

     Object openUrl(URL url, Map map, boolean z, SuspendCallbackImpl continuation) throws MalformedURLException;

     Object loadUrl(URL url, SuspendCallback continuation);

     void handleEvent(d91 event);

     void handleUpdate(ws update);

}
