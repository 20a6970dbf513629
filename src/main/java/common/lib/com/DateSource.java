/*
 * Holds registered listeners in a Vector and finds them by exact runtime class name, so subclasses
 * and interface names never match.
 */
package common.lib.com;

import java.util.Enumeration;
import java.util.Vector;

public class DateSource {
	
	private Vector<IDateListener> vector;
	
	public DateSource(){
		vector=new Vector<IDateListener>();
	}
	
	/**
	 *添加Listener
	 * @param dl
	 */
	public synchronized void addListener(IDateListener dl){
		vector.addElement(dl);
	}
	/**
	 * 调用类的方法
	 * @param event
	 * @param className
	 */
	public synchronized void notifyAllEvent( CommonEvent<IDateListener> event,String className){
		// Handlers run while this object's lock is held.
		Enumeration<IDateListener> e=vector.elements();
		while(e.hasMoreElements()){
			IDateListener dl=e.nextElement();
			if(dl.getClass().getName().equals(className)){
				dl.handleEvent(event);
			}
		}
	}
	
	/**
	 * 移除相对应的listener 
	 * @param className
	 */
	public synchronized void removeListener(String className){
		// Iterates over a copy so that removing from vector cannot disturb the enumeration; every
		// instance of the class is removed.
		Enumeration<IDateListener> e=new Vector<IDateListener>(vector).elements();
		while(e.hasMoreElements()){
			IDateListener dl=e.nextElement();
			if(dl.getClass().getName().equals(className)){
				vector.remove(dl);
			}
		}
	}
	
	
	/**
	 * 返回Listener
	 * @param className
	 * @return
	 */
	public IDateListener getListener(String className){
		// Returns the first match in registration order, or null when none is registered.
		Enumeration<IDateListener> e=vector.elements();
		while(e.hasMoreElements()){
			IDateListener dl=e.nextElement();
			if(dl.getClass().getName().equals(className)){
				return dl;
			}
		}
		return null;
	}
}
