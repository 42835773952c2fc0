/*
 * A checked exception that carries only a detail message and adds no fields.
 */
package com.mf.mpos.util;

/**
     * 自定义数据异常类
     */
    class TlvUtil$TlvExcetion extends Exception {
        public TlvUtil$TlvExcetion(String detailMessage) {
            super(detailMessage);
        }
    }
