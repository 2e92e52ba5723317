package cn.drarorio.interfaces;

/**
 * what selects the event. How object and param are read depends on that code.
 */
public interface ICustomListener {
	
	/**
	 * 预留通用回调接口
	 * @param what     事件编号
	 * @param object   对象参数
	 * @param param    数值型参数
	 */
    public void onCustomListener(int what, Object object, int param);

}
