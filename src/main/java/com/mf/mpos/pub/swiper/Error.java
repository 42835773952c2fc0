/*
 * Folds communication results and swipe-card outcomes into one set of error kinds, and gives each
 * an English name for display. COMMRET maps a CommEnum$COMMRET result, SWIPECARDTYPE updates an
 * earlier error from a swipe type, and toDisplayName turns the final kind into text.
 */
package com.mf.mpos.pub.swiper;

import com.mf.mpos.pub.CommEnum$COMMRET;
import com.mf.mpos.pub.CommEnum$SWIPECARDTYPE;

public enum Error {
    NOERROR,
    USERCACEL,//刷卡返回 用户取消
    FORCEIC,//刷卡返回 强制IC卡
    TIMEOVER,//刷卡返回 超时
    FAIL,//刷卡失败
    OTHERERR,
    CONNFAIL,//设备连接失败
    CONNDISCONNECT,//设备连接断开
    COMMTIMEOUT, // 通讯超时
    ;

    public static Error COMMRET(CommEnum$COMMRET result)
    {
        // Any COMMRET value other than the five listed becomes OTHERERR; TIMEOUT maps to
        // COMMTIMEOUT, not TIMEOVER. A null result throws NullPointerException at the switch.
        Error temp = OTHERERR;

        switch (result)
        {
            case NOERROR:
            {
                temp = NOERROR;
            }
            break;
            case CONNFAIL:
            {
                temp = CONNFAIL;
            }
            break;
            case CONNDISCONNECT:
            {
                temp = CONNDISCONNECT;
            }
            break;
            case CANCEL:
            {
                temp = USERCACEL;
            }
            break;
            case TIMEOUT:
            {
                temp = COMMTIMEOUT;
            }
            break;
        }

        return temp;
    }



    public static  Error SWIPECARDTYPE(Error oldSwipeCardError, CommEnum$SWIPECARDTYPE nowSwipeCardType)
    {
        // Only FORCEIC, USERCACEL and TIMEOVER replace the earlier error; every other swipe type
        // returns oldSwipeCardError unchanged, so NOERROR stays NOERROR.
        Error temp = oldSwipeCardError;

        switch (nowSwipeCardType)
        {
            case FORCEIC:
            {
                temp = FORCEIC;
            }
            break;
            case USERCACEL:
            {
                temp = USERCACEL;
            }
            break;
            case TIMEOVER:
            {
                temp = TIMEOVER;
            }
            break;
        }

        return temp;

        }

    /**
     * @return 界面显示名
     */
    public String toDisplayName() {
        if(this == NOERROR){
            return "success";
        } else if(this == USERCACEL){
            return "User Cancel";
        } else if(this == FORCEIC){
            return "Mandatory IC card";
        } else if(this == TIMEOVER){
            return "Timeout with card";
        } else if(this == FAIL){
            return "transaction failed";
        } else if(this == FAIL){
            return "transaction failed";
        } else if(this == CONNFAIL){
            return "Device connection failed";
        } else if(this == CONNDISCONNECT){
            return "Device is not connected";
        } else if(this == COMMTIMEOUT){
            return "Communication timeout";
        }

        // OTHERERR has no branch above, so it displays as "OTHERERR".
        return name();

    }
}
