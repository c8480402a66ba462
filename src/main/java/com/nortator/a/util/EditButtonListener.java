/*
 * A single callback with no arguments, for whoever handles the edit button.
 */
package com.nortator.a.util;

/**
 * 下载页“编辑”按钮的回调
 */
public interface EditButtonListener {
	void tabEditButton();
}
