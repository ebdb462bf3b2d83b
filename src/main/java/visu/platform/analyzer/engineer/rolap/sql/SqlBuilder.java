/*
 * Builds the query that lists a member's children by selecting the child level's column. For a
 * member that is not the all member, it also adds the current level's table and an equality filter
 * on the current level's column, bound to the member's key.
 */
package visu.platform.analyzer.engineer.rolap.sql;

import visu.platform.analyzer.engineer.base.Column;
import visu.platform.analyzer.engineer.base.Level;
import visu.platform.analyzer.engineer.base.Member;
import visu.platform.analyzer.engineer.rolap.RolapLevel;
import visu.platform.analyzer.engineer.rolap.RolapMember;
import visu.platform.analyzer.engineer.rolap.table.TableHelper;

public class SqlBuilder {
	public static SqlQuery buildChildMemberSql(Member member){
		SqlQuery sqlQuery = new SqlQuery();
		RolapMember currentMember = (RolapMember)member;
		Level level = member.getLevel();
		Level childLevel = level.getChildLevel();
		RolapLevel rolapChildLevel = (RolapLevel)childLevel;
		Column childColumn = rolapChildLevel.getColumn();
		TableHelper.addQuery(sqlQuery, childColumn); 
		// The all member has no key to filter on, so no table or condition is added.
		if(member.isAll()){
			return sqlQuery;
		}else{ 
			RolapLevel currentLevel = (RolapLevel)level;
			Column currentColumn = currentLevel.getColumn();
			currentColumn.getTable().addTable(sqlQuery);
			sqlQuery.addWhere(currentColumn.getExpression()+" = ? ", null, currentMember.getKey());
		}
		return sqlQuery;
	}
	
	
}
