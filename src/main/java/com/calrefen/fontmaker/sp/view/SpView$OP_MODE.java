package com.calrefen.fontmaker.sp.view;

/**
 * Interaction state of SpView; only SELECT and PASTE change touch handling.
 */
public enum SpView$OP_MODE {
    IDLE,
    SELECT, //用户可以定义选择区域
    COPY,
    PASTE
}
