/*
 * Generic callback receiving a command code, a typed value and extra arguments.
 */
package common.lib.com;

public interface ICallback<T> {
	public void callback(int comm,T t,Object ...objs);
}
