/*
 * Maps each kind of communication failure to a fixed negative int code, which toInt returns.
 */
package com.dorvafen.comm;

enum CommErrorCode {
        CONNECTERROR(-1),
        SENDERROR(-2),
        RECVTIMEOUTERROR(-3),
        USERCANCELERROR(-4),
        DISCONNECTERROR(-5),
        OTHERERROR(-7);

    private int merr;

    CommErrorCode(int val) {
        this.merr = val;
    }

    public int toInt() {
        return this.merr;
    }
    }
