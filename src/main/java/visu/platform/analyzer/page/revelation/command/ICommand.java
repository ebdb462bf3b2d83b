/*
 * Common contract for the serializable commands in this package: each implementation returns one
 * CommandType constant so a receiver can dispatch on it, and the enum pairs every constant with a
 * descriptive label.
 */
package visu.platform.analyzer.page.revelation.command;

import java.io.Serializable;

public interface ICommand extends Serializable {

	enum CommandType {
		New_Screen_Register("新画面注册"),
		Only_Screen_UnRegister("取消画面注册"),
		
		Only_Change_Screen_Config("只改变画面配置属性"),
		Only_Change_WorkCell_Config("只改变WorkCell"),
		Only_Change_Filter_Config("只改变过滤器控件值"),
		Only_Change_Running_Plugin("改变运行插件"),
		Only_Change_Parameter_Config("改变参数值"),
		Append_WorkCell("增加workCell"),
		
		Append_VSOperations("增加操作器"),
		Only_Change_VSOperations("只改变操作器"),
		Remove_VSOperations("移除操作器"),
		
		Select_Members("选择成员"),
		
		Compound_Group_Select("复合分组成员选择"),
		
		
		Register_Control("注册画面控制信息"),
		Register_Batch_WorkCell("批量注册工作单元");
		
		
		private String value;
		
		CommandType(String value){
			this.value = value;
		}

		
		public String value() {
			return value;
		}

		/**
		 * Matches on the label, not the constant name; a name such as "Append_WorkCell" or a null
		 * argument matches nothing and ends in IllegalArgumentException.
		 */
		public static CommandType fromValue(String v) {
			for (CommandType c: CommandType.values()) {
				if (c.value.equals(v)) {
					return c;
				}
			}
			throw new IllegalArgumentException(v);
		}
		
	}

	CommandType getCommandType();

}
