/*
 * Adds nothing to Resp; gives ReportWordRequest its own type for Gson to fill.
 */
package com.melravan.norrazo.utils.net;

public class ReportWordResp extends Resp {
}
