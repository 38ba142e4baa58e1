/*
 * Maps payment result codes to Chinese display messages. The static block stores each message
 * under the hashCode of "PF_" plus the code text, and getMsgByCode rebuilds that same key from the
 * code it is given, so both sides must use the same prefix and digit text.
 */
package excp;

import android.util.SparseArray;

/**
 *
 * 乐视支付异常码 映射关系
 *
 *
 */
public class LeTvPayExcpMap {
    //异常码
	public static final String PF_0 = "支付成功";//:操作成功
	
	public static final String PF_4000 = "Appkey为空";//:appkey为空
	
	public static final String PF_4001 = "商品数量不符合规范";//:商品数量不符合规范
	
	public static final String PF_4002 = "找不到appkey";//:找不到appkey
	
	public static final String PF_4003 = "Sku不符合规范";//:Sku不符合规范
	
	public static final String PF_4004 = "商品已经不存在";//:商品已经不存在
	
	public static final String PF_4005 = "商品market名称为空";//:商品market名称为空
	
	public static final String PF_4006 = "价格不符合规范";//:价格不符合规范
	
	public static final String PF_4007 = "还需要额外的sku,ProductId";//:还需要额外的sku/ProductId
	
	public static final String PF_4008 = "Appkey不匹配";//:Appkey不匹配
	
	public static final String PF_4009 = "支付方式不存在";//：支付方式不存在
	
	public static final String PF_401 = "用户授权失败";//:用户授权失败
	
	public static final String PF_500 = "服务器端错误";//:服务器端错误
	
	public static final String PF_6000 = "用户放弃支付";//:用户放弃支付
	
	public static final String PF_9000 = "数据加载失败";//:数据加载失败
	
	/**
	 * Prefix joined to every code before hashing; the static block and getMsgByCode must both use
	 * it, or their keys will not match.
	 */
	public static final String PF = "PF_";
	
	//以 "PF_" + 异常码 的 hashCode 为键的异常信息
	private static  SparseArray<String> msgMaps  = new SparseArray<String> ();
	
	
	static 
	{
		
		//成功
		msgMaps.put( (PF + "0").hashCode() , PF_0);
		
		//失败异常处理
		msgMaps.put( (PF + "4000").hashCode() , PF_4000);
		msgMaps.put( (PF + "4001").hashCode() , PF_4001);
		msgMaps.put( (PF + "4002").hashCode() , PF_4002);
		msgMaps.put( (PF + "4003").hashCode() , PF_4003);
		msgMaps.put( (PF + "4004").hashCode() , PF_4004);
		msgMaps.put( (PF + "4005").hashCode() , PF_4005);
		msgMaps.put( (PF + "4006").hashCode() , PF_4006);
		msgMaps.put( (PF + "4007").hashCode() , PF_4007);
		msgMaps.put( (PF + "4008").hashCode() , PF_4008);
		msgMaps.put( (PF + "4009").hashCode() , PF_4009);
		msgMaps.put( (PF + "6000").hashCode() , PF_6000);
		msgMaps.put( (PF + "9000").hashCode() , PF_9000);
		msgMaps.put( (PF + "401").hashCode() , PF_401);
		msgMaps.put( (PF + "500").hashCode() , PF_500);
	}
	
	/**
	 * For example, "4001" becomes "PF_4001", whose hashCode finds PF_4001. A code not registered
	 * above, or a null code ("PF_null"), gets null from SparseArray.get.
	 */
	public static String getMsgByCode(String code)
	{
		return msgMaps.get( (PF + code).hashCode() );
	}
	
	
	

}
