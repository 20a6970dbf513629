/*
 * Event passed to IDateListener handlers, carrying an argument array as both the EventObject
 * source and getObjs, plus an optional typed listener reference. The integer constants are command
 * codes counting up from 10001.
 */
package common.lib.com;

import java.util.EventObject;

public class CommonEvent<T extends IDateListener> extends EventObject {

	private static final long serialVersionUID = 4426518190608835499L;

	public final static int INITCLASS=10001;
	public final static int USEMETHOD=INITCLASS+1;
	public final static int DESTCLASS=INITCLASS+2;
	public final static int APPUPDATE=INITCLASS+3;
	public final static int APPLOGIN=INITCLASS+4;
	public final static int APPLOGOUT=INITCLASS+5;
	public final static int APPUSERINFO=INITCLASS+6;
	public final static int APPCLOSEUSERINFO=INITCLASS+7;
	public final static int APPLOGINRETRUN=INITCLASS+8;
	public final static int APPPAY=INITCLASS+9;
	private Object[] Obj;
	public Object[] getObjs() {
		return Obj;
	}

	private T listerner;
	
	
	public T getListerner() {
		return listerner;
	}

	public void setListerner(T listerner) {
		this.listerner = listerner;
	}

	/**
	 * EventObject rejects a null source, so the array must not be null.
	 */
	public CommonEvent(Object[] source) {
		super(source);
		Obj=source;
	}

	
}
