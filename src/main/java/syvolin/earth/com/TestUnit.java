/*
 * Drives a command call for testing: main passes CommonUtils.sendCommand code 10001, this class's
 * name, true, the shared Test and a callback. The constructor, handleEvent and the callback only
 * print the same message.
 */
package syvolin.earth.com;

import common.lib.com.CommonEvent;
import common.lib.com.CommonUtils;
import common.lib.com.ICallback;
import common.lib.com.IDateListener;

public class TestUnit implements IDateListener{
	private int testInt ;
	public TestUnit(Boolean testInt,Test test ,ICallback<?> ci){
		System.out.println("初始化成功");

	}
	/**
	 * Created once when the class loads, with value 0, and reused by main.
	 */
	static Test t = new Test(0);
	
	@Override
	public void handleEvent(CommonEvent<? extends IDateListener> event) {
		System.out.println("初始化成功");
	}

	public static void main(String [] strs){
		CommonUtils.sendCommand(10001, TestUnit.class.getName(),true,t,new ICallback<String>() {
			@Override
			public void callback(int code, String response, Object... objs) {

				System.out.println("初始化成功");
			}
		});
	}
}
