/*
 * Checked exception carrying only a message; its package-private constructor limits creation to
 * this package.
 */
package org.cocos2dx.lua.base;

/**
 * 异常类
 */
public class LuaException extends Exception {
    LuaException(String message) {
        super(message);
    }
}
