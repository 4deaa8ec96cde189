/*
 * Declares nothing beyond YLResult; only its type name sets it apart.
 */
package cn.fenvatec.jijiu.result;

import cn.fenvatec.common.result.YLResult;

public class FeedbackResult extends YLResult {
}
