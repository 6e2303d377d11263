/*
 * Gson target for the notification counts reply: the base Resp fields plus a data object holding
 * three integers.
 */
package com.melravan.norrazo.utils.net;

public class NotificationCountsResp extends Resp
{

    private Count data;

    public Count getData() {
        return data;
    }

    public void setData(Count data) {
        this.data = data;
    }


    /**
     * Gson fills these fields by name, so renaming count, msg or req stops them from being read. A
     * key missing from the JSON leaves its field at 0.
     */
    public static class Count {
        int count;
        int msg;
        int req;

        public int getCount() {
            return count;
        }

        public void setCount(int count) {
            this.count = count;
        }

        public int getReq() {
            return req;
        }

        public void setReq(int req) {
            this.req = req;
        }

        public int getMsg() {
            return msg;
        }

        public void setMsg(int msg) {
            this.msg = msg;
        }
    }
}
