/*
 * Serializable pair of an arbitrary data object and a runtime id, set and read through plain
 * accessors; with Java serialization, writing it only succeeds if objData is itself serializable.
 */
package visu.platform.analyzer.page.revelation.tcpTransport;

import com.techstar.framework.core.annotation.SerializableClass;

import java.io.Serializable;

@SerializableClass
public class ScreenDataWrapper  implements Serializable{
	private static final long serialVersionUID = 1L;
    private  Object  objData;
    private  String  runtimeId;
    
    
	public void  setObjData(Object  objData)
	{
		this.objData=objData;
	}
	public void setRuntimeId(String  runtimeId)
	{
		this.runtimeId=runtimeId;
	}
	public Object getObjData()
	{
		return  objData;
	}
	public String getRuntimeId()
	{
		return runtimeId;
	}
}
