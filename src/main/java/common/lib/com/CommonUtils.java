/*
 * Keeps one static registry of IDateListener instances and drives it through integer commands
 * matched by concrete class name. INITCLASS creates and registers an instance of a named class.
 * USEMETHOD wraps its arguments in a CommonEvent and hands it to every registered instance of that
 * class, and DESTCLASS unregisters them. Other codes do nothing, and getIDate returns the first
 * registered instance of a class.
 */
package common.lib.com;

import java.lang.reflect.Constructor;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;

public class CommonUtils  {

	
	static DateSource dataSource = new DateSource();

	/**
	 * 发送命令
	 * @param command
	 * @param className
	 * @param objs
	 */
	@SuppressWarnings("unchecked")
	public static void sendCommand(int command,String className,Object ...objs){
		switch (command) {
		case CommonEvent.INITCLASS:
			try {
				// An unknown class name, a throwing constructor or a class that is not an
				// IDateListener is printed and leaves nothing registered.
				Class uclass=Class.forName(className);
				IDateListener obj=null;
				if(objs!=null&&objs.length>0){
					Class[] clasz=new Class[objs.length];
					Constructor<?>[] cons=uclass.getConstructors();
					  // Uses the first public constructor whose parameter count and types fit the
					  // arguments' runtime classes. A primitive parameter needs its exact wrapper,
					  // so an Integer fits int but a Long does not. A null argument throws here
					  // and is caught below.
					  for (int j = 0; j < cons.length; j++) {
					   Type[] tpyes = cons[j].getGenericParameterTypes();
					   if(tpyes.length!=objs.length){
					    continue;
					   }
					   boolean isfind=true;
					   for(int k=0;k<tpyes.length;k++){
					    clasz[k]=objs[k].getClass();
					    Class tc=getClass(tpyes[k]);
					    if(tc.isPrimitive()){
							if(tc==int.class&&clasz[k]!=Integer.class ){
								isfind=false;
								break;
							}
							if(tc==boolean.class&&clasz[k]!=Boolean.class ){
								isfind=false;
								break;
							}
							if(tc==double.class&&clasz[k]!=Double.class){
								isfind=false;
								break;
							}
							if(tc==float.class&&clasz[k]!=Float.class){
								isfind=false;
								break;
							}
							if(tc==long.class&&clasz[k]!=Long.class){
								isfind=false;
								break;
							}
							if(tc==char.class&&clasz[k]!=Character.class){
								isfind=false;
								break;
							}
							if(tc==byte.class&&clasz[k]!=Byte.class){
								isfind=false;
								break;
							}
							if(tc==short.class&&clasz[k]!=Short.class){
								isfind=false;
								break;
							}
			
						}else{
							if(!tc.isAssignableFrom(clasz[k])){
								isfind=false;
								break;
							}
						}
					   }
					   if(isfind){
					    obj=(IDateListener)cons[j].newInstance(objs);
					    break;
					   }
					  }
					
				}else{
					 obj=(IDateListener)uclass.newInstance();
					
				}
				// Running INITCLASS twice for one class registers two instances, and both receive
				// later USEMETHOD events.
				if(obj!=null)dataSource.addListener(obj);
			} catch (Exception e) {
				e.printStackTrace();
			} 
			
			break;
		case CommonEvent.USEMETHOD:
			CommonEvent<IDateListener> event=new CommonEvent<IDateListener>(objs);
			dataSource.notifyAllEvent(event, className);
			break;
		case CommonEvent.DESTCLASS:
			dataSource.removeListener(className);
			break;
		}
		
	}
	
	/**
	 * 返回对应的IDate实例
	 * @param className
	 * @return
	 */
	public static IDateListener getIDate(String className){
		return dataSource.getListener(className);
	}
	
	
	/**
	* 获取泛型具体对应的Class
	* @param type 
	* @return:Class 给泛型确定类型
	*/
	private static Class<?> getClass(Type type) {  
	    Class<?> cs;  
	    if (type instanceof ParameterizedType) {  
	        cs = (Class<?>) ((ParameterizedType) type).getRawType();  
	    } else if (type instanceof TypeVariable<?>) {  
	        cs = getClass(((TypeVariable<?>) type).getBounds()[0]);  
	    } else {  
	        cs = (Class<?>) type;  
	    }  
	    return cs;  
	}  
}
