/*
 * Empty YLResult subtype; callers tell it apart only by type.
 */
package cn.fenvatec.jijiu.result;

import cn.fenvatec.common.result.YLResult;

public class PraiseResult extends YLResult {
}
