package cn.drarorio.interfaces;

/**
 * Only the bytes from b[off] up to, but not including, b[off + len] belong to this event.
 */
public interface ICustomDownFileListener {
	
	/**
	 * 预留通用回调接口
	 * @param what     事件编号
	 * @param b        字节数组
	 * @param off      起始位置
	 * @param len      数据长度
	 */
    public void onCustomListener(int what, byte[] b,int off,int len);

}
