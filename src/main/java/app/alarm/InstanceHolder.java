package app.alarm;

//사물함(변수 보관)

public final class InstanceHolder {

	/**
	 * getInstance creates this lazily. The field is public, so it can also be assigned directly.
	 */
	public static InstanceHolder instance;
	public String autoVibrateReset;	
	public int count;
	
	//생성 시 오류 발생을 막기 위해서 동기화 처리
	public static synchronized InstanceHolder getInstance(){
		if(instance == null){
			instance = new InstanceHolder();
		}
		return instance;
	}
}
