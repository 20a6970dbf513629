/*
 * Declares native methods that take a function name or integer id with a string, or an id alone,
 * each returning an int.
 */
package org.cocos2dx.lib;

public class Cocos2dxLuaJavaBridge {

	public static native int callLuaGlobalFunctionWithString(String functionName, String params);
	public static native int callLuaFunctionWithString(int id, String params);
	public static native int releaseLuaFunction(int id);
	public static native int retainLuaFunction(int id);
	
}
