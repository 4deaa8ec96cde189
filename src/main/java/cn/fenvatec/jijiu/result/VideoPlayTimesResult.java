/*
 * Response type that adds nothing to YLResult and relies only on inherited members.
 */
package cn.fenvatec.jijiu.result;

import cn.fenvatec.common.result.YLResult;

public class VideoPlayTimesResult extends YLResult {
}
