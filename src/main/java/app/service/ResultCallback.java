/*
 * Single-method callback that receives a ResultInfo when a result arrives.
 */
package app.service;

import common.ResultInfo;

public interface ResultCallback {
   void onResult(ResultInfo result);
}
