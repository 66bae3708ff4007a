package fenlelin.app.util;

/**
 * 类型工具
 */
public class UType {

	/**
	 * 订单套餐类型名称：types/3 为 1 是洗车套餐，其余为停车套餐
	 * @param types 订单套餐类型
	 * @return 名称
	 */
	public static String getOperationTableName(int types) {
		if (types / 3 == 1) {
			return "洗车套餐";
		}
		return "停车套餐";
	}
}
