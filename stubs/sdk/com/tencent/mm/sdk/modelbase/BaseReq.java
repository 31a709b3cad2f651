/*
 * Stand-in for the WeChat open SDK's BaseReq (com.tencent.mm.sdk.modelbase), which no registry serves.
 * Only the base type of the requests the app hands to IWXAPI.sendReq.
 */
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {
}
